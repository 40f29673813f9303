package com.galvinix.gatewaymobile.ShortcutBadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Puts a count on the app's launcher icon through the badge broadcast that launchers listen for.
 */
public class ShortcutBadger {

    private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    private static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    private static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    /**
     * A count of 0 or less clears the badge. Throws when the app has no launcher activity or the
     * broadcast can't be sent.
     */
    public static void setBadge(Context context, int badgeCount) throws ShortcutBadgeException {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            throw new ShortcutBadgeException("No launcher activity for " + context.getPackageName());
        }
        ComponentName component = launchIntent.getComponent();
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, Math.max(badgeCount, 0));
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, component.getPackageName());
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, component.getClassName());
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            throw new ShortcutBadgeException("Unable to send the badge broadcast: " + e.getMessage());
        }
    }
}
