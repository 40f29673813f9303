/*
 * Asks the current panel's server to take a picture from the selected zone on a background thread.
 * On success it resets the shared picture page to 1 and passes the zone to the take-picture
 * complete callback. Without a current panel, or when the request fails, it reports failure.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.Picture;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.ZoneModel;

public class TakePicByZoneThread extends ParentAsyncThread {

    private ZoneModel zone;

    public TakePicByZoneThread(Context ctx, Observer observer, ZoneModel selectedZone) {
        super(ctx, observer);
        this.zone = selectedZone;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);

        boolean ret = false;
        if (UserSession.getInstance().getCurrentPanel() != null)
            ret = UserSession.getInstance().getCurrentPanel().takePicureFromServer(this.zone);

        if(ret)
            Picture.selectedPage = 1;

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result)
            setOnTakePictureComplete(this.zone);
        else
            setOnTakePictureFailed();


        super.onPostExecute(result);
    }


}
