/*
 * Requests paged data for a two-column grid of sections by posting an EventRequestData with
 * currPage, pageSize and requestData whenever dataType() is non-null. currPage is written to the
 * saved state and read back in onCreate. This class never resets it afterwards, so a recreated
 * fragment asks again for the page it was on. Handling of results and any load-more logic is left
 * to subclasses.
 */
package com.galvinix.gateway.suricataCore.fragment

import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.components.ComponentData
import com.galvinix.gateway.suricataCore.events.EventRequestData

abstract class BaseSectionListFragment : BaseFragment() {
    protected fun recyclerView(): RecyclerView {
        // Throws if the view is missing or has no R.id.recycler.
        return view?.findViewById<RecyclerView>(R.id.recycler)!!
    }
    protected var hasReachedEnd: Boolean = false
    protected var requestData: Any? = null

    protected var currPage: Int = 1

    protected fun layoutManager(): RecyclerView.LayoutManager {
        // Two items per row, laid out vertically by default.
        return GridLayoutManager(activity, 2)
    }

    protected fun dividerVertical(): RecyclerView.ItemDecoration? {
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.line_divider)
        itemDecoration.setDrawable(drawable!!)
        return itemDecoration
    }

    protected fun dividerHorizontal(): RecyclerView.ItemDecoration? {
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.line_divider)
        itemDecoration.setDrawable(drawable!!)
        return itemDecoration
    }

    protected fun pageSize(): Int {
        return 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only on recreation. A fresh fragment keeps page 1.
        if (savedInstanceState != null) {
            currPage = savedInstanceState.getInt(KEY_CURRENT_PAGE)
            Log.d(TAG, "onCreate,  currPage: $currPage")
        }
    }

    /**
     * Stores the page under the key that onCreate reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        outState.putInt(KEY_CURRENT_PAGE, currPage)
        super.onSaveInstanceState(outState)
    }

    override fun requestData() {
        // Nothing is posted when dataType() is null.
        dataType()?.also { post(EventRequestData(it, ComponentData.PagingInfo(currPage, pageSize()), requestData)) }
    }

    companion object {
        private const val KEY_CURRENT_PAGE = "CURRENT_PAGE"
        const val TAG = "BaseSectionListFragment"
    }
}
