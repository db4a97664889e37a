// Stand-in for com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter (timehop
// sticky-headers-recyclerview), which is served only on the old support RecyclerView.
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items fall into groups; each group shows one header above its first item.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    /**
     * Items next to each other with the same id share a header.
     */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * @param position an item of the header's group
     */
    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
