package quotes.of.buddha.dubapps;

/** State of the dashboard that lives as long as the process; a launch from a tile resets it. */
public final class DashboardState {
    public static boolean pending;
    public static int counter;

    private DashboardState() {
    }
}
