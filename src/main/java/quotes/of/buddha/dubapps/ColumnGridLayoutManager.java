package quotes.of.buddha.dubapps;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * GridLayoutManager for RecyclerViews that allows number of columns to be defined.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

  /** The number of columns (span count) requested; the minimum for adaptive columns. */
  protected int columnCount;

  /** The RecyclerView this LayoutManager decorates. */
  protected WeakReference<RecyclerView> recyclerView = new WeakReference<RecyclerView>(null);

  /**
   * Creates a {@code ColumnGridLayoutManager} object.
   *
   * @param context the application context
   * @param columnCount the minimum number of columns to display in the RecyclerView
   */
  public ColumnGridLayoutManager(final Context context,
                                 final int columnCount) {
    // GridLayoutManager's constructor calls the overridden setSpanCount, which records
    // columnCount. That field has no initializer, so the value set during super() survives.
    super(context,
          columnCount);
  }

  @Override
  public void onAttachedToWindow(final RecyclerView recyclerView) {
    super.onAttachedToWindow(recyclerView);
    this.recyclerView = new WeakReference<RecyclerView>(recyclerView);
    // The computed count is applied without overwriting columnCount, so each recomputation
    // starts from the requested count.
    final int newColumnCount = computeSpanCount(this.columnCount);
    super.setSpanCount(newColumnCount);
  }

  @Override
  public void onDetachedFromWindow(final RecyclerView view,
                                   final RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    this.recyclerView = new WeakReference<RecyclerView>(null);
  }

  @Override
  public void setSpanCount(final int spanCount) {
    super.setSpanCount(spanCount);
    this.columnCount = spanCount;
  }

  /**
   * Does not allow the span count to fall below the given span count.
   *
   * @param columnCount the span count (number of columns) to use
   */
  protected final int computeSpanCount(final int columnCount) {
    int spanCount = columnCount;
    final RecyclerView recyclerView = this.recyclerView.get();

    if (recyclerView == null) {
      return spanCount;
    } else if (recyclerView.getWidth() == 0) {
      // We have no idea how wide we are yet, so wait and see...
      recyclerView.getViewTreeObserver()
                  .addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
      return spanCount;
    } else {
      final Context context = recyclerView.getContext();
      if (ThemeUtils.usesAdaptiveColumns(context)) {

        // Assume that the tiles should be some percentage of the total width.
        final int layoutWidthPixels = recyclerView.getWidth();
        // For example, a reference width of 1200 with 3 spans gives an ideal of 400. At 1080 px
        // wide, 3 spans give 360 (diff 40) and 4 give 270 (diff 130, larger), so the loop stops
        // and 3 is kept.
        final int idealTileWidthDps = ThemeUtils.getReferenceWidth(context) / spanCount;

        int bestSpanCount = spanCount;
        int minDifferenceFromTarget = Integer.MAX_VALUE;
        int previousDifferenceFromTarget = Integer.MAX_VALUE;

        // Tries at most nine counts, columnCount through columnCount + 8, and never goes below
        // columnCount.
        for (int i = 0; i < 9; ++i) {
          spanCount = columnCount + i;
          // Requires columnCount >= 1; here and above a count of 0 would divide by zero.
          final int tileWidthDps = layoutWidthPixels / spanCount;
          final int differenceFromTarget = Math.abs(tileWidthDps - idealTileWidthDps);
          if (differenceFromTarget < minDifferenceFromTarget) {
            bestSpanCount = spanCount;
            minDifferenceFromTarget = differenceFromTarget;
          }
          // After the diff starts increasing again, it likely won't get better, so
          // stop.
          else if (differenceFromTarget > previousDifferenceFromTarget) {

            break;
          }
          previousDifferenceFromTarget = differenceFromTarget;
        }
        spanCount = bestSpanCount;
      } else {

        recyclerView.getWidth();
      }
    }

    return spanCount;
  }

  /**
   * If a LayoutManager is measured before its parent view has a width, the span count can't be
   * computed yet.  This recomputes the span count once the view has been laid out.
   */
  protected final class SpanCountUpdater
      implements ViewTreeObserver.OnGlobalLayoutListener {

    /** The RecyclerView to measure. */
    private RecyclerView recyclerView;

    /** Constructs an updater.
     * @param recyclerView the RecyclerView to measure.
     */
    public SpanCountUpdater(final RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onGlobalLayout() {
      // Remove the listener first, so this is only called once.
      final RecyclerView view = this.recyclerView;
      // Before API 16 the removal method has the older, deprecated name.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

      // If the width is still 0 at this point, computeSpanCount registers another updater.
      final int newSpanCount = computeSpanCount(ColumnGridLayoutManager.this.columnCount);
      ColumnGridLayoutManager.super.setSpanCount(newSpanCount);
    }
  }
}
