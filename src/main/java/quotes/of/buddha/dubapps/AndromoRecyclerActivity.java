package quotes.of.buddha.dubapps;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the screens that show a grid of items in {@code R.id.recycler}: the grid gets a
 * {@link ColumnGridLayoutManager} with {@link #getLayoutColumns()} columns, the spacing of the
 * decoration hooks, and the adapter of {@link #createAdapter()}.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {
    /** Decoration type: even spacing around the items. */
    protected static final int DECORATION_SPACING = 1;

    protected RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    /** The spacing of the decoration, in dp. */
    protected float getDecorationSize() {
        return 0.0F;
    }

    protected int getDecorationType() {
        return 0;
    }

    protected int getLayoutColumns() {
        return 1;
    }

    protected boolean getLayoutMatchNaturalSpanSize() {
        return false;
    }

    protected float getLayoutMaxSpanSize() {
        return 0.0F;
    }

    protected int getLayoutMaxSpansPortrait() {
        return 1;
    }

    protected int getLayoutMaxSpansLandscape() {
        return 1;
    }

    protected float getLayoutMinSpanSize() {
        return 0.0F;
    }

    /** The columns that one item takes at least. */
    protected int getLayoutMinSpans() {
        return 1;
    }

    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        final ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(this, getLayoutColumns());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // As many whole items a row as fit, each taking at least getLayoutMinSpans()
                // columns.
                int spanCount = layoutManager.getSpanCount();
                int itemsPerRow = Math.max(1, spanCount / Math.max(1, getLayoutMinSpans()));
                return spanCount / itemsPerRow;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        if (getDecorationType() == DECORATION_SPACING) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, getDecorationSize()));
        }
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /** Gives the grid's adapter the cursor of its items, where it shows a cursor's items. */
    protected void swapCursor(Cursor cursor) {
        if (adapter instanceof ActivityAdapter) {
            ((ActivityAdapter) adapter).swapCursor(cursor);
        }
    }
}
