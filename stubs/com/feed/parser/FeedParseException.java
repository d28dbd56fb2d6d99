/*
 * Stand-in for the feed parser library com.feed.parser, which no registry here serves: a feed
 * that could not be read as XML.
 */
package com.feed.parser;

public class FeedParseException extends Exception {
    public FeedParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
