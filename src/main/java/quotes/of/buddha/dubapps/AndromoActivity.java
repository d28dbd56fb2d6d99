package quotes.of.buddha.dubapps;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.Arrays;

/**
 * Base of every screen. onCreate sets the screen's layout through the {@link #setContentView()}
 * hook, sets up the toolbar from the layout's {@code R.id.toolbar} and logs the screen, so a
 * subclass can find its views right after {@code super.onCreate}. Up goes back to the dashboard.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** The layout's toolbar, or null when it has none. */
    protected Toolbar toolbar;

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** The class names that the dashboard, this screen's parent, lists. */
    public abstract String[] getParentClassNamesArray();

    /** Whether the screen handles the window colour itself. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /** Whether the toolbar shows Up, back to the dashboard. */
    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Called once the screen is built, with the colours of its toolbar: its background and its
     * text, -1 for a colour the theme doesn't set.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    /** Called when ads may be loaded again; screens with an ad slot reload it. */
    public void onDelayedAdLoad() {
    }

    /**
     * The overrides of the theme for a detail screen: its app bar scrolls away (is unpinned),
     * with the image of its theme's app bar when that has one.
     */
    protected int getDetailOverridesResId() {
        return ThemeUtils.resolveAttribute(getTheme(), R.attr.app_bar_layout) == R.layout.collapsing_app_bar_with_image
                ? R.style.DetailOverrides_UnpinnedWithBackgroundImage
                : R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (isToolbarEnabled()) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

        Analytics.trackScreen(getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        int background = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
        int text = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme)));
        onToolbarSwatchReady(background != 0 ? background : -1, text);
    }

    /** The options menu of a screen that inflated its own items: shown when the screen says so. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) {
        return super.onCreateOptionsMenu(menu) && showMenu;
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        } else {
            setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(Dashboard_000.createIntent(this));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen's parent, the dashboard, is reachable from it.
     */
    public static class ActivityHelper {

        /**
         * True when the dashboard has the given style and lists the activity among its screens.
         * The app's dashboard is the "material" one.
         */
        public boolean isReachable(Activity activity, String dashboardStyle) {
            return "material".equals(dashboardStyle)
                    && activity instanceof AndromoActivity
                    && Arrays.asList(((AndromoActivity) activity).getParentClassNamesArray())
                            .contains(activity.getClass().getName());
        }
    }
}
