/*
 * Stand-in for the feed parser library com.feed.parser, which no registry here serves. A small
 * parser of its own on the platform's XmlPullParser: it walks the feed's elements and hands each
 * element whose path a handler names to that handler, which reads it into the target.
 */
package com.feed.parser;

import android.util.Xml;

import com.feed.parser.handler.FeedHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedParser<T> {
    /** Guards what parsers share. */
    public static final Object lock = new Object();

    /** Set to false from another thread to stop a parse at the next element. */
    public volatile boolean running = true;

    private final FeedHandler[] handlers;

    public FeedParser(FeedHandler[] handlers) {
        this.handlers = handlers;
    }

    /** Parses the feed into the target; a document that is no well-formed XML throws. */
    @SuppressWarnings("unchecked")
    public void parse(InputStream in, T target) throws FeedParseException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Elements are matched by their names as written, prefixes and all ("dc:date").
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            List<String> path = new ArrayList<String>();
            int event = parser.getEventType();
            while (running && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    path.add(parser.getName());
                    String current = join(path);
                    for (FeedHandler handler : handlers) {
                        if (parser.getEventType() == XmlPullParser.START_TAG && current.equals(handler.getPath())) {
                            handler.handle(parser, target);
                        }
                    }
                    if (parser.getEventType() == XmlPullParser.END_TAG) {
                        path.remove(path.size() - 1);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    path.remove(path.size() - 1);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new FeedParseException(e.getMessage(), e);
        }
    }

    private static String join(List<String> path) {
        StringBuilder joined = new StringBuilder();
        for (String name : path) {
            if (joined.length() > 0) {
                joined.append('/');
            }
            joined.append(name);
        }
        return joined.toString();
    }
}
