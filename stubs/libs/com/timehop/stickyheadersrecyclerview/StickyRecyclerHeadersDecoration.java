// Stand-in for com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration (timehop
// sticky-headers-recyclerview), which is served only on the old support RecyclerView. Makes room
// above the first item of each group and draws the group's header there; the header of the group
// at the top of a vertical list stays pinned until the next header pushes it up.
package com.timehop.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    @SuppressWarnings("rawtypes")
    private final StickyRecyclerHeadersAdapter mAdapter;
    private final LongSparseArray<RecyclerView.ViewHolder> mHeaders = new LongSparseArray<>();

    @SuppressWarnings("rawtypes")
    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = getHeader(parent, position).getHeight();
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        boolean pinned = false;
        for (int i = 0; i < count; ++i) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean first = startsGroup(position);
            if (pinned && !first) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() - (first ? header.getHeight() : 0);
            if (!pinned) {
                // The header of the top group sticks to the top, unless the next group's header
                // already needs the space.
                top = Math.max(top, parent.getPaddingTop());
                int next = nextGroupTop(parent, i, mAdapter.getHeaderId(position));
                if (next != Integer.MIN_VALUE) {
                    top = Math.min(top, next - header.getHeight());
                }
                pinned = true;
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean startsGroup(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    /** Top edge of the header of the first group after the given one, if it is shown. */
    private int nextGroupTop(RecyclerView parent, int from, long headerId) {
        for (int i = from + 1; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position < mAdapter.getItemCount()
                    && mAdapter.getHeaderId(position) != headerId) {
                return child.getTop() - getHeader(parent, position).getHeight();
            }
        }
        return Integer.MIN_VALUE;
    }

    /** The group's header view, bound to the item and laid out to the list's width. */
    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaders.get(id);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mHeaders.put(id, holder);
        }
        mAdapter.onBindHeaderViewHolder(holder, position);

        View header = holder.itemView;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY);
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
