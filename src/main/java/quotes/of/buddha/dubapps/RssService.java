/*
 * Downloads one feed per intent on the IntentService worker thread and passes it to a FeedParser
 * whose handlers write items through a FeedSaver. onHandleIntent reads the channel id and URL from
 * the extras, broadcasts FEED_STARTING, stores a refresh stamp for the channel, then fetches the
 * URL with Apache HttpClient and unwraps gzip when the response says so. Normal feeds get handlers
 * chosen by peeking at the first bytes, while the FLICKR_ACTIVITY path always uses one RSS item
 * handler and does not follow redirects. After feedSaver.end, rows older than the stamp may be
 * deleted, and FEED_PROCESSED is broadcast once the static activeCount is back to zero.
 */
package quotes.of.buddha.dubapps;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.feed.parser.FeedParseException;
import com.feed.parser.FeedParser;
import com.feed.parser.handler.FeedHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
    
    /**
     * Set from the CHANNEL_ID extra, which Bundle.getLong reads as 0 when absent; used as the
     * preferences key, by the FeedSaver and in the delete selection.
     */
    private long channelId = -1;
    /**
     * Reset to empty at the start of every intent and sent as the URL extra in both broadcasts.
     */
    private String url = "";
    
    /**
     * Stays null until onCreate runs, and showToast drops messages while it is null.
     */
    private Handler handler = null;
    
    /**
     * Static so that onDestroy can clear the running flag of whichever parser is working; it is
     * set back to null when each intent finishes.
     */
    private static FeedParser<FeedSaver> feedParser = null;
    /**
     * Made fresh for each intent; begin is called before the request and end after either path,
     * whether parsing succeeded or a handled error occurred.
     */
    private FeedSaver feedSaver = null;
    /**
     * One instance serves every intent; addHandler is always given a new list built for the
     * current intent.
     */
    private FeedTypeParser typeParser = new FeedTypeParser();
    
    /**
     * Static count of intents in progress: raised right after FEED_STARTING and lowered after
     * feedSaver.end, so FEED_PROCESSED goes out only when it is back at zero.
     */
    private static int activeCount = 0;
    
    public RssService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("RssService");
    }
    
    /**
     * Safe to call from the worker thread: the toast is posted to the Handler made in onCreate. If
     * that Handler was never made, the message is dropped without error.
     */
    private void showToast(final String text) {
        if (handler != null) {
            handler.post(new ToastRunnable(text));
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Made on the main thread in onCreate, so Runnables posted from the worker thread in
        // onHandleIntent run there, where Toasts can be shown.
        handler = new Handler();
    }
    
    @Override
    public void onDestroy() {
        if (feedParser != null) {
            // Asks a parse that is still running to stop, then drops the static reference so that
            // later intents start with no parser.
            feedParser.running = false;
            feedParser = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        // An intent without extras does nothing: no broadcast, no counter change and no fetch.
        final Bundle data = intent.getExtras();
        url = "";
        if (data != null) {
            channelId = data.getLong("CHANNEL_ID");
            // Null when the extra is missing; the failure this causes later ends in one of the
            // catch blocks as a toast rather than escaping.
            url = data.getString("URL");
            final boolean mediaSupport = data.getBoolean("MEDIA_SUPPORT");
            // Defaults to false, which selects the normal RSS and Atom path below.
            final boolean interpretRssAsHtml = data.getBoolean("FLICKR_ACTIVITY", false);
            
            //Announce that we are busy loading a feed
            final Intent broadcastIntentStarting = new Intent();
            broadcastIntentStarting.setAction("quotes.of.buddha.dubapps.intent.action.FEED_STARTING");
            broadcastIntentStarting.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntentStarting.putExtra("URL", url);
            broadcastIntentStarting.putExtra("STARTING", true);
            sendBroadcast(broadcastIntentStarting);
            activeCount++;
            
            //Update refresh dates, so we can determine which entries have not been refreshed in the latest feed pull
            final String currentDate = DateParser.now();
            final String channelIdString = String.valueOf(channelId);
            // The stamp written here is the same currentDate that the delete later compares with
            // last_update, so the two must stay equal strings.
            final SharedPreferences refreshDatesPref = this.getSharedPreferences("quotes.of.buddha.dubapps.RssRefreshDates", Context.MODE_PRIVATE);
            if (refreshDatesPref != null) {
                final SharedPreferences.Editor editor = refreshDatesPref.edit();
                if (editor != null) {
                    editor.putString(channelIdString, currentDate);
                    // commit writes the stamp synchronously, before any request is made.
                    editor.commit();
                }
            }
            
            // Becomes true only when parse returns normally; every error path leaves it false,
            // which blocks the delete of stale items.
            boolean loaded = false;
            if (!interpretRssAsHtml) {
                //Normal handling of RSS/Atom data
                final ContentResolver contentResolver = this.getContentResolver();
                final String feedUrl = url;
                final boolean mediaSupportEnabled = !(feedUrl == null || feedUrl.equals("") || !feedUrl.contains("www.pinterest.com"));
                feedSaver = new FeedSaver(contentResolver, channelId, mediaSupport, mediaSupportEnabled);
                
                feedSaver.begin();
                // The agent is set both as a system property and, below, as a client parameter.
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (quotes.of.buddha.dubapps)");
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpParams httpParameters = httpClient.getParams();
                try {
                    final HttpGet request = new HttpGet(feedUrl);
                    // Only the socket read timeout is set here; connection setup uses the client's
                    // default.
                    httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000); //10 seconds
                    httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (quotes.of.buddha.dubapps)");
                    HttpClientParams.setRedirecting(httpParameters, true);
                    
                    // Failures in execute are not caught by the inner try; they go to the outer
                    // catch blocks, so loaded stays false.
                    final HttpResponse response = httpClient.execute(request);
                    InputStream rawContent = response.getEntity().getContent();
                    final Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    // Case-insensitive match, so "GZIP" also counts; any other encoding is passed
                    // on unchanged.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        rawContent = new GZIPInputStream(rawContent);
                    }
                    //Do some error catching; if we can't parse the XML, it can't be an RSS/Atom feed
                    PushbackInputStream content = null;
                    try {
                        // The pushback buffer is the same size as the peek buffer, so every byte
                        // read by the peek can be pushed back.
                        content = new PushbackInputStream(new SkipInputStream(rawContent), 1024);
                        //Peek at the start of the document to find out the feed type
                        byte[] buffer = new byte[1024];
                        // A single read may return fewer than 1024 bytes, or -1 at the end of the
                        // stream; the tag checks only see what this one read returned.
                        final int bytesRead = content.read(buffer);
                        // Decodes the whole buffer with the platform default charset, including
                        // the zero bytes after bytesRead, which cannot match any of the tags.
                        final String headerString = new String(buffer);
                        final boolean headerContainsRdf = headerString.contains("<rdf:RDF");
                        boolean headerContainsFeed = headerString.contains("<feed");
                        boolean headerContainsRss = headerString.contains("<rss");
                        if (bytesRead > 0) {
                            // Only the bytes actually read are pushed back, so the parser starts
                            // at byte 0 of the document; after -1 nothing is pushed back.
                            content.unread(buffer, 0, bytesRead);
                        }
                        //No known root element found: try both RSS and Atom
                        if (!headerContainsRdf && !headerContainsFeed && !headerContainsRss) {
                            // Example: a first read holding only an XML declaration and comments
                            // sets both flags, so RSS and Atom item handlers are both added.
                            headerContainsRss = true;
                            headerContainsFeed = true;
                        }
                        
                        final Object lock = FeedParser.lock;
                        
                        //Handlers
                        final FeedTypeParser fh = typeParser;
                        // Handlers go into the list in this order: RDF item, RDF channel, RSS item
                        // and Atom item, each only when its flag is set.
                        final List<FeedHandler> hl = new ArrayList<FeedHandler>();
                        
                        //// RSS ////
                        
                        //When RDF is detected, support RDF items and channels
                        if (headerContainsRdf) {
                            fh.addHandler(hl, new FeedTypeParser.RdfItemHandler(), mediaSupport, true);
                            fh.addHandler(hl, new FeedTypeParser.RdfChannelHandler(), mediaSupport, true);
                        }
                        
                        //Handle RSS data
                        if (headerContainsRss) {
                            fh.addHandler(hl, new FeedTypeParser.RssItemHandler(mediaSupport), mediaSupport, true);
                        }
                        
                        //// Atom ////
                        
                        if (headerContainsFeed) {
                            fh.addHandler(hl, new FeedTypeParser.AtomItemHandler(), mediaSupport, true);
                        }
                        
                        //Turn the handler list in an array and start parsing!
                        final FeedHandler[] ha = new FeedHandler[hl.size()];
                        hl.toArray(ha);
                        // Kept in the static field while parse runs so that onDestroy can stop it.
                        feedParser = new FeedParser<FeedSaver>(ha);
                        feedParser.parse(content, feedSaver);
                        // Reached only when parse returns without throwing.
                        loaded = true;
                    } catch (final FeedParseException e) {
                        this.showToast(this.getString(R.string.error_parsing_xml));
                        e.getMessage();
                    } catch (final Exception ex) {
                        //Any other read or parse failure is reported as a parse error
                        this.showToast(this.getString(R.string.error_parsing_xml));
                    } finally {
                        if (content != null) {
                            // Closing the PushbackInputStream also closes the streams it wraps;
                            // rawContent is closed directly as well, which covers a failure before
                            // content was built.
                            content.close();
                        }
                        rawContent.close();
                    }
                } catch (final UnknownHostException ex) {
                    // Must come before the IOException catch, because UnknownHostException is a
                    // subclass of IOException.
                    this.showToast(this.getString(R.string.unable_to_resolve_host));
                } catch (final IOException ex) {
                    // Also catches IOExceptions thrown by close in the inner finally block; the
                    // message is shown as is and may be null.
                    this.showToast(ex.getMessage());
                } catch (final IllegalArgumentException ex) {
                    // Shows the exception text, for example from HttpGet when the URL string is
                    // not a valid URI.
                    this.showToast(ex.getMessage());
                } catch (final IllegalStateException ex) {
                    this.showToast(this.getString(R.string.invalid_url_unable_to_process_data));
                } catch (final NullPointerException ex) {
                    // No URL, or an answer without content: reported as a feed that could not be read
                    this.showToast(this.getString(R.string.error_parsing_xml));
                }
            } else {
                //Flickr feeds: only RSS items, without following redirects
                final ContentResolver contentResolver = this.getContentResolver();
                final String feedUrl = url;
                // Media support is on and the Pinterest flag is off here, whatever the extras say.
                feedSaver = new FeedSaver(contentResolver, channelId, true, false);
                
                feedSaver.begin();
                // This path uses a different agent string and sets no USER_AGENT parameter on the
                // client.
                System.setProperty("httpclient.useragent", "quotes.of.buddha.dubapps");
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpParams httpParameters = httpClient.getParams();
                
                try {
                    final HttpGet request = new HttpGet(feedUrl);
                    httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000); //10 seconds
                    // A redirect response is not followed, and its body goes to the parser as is.
                    HttpClientParams.setRedirecting(httpParameters, false);
                    
                    final HttpResponse response = httpClient.execute(request);
                    InputStream rawContent = response.getEntity().getContent();
                    final Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        rawContent = new GZIPInputStream(rawContent);
                    }
                    //Do some error catching; if we can't parse the XML, it can't be an RSS/Atom feed
                    PushbackInputStream content = null;
                    try {
                        // There is no SkipInputStream and no peek here, so the choice of handler
                        // never depends on the content.
                        content = new PushbackInputStream(rawContent, 1024);
                        final Object lock = FeedParser.lock;
                        
                        //Handlers
                        final FeedTypeParser fh = typeParser;
                        // Filled with a single RSS item handler built with media on; RDF and Atom
                        // roots get no handler on this path.
                        final List<FeedHandler> hl = new ArrayList<FeedHandler>();
                        
                        //// RSS ////
                        
                        fh.addHandler(hl, new FeedTypeParser.RssItemHandler(true), true, false);
                        
                        //Turn the handler list in an array and start parsing!
                        final FeedHandler[] ha = new FeedHandler[hl.size()];
                        hl.toArray(ha);
                        feedParser = new FeedParser<FeedSaver>(ha);
                        feedParser.parse(content, feedSaver);
                        // Reached only when parse returns without throwing.
                        loaded = true;
                    } catch (final FeedParseException ex) {
                        this.showToast(this.getString(R.string.error_parsing_xml));
                    } catch (final Exception ex) {
                        //Any other read or parse failure is reported as a parse error
                        this.showToast(this.getString(R.string.error_parsing_xml));
                    } finally {
                        if (content != null) {
                            content.close();
                        }
                        // Closed directly as well, which covers a failure before content was
                        // built.
                        rawContent.close();
                    }
                } catch (final UnknownHostException ex) {
                    this.showToast(this.getString(R.string.unable_to_resolve_host));
                } catch (final IOException ex) {
                    this.showToast(ex.getMessage());
                } catch (final IllegalArgumentException ex) {
                    this.showToast(ex.getMessage());
                } catch (final IllegalStateException ex) {
                    this.showToast(this.getString(R.string.invalid_url_unable_to_process_data));
                } catch (final NullPointerException ex) {
                    // No URL, or an answer without content: reported as a feed that could not be read
                    this.showToast(this.getString(R.string.error_parsing_xml));
                }
            }
            // Runs after both paths, including handled failures, pairing with the begin call made
            // before the request.
            feedSaver.end();
            activeCount--;
            
            // data is non-null here. The delete runs when the flag is set and the feed above was
            // parsed. It removes this channel's rows whose last_update sorts before
            // currentDate.
            if (loaded && data.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                //Remove all items that weren't updated (marked by comparing the refresh date)
                final ContentResolver contentResolver = this.getContentResolver();
                // The order matches the two placeholders: channel id first, then the refresh
                // stamp.
                final String[] selectionArgs = { String.valueOf(channelId), currentDate };
                contentResolver.delete(FeedContract.ItemContract.CONTENT_URI, "channel_id= ? AND last_update < ?", selectionArgs);
            }
            //Announce that we are done loading a feed
            if (activeCount == 0) {
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("quotes.of.buddha.dubapps.intent.action.FEED_PROCESSED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("URL", url);
                broadcastIntent.putExtra("STARTING", false);
                sendBroadcast(broadcastIntent);
            }
            if (feedParser != null) {
                // Drops the finished parser so that onDestroy does not touch it.
                feedParser = null;
            }
        }
    }
    
    /**
     * Makes skip keep going until byteCount bytes are skipped or the stream ends, because the
     * wrapped skip may return 0 before the end. Example: skip(10) where the inner skip gives 4,
     * then 0, then 5; on the 0 one byte is read, so the total is 4 + 1 + 5 = 10.
     */
    final static class SkipInputStream extends FilterInputStream {
        public SkipInputStream(final InputStream in) {
            super(in);
        }
        
        @Override
        public final long skip(final long byteCount) throws IOException {
            long skipped = 0;
            while (skipped < byteCount) {
                long skippedThisTime = this.in.skip(byteCount - skipped);
                if (skippedThisTime == 0) {
                    // Reading one byte makes progress when the inner skip makes none; -1 means the
                    // end of the stream, so the loop stops short.
                    if ((this.read()) < 0) {
                        break; //end of stream reached
                    }
                    skippedThisTime = 1; //skipped one byte by reading
                }
                skipped += skippedThisTime;
            }
            // Less than byteCount only when the stream ended; 0 when byteCount is zero or
            // negative.
            return skipped;
        }
    }
    
    /**
     * Not static, so run can use RssService.this as the Context for the Toast.
     */
    final class ToastRunnable implements Runnable {
        
        String message; //this is a Runnable that will display this string in a Toast
        
        public ToastRunnable(final String message) {
            this.message = message;
        }
        
        @Override
        public final void run() {
            // Runs on the thread of the Handler that posted it, which is the main thread made in
            // onCreate.
            Toast.makeText(RssService.this, this.message, Toast.LENGTH_SHORT).show();
        }
    }
}
