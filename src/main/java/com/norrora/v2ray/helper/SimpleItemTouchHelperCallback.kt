/*
 * Hands ItemTouchHelper drag events to MainRecyclerAdapter.onItemMove, which swaps the rows and
 * saves the order.
 */
package com.norrora.v2ray.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.norrora.v2ray.ui.MainRecyclerAdapter

/**
 * Long-press drag up and down reorders the server list; no swipe.
 */
class SimpleItemTouchHelperCallback(private val adapter: MainRecyclerAdapter) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    /**
     * Each step of a drag is a swap of neighbouring rows, so a long drag becomes a chain of
     * adjacent moves.
     */
    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ) = adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    /**
     * Left empty because the swipe flags are zero.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
