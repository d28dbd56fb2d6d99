package quotes.of.buddha.dubapps;

/** The ad networks that interstitials come from. */
public final class InterstitialType {
    public static final int ADMOB = 1;

    private InterstitialType() {
    }
}
