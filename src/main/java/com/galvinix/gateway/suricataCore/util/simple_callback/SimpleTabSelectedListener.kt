/*
 * Implements every TabLayout.OnTabSelectedListener callback as an empty body, so subclasses
 * override only the tab events they need.
 */
package com.galvinix.gateway.suricataCore.util.simple_callback

import com.google.android.material.tabs.TabLayout

@Suppress("EmptyFunctionBlock")
open class SimpleTabSelectedListener : TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabSelected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }
}
