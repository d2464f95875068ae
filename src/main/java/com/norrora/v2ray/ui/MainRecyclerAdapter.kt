/*
 * Rows come from mainViewModel.serverList, a list of guids, and each row's remarks are read from
 * MmkvManager when it is bound. setRunning, called from outside, decides whether a tap restarts
 * the service. Drags reorder the list through onItemMove.
 */
package com.norrora.v2ray.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrora.v2ray.databinding.ServersItemBinding
import com.norrora.v2ray.service.V2RayServiceManager
import com.norrora.v2ray.util.MmkvManager
import java.util.Collections

/**
 * A row per stored server with its remarks; the selected one is shown selected. Tapping a row
 * selects it, and while connected restarts the service with it.
 */
class MainRecyclerAdapter(val activity: MainActivity) : RecyclerView.Adapter<MainRecyclerAdapter.MainViewHolder>() {
    private var isRunning = false

    class MainViewHolder(val binding: ServersItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The row count follows the view model's list, so that list must change before any notify
     * call.
     */
    override fun getItemCount() = activity.mainViewModel.serverList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MainViewHolder(ServersItemBinding.inflate(activity.layoutInflater, parent, false))

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val guid = activity.mainViewModel.serverList[position]
        holder.binding.tvServerName.text = MmkvManager.decodeServerConfig(guid)?.remarks
        holder.binding.root.isSelected = guid == MmkvManager.getSelectServer()
        holder.binding.root.setOnClickListener {
            MmkvManager.setSelectServer(guid)
            // Rebinds every row so the previous selection also loses its highlight.
            notifyDataSetChanged()
            if (isRunning) {
                // startV2Ray reads the selection from storage, so it must run after
                // setSelectServer.
                V2RayServiceManager.startV2Ray(activity)
            }
        }
    }

    fun setRunning(running: Boolean) {
        isRunning = running
    }

    /**
     * Moves a row; the stored order follows.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Swaps and then saves, so the stored order matches the screen after every step of a drag.
        Collections.swap(activity.mainViewModel.serverList, fromPosition, toPosition)
        MmkvManager.encodeServerList(activity.mainViewModel.serverList)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }
}
