/*
 * Contract that hands out a shared MessageBus and a list of required permissions, and takes four
 * per-Activity lifecycle notifications.
 */
package ru.welvilio.utils.system;

import android.app.Activity;

import ru.welvilio.utils.messager.MessageBus;

public interface AppCore {
    MessageBus getMessageBus();
    void registerAnyScreenCreated(Activity activity);
    void registerAnyScreenDestroyed(Activity activity);
    void registerAnyScreenActivated(Activity activity);
    void registerAnyScreenPaused(Activity activity);
    String[] getRequiredPermissions();
}
