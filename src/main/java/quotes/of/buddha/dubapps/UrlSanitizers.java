/*
 * Decides once, when the class loads, whether to hand out the platform's UrlQuerySanitizer value
 * sanitizers or replacements built from IllegalCharacterValueSanitizer. The platform's all-illegal
 * sanitizer is run on "javascript:", and any non-empty result counts as the scheme not being
 * stripped. In that case every sanitizer field gets a replacement whose flags pass through
 * adjustFlags. Only two sanitizers have public getters.
 */
package quotes.of.buddha.dubapps;

import android.net.UrlQuerySanitizer;

/** Provides URL query value sanitizers, replacing the platform ones where they do not strip a "javascript:" scheme. */
public final class UrlSanitizers {

    // true when the platform's strictest sanitizer still lets "javascript:" through
    static final boolean schemeNotSanitized =
            UrlQuerySanitizer.getAllIllegal().sanitize("javascript:").length() > 0;
    // when true the platform sanitizers are used as they are
    static final boolean sanitizerWorks = !schemeNotSanitized;
    /**
     * These fields must stay below schemeNotSanitized and sanitizerWorks, because static
     * initialisers run in source order and both the choice here and createSanitizer read those
     * flags.
     */
    private static final UrlQuerySanitizer.ValueSanitizer allIllegal =
            sanitizerWorks ? UrlQuerySanitizer.getAllIllegal() :
                             createSanitizer(0);
    private static final UrlQuerySanitizer.ValueSanitizer allButNulLegal =
            sanitizerWorks ? UrlQuerySanitizer.getAllButNulLegal() :
                             createSanitizer(
                                     1535);

    private static final UrlQuerySanitizer.ValueSanitizer allButWhitespaceLegal =
            sanitizerWorks ? UrlQuerySanitizer.getAllButWhitespaceLegal() :
                             createSanitizer(
                                     1532);
    private static final UrlQuerySanitizer.ValueSanitizer urlLegal =
            sanitizerWorks ? UrlQuerySanitizer.getUrlLegal() :
                             createSanitizer(404);
    private static final UrlQuerySanitizer.ValueSanitizer urlAndSpaceLegal =
            sanitizerWorks ? UrlQuerySanitizer.getUrlAndSpaceLegal() :
                             createSanitizer(405);
    private static final UrlQuerySanitizer.ValueSanitizer ampLegal =
            sanitizerWorks ? UrlQuerySanitizer.getAmpLegal() :
                             createSanitizer(128);
    private static final UrlQuerySanitizer.ValueSanitizer ampAndSpaceLegal =
            sanitizerWorks ? UrlQuerySanitizer.getAmpAndSpaceLegal() :
                             createSanitizer(129);
    private static final UrlQuerySanitizer.ValueSanitizer spaceLegal =
            sanitizerWorks ? UrlQuerySanitizer.getSpaceLegal() :
                             createSanitizer(1);
    private static final UrlQuerySanitizer.ValueSanitizer allButNulAndAngleBracketsLegal =
            sanitizerWorks ? UrlQuerySanitizer.getAllButNulAndAngleBracketsLegal() :
                             createSanitizer(
                                     1439);

    // flips bit 0x400 when the platform sanitizer is affected
    public static int adjustFlags(int flags) {
        // XOR is its own inverse, so applying this twice returns the original flags; with the flip
        // active, 404 becomes 404 ^ 1024 = 1428.
        return schemeNotSanitized ? (flags ^ 0x400) : flags;
    }

    public static final UrlQuerySanitizer.ValueSanitizer getAllButNulLegal() {
        return allButNulLegal;
    }

    public static final UrlQuerySanitizer.ValueSanitizer getUrlAndSpaceLegal() {
        return urlAndSpaceLegal;
    }

    private static UrlQuerySanitizer.ValueSanitizer createSanitizer(final int flags) {
        // Only reached when sanitizerWorks is false, so the bit is always flipped here; for
        // example, 0 becomes 1024.
        return new UrlQuerySanitizer.IllegalCharacterValueSanitizer(adjustFlags(flags));
    }
}
