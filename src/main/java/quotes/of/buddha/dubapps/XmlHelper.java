/*
 * Static helpers for XmlPullParser input: readText returns an element's text and leaves the parser
 * on a tag, and findAttributeValue looks up an attribute on the current tag by name, ignoring
 * case.
 */
package quotes.of.buddha.dubapps;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlHelper {

    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = parser.nextText();
        int eventType = parser.getEventType();
        // If nextText did not leave the parser on an END_TAG, nextTag moves it to the next start
        // or end tag.
        if (eventType != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

    public static String findAttributeValue(XmlPullParser parser, String attributeName) {
        // Stays "" when the name is empty or no attribute matches; the first case-insensitive
        // match wins.
        String value = "";
        if (!"".equals(attributeName)) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                if (attributeName.equalsIgnoreCase(parser.getAttributeName(i))) {
                    value = parser.getAttributeValue(i);
                    break;
                }
            }
        }
        return value;
    }
}
