/*
 * Loads pictures for one zone of the current panel in the background, passing the zone and an
 * add-to-current flag to the panel, and returns the zone id and that flag to the observer on
 * success.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.ZoneModel;

public class LoadPicturesByZoneThread extends ParentAsyncThread {
	
    private boolean isAddToCurrentPic;
    private ZoneModel zone;
    
    public LoadPicturesByZoneThread(Context myContext, Observer ob,ZoneModel zone,boolean isAddToCurrentPic) {
		super(myContext,ob);
		this.zone = zone;
		this.isAddToCurrentPic = isAddToCurrentPic;
	}
 
    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
   
        return (UserSession.getInstance().getCurrentPanel() != null) && UserSession.getInstance().getCurrentPanel().getAllPicturesByZoneFromServer(zone,isAddToCurrentPic);
    }
    
    @Override
    protected void onPostExecute(Boolean res) {
    	// zone.getId() is read here, so the success path needs a non-null zone from the
    	// constructor.
    	if (res)
    		setOnLoadPicturesComplete(zone.getId(),isAddToCurrentPic);
    	else
    		setOnLoadPicturesFailed();
        super.onPostExecute(res);
    }
}
