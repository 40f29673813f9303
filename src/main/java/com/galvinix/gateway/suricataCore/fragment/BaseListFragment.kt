/*
 * Shows a paged list in a RecyclerView: it asks for data by posting an EventRequestData with the
 * current page and page size, then fills a BaseQuickAdapter from EventReceivedData events whose
 * type matches dataType(). initView wires up the layout manager, dividers and adapter, and hooks
 * swipe-to-refresh to reload, which goes back to page 1. Load-more is switched on only after a
 * paginated response shows more pages. Each load-more raises currPage and requests again until
 * hasReachedEnd is set. Plain List and HashMap responses are taken as the whole data set.
 */
package com.galvinix.gateway.suricataCore.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.components.ComponentData
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.extensions.invisible
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseListFragment<T> : BaseFragment() {
    /**
     * Throws if the view is not created yet or has no R.id.recycler, so call it only from initView
     * onward.
     */
    open fun recyclerView(): RecyclerView {
        return view?.findViewById<RecyclerView>(R.id.recycler)!!
    }

    open fun fab(): FloatingActionButton? {
        return view?.findViewById<FloatingActionButton>(R.id.fab)
    }

    /**
     * Null until initView builds it, so every use goes through a safe call.
     */
    protected var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    /**
     * Written by onEvent and read by the load-more listener to choose between ending and fetching
     * the next page.
     */
    protected var hasReachedEnd: Boolean = false

    /**
     * Page numbers start at 1. A new view starts again at page 1, since its adapter starts empty.
     */
    protected var currPage: Int = 1
    /**
     * Passed unchanged as the third argument of each EventRequestData; this class never assigns
     * it.
     */
    protected var requestData: Any? = null

    override fun layoutResId(): Int {
        return R.layout.fragment_content_list_with_fab
    }

    open fun layoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    open fun dividerVertical(): RecyclerView.ItemDecoration? {
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.line_divider)
        itemDecoration.setDrawable(drawable!!)
        return itemDecoration
    }

    open fun dividerHorizontal(): RecyclerView.ItemDecoration? {
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.line_divider)
        itemDecoration.setDrawable(drawable!!)
        return itemDecoration
    }

    /**
     * The default adapter from createAdapter is built with this id.
     */
    open fun itemLayoutResId(): Int {
        return 0
    }

    /**
     * Also used in onEvent: with the default 10, a page of 7 results marks the end even when next
     * is set.
     */
    open fun pageSize(): Int {
        return 10
    }

    /**
     * The reply to page 1 normally has previous == null, so onEvent replaces the list instead of
     * appending.
     */
    open fun reload() {
        Log.d(TAG, "reload")
        currPage = 1
        requestData()
    }

    override fun requestData() {
        Log.d(TAG, "requestData, currPage: $currPage")
        // Nothing is requested when dataType() is null.
        dataType()?.also { post(EventRequestData(it, ComponentData.PagingInfo(currPage, pageSize()), requestData)) }
    }

    /**
     * Each bound row is handed to convertItemToView.
     */
    open fun createAdapter(): BaseQuickAdapter<T, in BaseViewHolder> {
        return object : BaseQuickAdapter<T, BaseViewHolder>(itemLayoutResId()) {
            override fun convert(helper: BaseViewHolder, item: T) {
                convertItemToView(helper, item)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG, "onSaveInstanceState")
        outState.putInt(KEY_CURRENT_PAGE, currPage)
        super.onSaveInstanceState(outState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The restored page is reset in initView, because the new adapter starts out empty.
            currPage = savedInstanceState.getInt(KEY_CURRENT_PAGE)
            Log.d(TAG, "onCreate,  currPage: $currPage")
        }
    }

    /**
     * The adapter is stored in the field before it is attached, so enableLoadMore and onEvent find
     * it. Both dividers are added whenever their builders return non-null, which the defaults
     * always do.
     */
    override fun initView() {
        recyclerView().layoutManager = layoutManager()
        dividerVertical()?.also { recyclerView().addItemDecoration(it) }
        dividerHorizontal()?.also { recyclerView().addItemDecoration(it) }
        @Suppress("UNCHECKED_CAST")
        adapter = createAdapter() as BaseQuickAdapter<T, BaseViewHolder>
        recyclerView().adapter = adapter
        // The adapter starts empty, so paging restarts at the first page.
        currPage = 1
        swipeRefresh()?.setOnRefreshListener { reload() }
        fab()?.invisible(true)
    }

    private fun enableLoadMore() {
        // Load-more fires when the list gets within 3 items of its end.
        adapter?.setPreLoadNumber(3)
        adapter?.setOnLoadMoreListener(
            {
                // Once the last page has arrived, the adapter's loading footer is ended instead of
                // asking for more.
                if (hasReachedEnd) {
                    adapter?.loadMoreEnd(true)
                } else {
                    currPage += 1
                    Log.d(TAG, "enableLoadMore, currPage: $currPage")
                    requestData()
                }
            }, recyclerView())
    }

    /**
     * Sticky, so an event posted before this fragment registered is still delivered, in order on
     * the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    open fun onEvent(event: EventReceivedData) {
        if (event.type == dataType()) {
            // Clears the adapter's loading state from a load-more request before the new rows are
            // applied.
            if (adapter?.isLoadMoreEnable == true) {
                adapter?.loadMoreComplete()
            }
            if (event.data is PaginatedResponse<*>) {
                val value = event.data.results as List<T>?
                if (!value.isNullOrEmpty()) {
                    // Example: next is set and 10 results arrive with pageSize 10, so it is not
                    // the end, and load-more is enabled the first time only.
                    hasReachedEnd = event.data.next == null || event.data.results.size < pageSize()
                    if (!hasReachedEnd && adapter?.isLoadMoreEnable == false) {
                        enableLoadMore()
                    }

                    // The first page replaces the list, later pages are appended
                    if (event.data.previous == null) {
                        adapter?.setNewData(event.data.results as List<T>)
                    } else {
                        adapter?.addData(event.data.results as List<T>)
                    }
                } else if (event.data.previous == null) {
                    hasReachedEnd = true
                    adapter?.setNewData(null)
                }
            } else if (event.data is List<*>) {
                hasReachedEnd = true
                if (!event.data.isEmpty()) {
                    adapter?.setNewData(event.data as List<T>)
                } else {
                    adapter?.setNewData(null)
                }
            } else if (event.data is HashMap<*, *>) {
                hasReachedEnd = true
                if (!event.data.isEmpty()) {
                    // Rows follow the map's iteration order of values.
                    adapter?.setNewData(event.data.values.toMutableList() as List<T>)
                } else {
                    adapter?.setNewData(null)
                }
            }
        }
    }

    /**
     * Does nothing by default, so rows stay as inflated unless a subclass fills them.
     */
    open fun convertItemToView(helper: BaseViewHolder, item: T) {}

    companion object {
        /**
         * The same key is used to save currPage and to restore it in onCreate.
         */
        private const val KEY_CURRENT_PAGE = "CURRENT_PAGE"
        const val TAG = "BaseListFragment"
    }
}
