/*
 * Root dashboard screen that feeds its base DashboardActivity fixed layout, decoration, toolbar,
 * ad and analytics settings through overridden getters, and supplies the binding type for its grid
 * items. When an item is clicked, its adapter position indexes the resource arrays of target class
 * names and titles. If shared elements are on, transition names are set on the card, image and
 * title, chosen from the target activity's app bar layout. ActivityLauncher then opens the target
 * and the static DashboardState fields are reset. The item binding helpers live in static fields
 * shared by every instance.
 */
package quotes.of.buddha.dubapps;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import quotes.of.buddha.dubapps.databinding.DashboardItemBinding;

public class Dashboard_000 extends DashboardActivity implements ItemClickListener, ItemBindingHost {
    /**
     * Constant true, so isRootDashboard always reports this screen as the root and
     * isParentReachable always returns false.
     */
    private static final boolean rootDashboard = true;
    /**
     * Created lazily by getItemBindingUtils on first use, then shared by every instance of this
     * activity.
     */
    private static DefaultItemBindingUtils itemBindingUtils;
    private static AndromoActivity.ActivityHelper themeHelper = new AndromoActivity.ActivityHelper();
    private boolean shouldAnimate = true;
    private boolean shouldShowIntro = true;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task forward and finishes the
     * activities above it, instead of stacking a second dashboard.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected DashboardAdapter createAdapter() {
        return new DashboardAdapter(this, this, "3:1");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    @Override
    protected float getDecorationSize() {
        return 4.0F;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0F;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0F;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }
    
    public Class<DashboardItemBinding> getItemBindingClass() {
        return DashboardItemBinding.class;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new DefaultItemBindingUtils();
        }
        return itemBindingUtils;
    }
    
    /**
     * Class.cast throws ClassCastException if the binding belongs to another layout's type.
     */
    public DashboardItemBinding getBinding(ViewDataBinding viewDataBinding) {
        return DashboardItemBinding.class.cast(viewDataBinding);
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // Reads through the given context's resources, while getParentClassNamesArray reads the
        // same array through this activity's own resources.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The && short-circuits: with rootDashboard fixed at true, themeHelper is never consulted
        // and the result is false.
        return !isRootDashboard() && themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isRootDashboard() {
        return rootDashboard;
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    public void onItemClick(View view, int id, long itemId, ViewDataBinding viewDataBinding) {
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);

        // id is an adapter position, so this guard drops -1, which getAdapterPosition returns for
        // a holder that is no longer bound, and any position past the end of the class list.
        if (id >= 0 && classNames.length > id) {
            String className = classNames[id];

            if (shouldUseSharedElements) {
                int appBarLayoutId;

                boolean hasImage = false;

                boolean hasCollapsingAppBar = false;

                // The target activity's theme decides the app bar. Collapsing without an image
                // sets only hasCollapsingAppBar, collapsing with an image sets both flags, and the
                // standard bar without an image sets neither. Any other layout counts as a
                // standard bar with an image.
                switch (appBarLayoutId = ThemeUtils.resolveAttribute(ThemeUtils.getActivityTheme(this, className), R.attr.app_bar_layout)) {
                    case R.layout.collapsing_app_bar_no_image: hasCollapsingAppBar = true; break;
                    case R.layout.collapsing_app_bar_with_image: hasImage = true; hasCollapsingAppBar = true; break;
                    case R.layout.standard_app_bar_no_image: break;
                    default: hasImage = true; break;
                }

                DashboardItemBinding dashboardItemBinding = (DashboardItemBinding)viewDataBinding;

                if (dashboardItemBinding.itemCard != null) {
                    // Suffixing the stable item id keeps names unique across cards; for example,
                    // itemId 7 gives item_root_7 and item_image_7.
                    ViewCompat.setTransitionName(dashboardItemBinding.itemCard, "item_root_" + itemId);
                }

                if (dashboardItemBinding.itemImage != null) {
                    ViewCompat.setTransitionName(dashboardItemBinding.itemImage, "item_image_" + itemId);
                }

                View statusBarBackground = findViewById(android.R.id.statusBarBackground);
                View navigationBackground = findViewById(android.R.id.navigationBarBackground);

                List<Pair<View, String>> elements = new ArrayList<>(8);

                if (dashboardItemBinding.itemImage != null) {
                    // The image maps to the target's app bar when it is only a solid colour or the
                    // target has no header image, and to the target's activity_image otherwise.
                    elements.add(Pair.<View, String>create(dashboardItemBinding.itemImage, (dashboardItemBinding.itemImage.getDrawable() instanceof ColorDrawable || !hasImage) ? "app_bar_layout" : "activity_image"));
                }

                if (dashboardItemBinding.itemTitle != null) {
                    ViewCompat.setTransitionName(dashboardItemBinding.itemTitle, "item_title_" + itemId);
                    // The title maps to the collapsing toolbar or the plain toolbar, matching the
                    // flag chosen from the app bar layout.
                    elements.add(Pair.<View, String>create(dashboardItemBinding.itemTitle, hasCollapsingAppBar ? "collapsing_toolbar" : "toolbar"));
                }

                // Maps the status and navigation bar backgrounds to the framework's reserved
                // transition names for those views.
                elements.add(Pair.<View, String>create(statusBarBackground, "android:status:background"));
                elements.add(Pair.<View, String>create(navigationBackground, "android:navigation:background"));

                elements.add(Pair.<View, String>create(toolbar, "toolbar"));

                elements.toArray(new Pair[elements.size()]);
            }

            // Launches whether or not shared elements were prepared, indexing titles with the same
            // position as classNames.
            ActivityLauncher.open(this, classNames[id], titles[id]);

            // Clears the shared DashboardState fields once an item has been opened.
            DashboardState.pending = false;
            DashboardState.counter = 0;
        }
    }

    @Override
    public void onItemClick(View view, DashboardViewHolder dashboardViewHolder) {
        // The adapter position selects the entry in the resource arrays, while the stable item id
        // only feeds the transition names.
        onItemClick(view, dashboardViewHolder.getAdapterPosition(), dashboardViewHolder.getItemId(), dashboardViewHolder.binding);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.material_dashboard_vertical_main);
    }
}
