package quotes.of.buddha.dubapps;

/** Settings of the app's ads. */
public final class AdConfig {

    private AdConfig() {
    }

    /** Where an ad sits in a screen. */
    public enum AdPosition {
        /** Within the screen's content. */
        CONTENT,
        /** A fixed banner. */
        BANNER
    }
}
