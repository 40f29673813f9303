/*
 * Three callbacks on a NotificationsEmailData from suricataCore: edit, delete, and addOrEditEmail,
 * a single entry point named for both adding and editing.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData;

public interface CallToNotificationsEmailInterface {

    void editEmail(NotificationsEmailData notificationsEmailData);
    void deleteEmail(NotificationsEmailData notificationsEmailData);
    void addOrEditEmail(NotificationsEmailData notificationsEmailData);
}
