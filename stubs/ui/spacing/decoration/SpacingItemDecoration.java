// Stand-in for a spacing ItemDecoration (ui.spacing.decoration) that no registry serves: a small working replacement, see README.
package ui.spacing.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the items of a list or grid: horizontal between columns, vertical between
 * rows, and optionally the same gaps along the outer edges (left/right and top/bottom).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int columns;
    private boolean horizontalEdges = false;
    private boolean verticalEdges = false;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing, int columns) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.columns = Math.max(1, columns);
    }

    public void setEdgeSpacing(boolean horizontalEdges, boolean verticalEdges) {
        this.horizontalEdges = horizontalEdges;
        this.verticalEdges = verticalEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int span = 1;
        int column = position % columns;
        int row = position / columns;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) lm).getSpanSizeLookup();
            span = lookup.getSpanSize(position);
            column = lookup.getSpanIndex(position, columns);
            row = lookup.getSpanGroupIndex(position, columns);
        }
        int lastColumn = column + span - 1;
        if (horizontalEdges) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / columns;
            outRect.right = (lastColumn + 1) * horizontalSpacing / columns;
        } else {
            outRect.left = column * horizontalSpacing / columns;
            outRect.right = horizontalSpacing - (lastColumn + 1) * horizontalSpacing / columns;
        }
        int itemCount = state.getItemCount();
        boolean lastRow = position + (columns - lastColumn - 1) >= itemCount - 1;
        if (verticalEdges) {
            outRect.top = row == 0 ? verticalSpacing : verticalSpacing / 2;
            outRect.bottom = lastRow ? verticalSpacing : verticalSpacing / 2;
        } else {
            outRect.top = row == 0 ? 0 : verticalSpacing / 2;
            outRect.bottom = lastRow ? 0 : verticalSpacing / 2;
        }
    }
}
