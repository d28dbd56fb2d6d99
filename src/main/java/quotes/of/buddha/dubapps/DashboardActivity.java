package quotes.of.buddha.dubapps;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

/**
 * Base of a dashboard: a grid of tiles, one per screen of the app, with an optional background
 * image, a content ad and a share action for the app itself.
 */
public abstract class DashboardActivity extends AndromoRecyclerActivity {

    /** Whether tiles hand their views on to the opened screen as shared elements. */
    protected boolean shouldUseSharedElements = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** The class names of the screens, in tile order. */
    public abstract String[] getClassNamesArray(Context context);

    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    protected boolean getShowAdsOnDashboard() {
        return false;
    }

    protected boolean isHiddenActivity() {
        return false;
    }

    protected boolean isRootDashboard() {
        return false;
    }

    protected boolean isShareActionEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getBackgroundImageEnabled()) {
            recyclerView.setBackgroundResource(getBackgroundImageDrawableId());
        }
        if (getShowAdsOnDashboard()) {
            AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isShareActionEnabled()) {
            menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share)
                    .setIcon(R.drawable.ic_share_black_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.share_app_text, getString(R.string.app_name), getPackageName()));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
