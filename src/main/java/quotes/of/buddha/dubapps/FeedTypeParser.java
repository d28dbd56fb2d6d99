package quotes.of.buddha.dubapps;

import android.content.ContentValues;
import android.text.Html;
import android.text.TextUtils;

import com.feed.parser.handler.FeedHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The handlers of the feed types: RSS 2.0 items, RDF (RSS 1.0) items and channels, and Atom
 * entries. Each reads its element into the {@link FeedSaver}.
 */
public class FeedTypeParser {

    /**
     * Sets the handler up and adds it to the list.
     *
     * @param mediaSupport whether the handler reads the items' media
     * @param plainSummary whether an item's summary is its description as plain text, rather than
     *                     its HTML
     */
    public void addHandler(List<FeedHandler> handlers, FeedHandler handler, boolean mediaSupport, boolean plainSummary) {
        if (handler instanceof ElementHandler) {
            ((ElementHandler) handler).mediaSupport = mediaSupport;
            ((ElementHandler) handler).plainSummary = plainSummary;
        }
        handlers.add(handler);
    }

    /**
     * Reads the child elements of one element: each child's name, with its text or its attributes,
     * goes to {@link #child}, and the whole to {@link #end} at the element's end tag.
     */
    abstract static class ElementHandler implements FeedHandler<FeedSaver> {
        boolean mediaSupport;
        boolean plainSummary = true;
        private final String path;

        ElementHandler(String path) {
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void handle(XmlPullParser parser, FeedSaver saver) throws IOException, XmlPullParserException {
            ContentValues values = new ContentValues();
            int depth = parser.getDepth();
            while (next(parser) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                    child(parser, parser.getName(), values);
                    // A child not read whole is skipped to its end.
                    while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth + 1) {
                        next(parser);
                    }
                }
            }
            end(values, saver);
        }

