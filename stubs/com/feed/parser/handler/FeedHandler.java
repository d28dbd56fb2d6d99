/*
 * Stand-in for the feed parser library com.feed.parser, which no registry here serves: a handler
 * of one kind of element of a feed, such as an RSS item. The app's handlers (FeedTypeParser)
 * implement it.
 */
package com.feed.parser.handler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public interface FeedHandler<T> {
    /**
     * The path of the elements this handler reads, from the root, names joined by "/", such as
     * "rss/channel/item".
     */
    String getPath();

    /**
     * Reads the element that the parser stands on (its start tag) into the target, and leaves
     * the parser on its end tag.
     */
    void handle(XmlPullParser parser, T target) throws IOException, XmlPullParserException;
}
