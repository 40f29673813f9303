/*
 * Supplies the page-request side of a list fragment and leaves the adapter and result handling to
 * subclasses. requestData posts an EventRequestData with currPage, pageSize and requestData
 * whenever dataType() is non-null. reload resets to page 1 first. The helpers are final, and
 * currPage is not saved across recreation.
 */
package com.galvinix.gateway.suricataCore.fragment

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.components.ComponentData
import com.galvinix.gateway.suricataCore.events.EventRequestData

abstract class BaseMultiTypeListFragment : BaseFragment() {
    protected fun recyclerView(): RecyclerView {
        // Throws if the view is missing or has no R.id.recycler.
        return view?.findViewById<RecyclerView>(R.id.recycler)!!
    }

    protected var currPage: Int = 1
    protected var requestData: Any? = null
    protected var hasReachedEnd: Boolean = false

    protected fun layoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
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

    protected fun reload() {
        currPage = 1
        requestData()
    }

    override fun requestData() {
        // Nothing is posted when dataType() is null.
        dataType()?.also { post(EventRequestData(it, ComponentData.PagingInfo(currPage, pageSize()), requestData)) }
    }
}
