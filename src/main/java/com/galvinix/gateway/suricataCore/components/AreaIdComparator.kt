/*
 * Orders Area values by ascending id through compareValues, used for sorting area lists.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Area

class AreaIdComparator : Comparator<Area> {
  override fun compare(o1: Area, o2: Area) = compareValues(o1.id, o2.id)
}
