/*
 * Three callbacks on a ReportChannel: open its edit dialog, report that the edit is done, and
 * update the channel.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.network.model.response.ReportChannel;

public interface CallToReportChannelsInterface {
    void openEditDialog(ReportChannel reportChannel);
    void editReportChannelDone(ReportChannel reportChannel);
    void updateReportChannel(ReportChannel reportChannel);
}
