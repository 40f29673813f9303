/*
 * Shows the panel's users as a list of name rows, with a floating button for adding one. Both the
 * button and a row tap post an EventOpenPanelUserScreen: the button posts a fresh empty PanelUser
 * and a row posts its own item, so whatever subscribes opens the same screen for both creating and
 * editing.
 */
package com.galvinix.gatewaymobile.users

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventOpenPanelUserScreen
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.fragment.BaseListFragment
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser
import com.galvinix.gateway.suricataCore.util.getDimenPixels
import com.galvinix.gatewaymobile.R

class UsersListFragment : BaseListFragment<PanelUser>() {

    companion object {
        const val TAG = "UsersListFragment"
    }

    override fun dataType() = DataType.UsersOfPanel
    override fun itemLayoutResId() = R.layout.row_user

    override fun emptyStateText() = getString(R.string.no_users_yet)

    override fun initView() {
        super.initView()

        fab()?.visible(true)
        fab()?.setOnClickListener {
            post(EventOpenPanelUserScreen(PanelUser()))
        }
        //give space for FAB
        val adapter = recyclerView().adapter as BaseQuickAdapter<PanelUser, BaseViewHolder>
        val view2 = View(requireContext())
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The footer view has no content of its own, so this bottom margin is what supplies the
        // space.
        lp.bottomMargin = getDimenPixels(R.dimen.dp_72)
        view2.layoutParams = lp
        adapter.addFooterView(view2)
    }

    override fun convertItemToView(helper: BaseViewHolder, item: PanelUser) {
        with(helper.itemView) {
            // The listener is reassigned on every bind, so a recycled row always posts the item it
            // currently shows.
            setOnClickListener { post(EventOpenPanelUserScreen(item)) }
        }
        with(helper) {
            setText(R.id.tvUserName, item.name)
        }
    }
}