        /** Moves to the next event; a document that ends inside the element is not well-formed. */
        static int next(XmlPullParser parser) throws IOException, XmlPullParserException {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("The document ends inside an element", parser, null);
            }
            return parser.getEventType();
        }

        /** Reads the child's content as the markup that it holds, and leaves the parser on its end tag. */
        static String markup(XmlPullParser parser) throws IOException, XmlPullParserException {
            StringBuilder markup = new StringBuilder();
            int depth = parser.getDepth();
            while (next(parser) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    markup.append('<').append(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        markup.append(' ').append(parser.getAttributeName(i)).append("=\"")
                                .append(TextUtils.htmlEncode(parser.getAttributeValue(i))).append('"');
                    }
                    markup.append('>');
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    markup.append("</").append(parser.getName()).append('>');
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    markup.append(TextUtils.htmlEncode(parser.getText()));
                }
            }
            return markup.toString();
        }

        /** Reads a child element; the parser stands on its start tag. */
        abstract void child(XmlPullParser parser, String name, ContentValues values) throws IOException, XmlPullParserException;

        /** Hands the element's values over. */
        void end(ContentValues values, FeedSaver saver) {
            String description = values.getAsString("description");
            if (!values.containsKey("summary") && description != null) {
                values.put("summary", plainSummary ? Html.fromHtml(description).toString().trim() : description);
            }
            saver.saveItem(values);
        }

        /** Reads the child's text into the column, keeping a value already there. */
        static void text(XmlPullParser parser, String column, ContentValues values) throws IOException, XmlPullParserException {
            String text = XmlHelper.readText(parser).trim();
            if (!values.containsKey(column)) {
                values.put(column, text);
            }
        }

        static void date(XmlPullParser parser, ContentValues values) throws IOException, XmlPullParserException {
            Date date = DateParser.parse(XmlHelper.readText(parser));
            if (date != null && !values.containsKey("pubdate")) {
                values.put("pubdate", DateParser.format(date));
            }
        }

        /** Reads the media that RSS and Atom share: thumbnails and media contents. */
        void media(XmlPullParser parser, String name, ContentValues values) {
            if (!mediaSupport) {
                return;
            }
            String url = XmlHelper.findAttributeValue(parser, "url");
            if ("media:thumbnail".equals(name) && url.length() > 0) {
                values.put("thumb", url);
            } else if (("media:content".equals(name) || "enclosure".equals(name)) && url.length() > 0) {
                values.put("media_link", url);
                if (XmlHelper.findAttributeValue(parser, "type").startsWith("image/") && !values.containsKey("thumb")) {
                    values.put("thumb", url);
                }
            }
        }
    }

    /** An item of an RSS 2.0 feed. */
    public static class RssItemHandler extends ElementHandler {
        public RssItemHandler(boolean mediaSupport) {
            super("rss/channel/item");
            this.mediaSupport = mediaSupport;
        }

        @Override
        void child(XmlPullParser parser, String name, ContentValues values) throws IOException, XmlPullParserException {
            if ("title".equals(name)) {
                text(parser, "title", values);
            } else if ("link".equals(name)) {
                text(parser, "link", values);
            } else if ("description".equals(name)) {
                text(parser, "description", values);
            } else if ("content:encoded".equals(name)) {
                text(parser, "content", values);
            } else if ("pubDate".equals(name) || "dc:date".equals(name)) {
                date(parser, values);
            } else if ("guid".equals(name)) {
                String guid = XmlHelper.readText(parser).trim();
                if (guid.startsWith("http") && !values.containsKey("link")) {
                    values.put("link", guid);
                }
            } else {
                media(parser, name, values);
            }
        }
    }

    /** An item of an RDF (RSS 1.0) feed. */
    public static class RdfItemHandler extends ElementHandler {
        public RdfItemHandler() {
            super("rdf:RDF/item");
        }

        @Override
        void child(XmlPullParser parser, String name, ContentValues values) throws IOException, XmlPullParserException {
            if ("title".equals(name)) {
                text(parser, "title", values);
            } else if ("link".equals(name)) {
                text(parser, "link", values);
            } else if ("description".equals(name)) {
                text(parser, "description", values);
            } else if ("content:encoded".equals(name)) {
                text(parser, "content", values);
            } else if ("dc:date".equals(name)) {
                date(parser, values);
            }
        }
    }

    /** The channel of an RDF (RSS 1.0) feed: its title becomes the channel's. */
    public static class RdfChannelHandler extends ElementHandler {
        public RdfChannelHandler() {
            super("rdf:RDF/channel");
        }

        @Override
        void child(XmlPullParser parser, String name, ContentValues values) throws IOException, XmlPullParserException {
            if ("title".equals(name)) {
                text(parser, "title", values);
            }
        }

        @Override
        void end(ContentValues values, FeedSaver saver) {
            saver.saveChannelTitle(values.getAsString("title"));
        }
    }

    /** An entry of an Atom feed. */
    public static class AtomItemHandler extends ElementHandler {
        public AtomItemHandler() {
            super("feed/entry");
        }

        @Override
        void child(XmlPullParser parser, String name, ContentValues values) throws IOException, XmlPullParserException {
            if ("title".equals(name)) {
                text(parser, "title", values);
            } else if ("link".equals(name)) {
                String rel = XmlHelper.findAttributeValue(parser, "rel");
                String href = XmlHelper.findAttributeValue(parser, "href");
                if ((rel.length() == 0 || "alternate".equals(rel)) && !values.containsKey("link")) {
                    values.put("link", href);
                } else if ("enclosure".equals(rel) && mediaSupport) {
                    values.put("media_link", href);
                }
            } else if ("summary".equals(name)) {
                text(parser, "description", values);
            } else if ("content".equals(name) && "xhtml".equals(XmlHelper.findAttributeValue(parser, "type"))) {
                String content = markup(parser).trim();
                if (!values.containsKey("content")) {
                    values.put("content", content);
                }
            } else if ("content".equals(name)) {
                text(parser, "content", values);
            } else if ("published".equals(name) || "updated".equals(name)) {
                date(parser, values);
            } else {
                media(parser, name, values);
            }
        }
    }
}
