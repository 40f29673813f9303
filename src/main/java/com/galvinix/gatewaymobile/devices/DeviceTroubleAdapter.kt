/*
 * Renders device troubles as list rows, each showing a description and, for troubles fixed by
 * support, a contact-support instruction. A leading icon marks whether the trouble prevents
 * arming.
 */
package com.galvinix.gatewaymobile.devices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.galvinix.gatewaymobile.R
import java.util.ArrayList

class DeviceTroubleAdapter(private val context: Context, private val dataSource: ArrayList<Trouble>) : BaseAdapter() {
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = dataSource.size
    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * The position is used directly as both list index and item id.
     */
    override fun getItem(position: Int): Any = dataSource[position]

    /**
     * A fresh row is inflated on every call; convertView is ignored.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val rowView = inflater.inflate(R.layout.row_device_trouble, parent, false)

        val nameTextView = rowView.findViewById<TextView>(R.id.tvTroubleDescription)
        val fixTextView = rowView.findViewById<TextView>(R.id.tvTroubleInstruction)

        val trouble = getItem(position) as Trouble

        nameTextView.text = context.getString(trouble.descriptionId)
        // Only the exact value "support" sets the instruction text; any other value leaves that
        // view untouched.
        if (trouble.fixBy == "support") {
            fixTextView.text = context.getString(R.string.contact_support)
        }

        // The icon goes in the left drawable slot, sized to its intrinsic bounds.
        if (trouble.preventsArm) {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_alarm_15), null, null, null)
        } else {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_error_15), null, null, null)
        }

        return rowView
    }
}
