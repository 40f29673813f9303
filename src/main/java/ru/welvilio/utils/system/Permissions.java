/*
 * Checks and requests runtime permissions. isPermissionsGranted stops at the first denied
 * permission, and getMissedPermissions collects every denied one. requestPermissions asks only for
 * the missing ones on API 23 and up, and opens this app's system settings screen on older
 * versions.
 */
package ru.welvilio.utils.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
    /**
     * Returns true for an empty array, since the loop never runs.
     */
    public static boolean isPermissionsGranted(String[] permissions, Context context ) {
        boolean ret = true;
        for( String permission : permissions ) {
            ret = context.checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
            if ( !ret ) {
                break;
            }
        }
        return ret;
    }

    public static List<String> getMissedPermissions(String[] need, Context context ) {
        List<String> ret = new ArrayList<>();
        for( String perm : need ) {
            if ( ! ( context.checkCallingOrSelfPermission( perm ) == PackageManager.PERMISSION_GRANTED ) ) {
                ret.add( perm );
            }
        }
        return ret;
    }

    public static void directRequestPermissions(Activity act, String[] need ) {
        List<String> permsToGrant = getMissedPermissions( need, act );
        // Uses request code 0. If nothing is missing, an empty array is passed.
        act.requestPermissions( permsToGrant.toArray( new String[ permsToGrant.size() ] ), 0 );
    }

    public static void requestPermissions(Activity act, String[] need) {
        // Activity.requestPermissions exists only from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            directRequestPermissions(act, need);
        } else {
            // Below M there is no runtime prompt, so the app details settings screen opens in a
            // new task that stays out of history and recents.
            Intent intent = new Intent();
            intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            intent.setData( Uri.parse( "package:" + act.getPackageName() ) );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
            intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
            act.startActivity(intent);
        }
    }
}
