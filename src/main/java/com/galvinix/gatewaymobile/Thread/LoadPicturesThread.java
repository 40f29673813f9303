/*
 * Loads all pictures of the current panel in the background, passing an add-to-current flag
 * through to the panel and repeating it in the success callback to the observer.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class LoadPicturesThread extends ParentAsyncThread {
   
	private boolean isAddToCurrentPic;
	
    public LoadPicturesThread(Context myContext, Observer ob,boolean isAddToCurrentPictures) {
		super(myContext,ob);
		this.isAddToCurrentPic = isAddToCurrentPictures;
	}
 
    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
   
        // With no current panel, no fetch is made and the failure callback fires.
        return (UserSession.getInstance().getCurrentPanel() != null) && UserSession.getInstance().getCurrentPanel().getAllPicturesFromServer(isAddToCurrentPic);
    }
    
    @Override
    protected void onPostExecute(Boolean res) {
    	if (res)
    		setOnLoadPicturesComplete(isAddToCurrentPic);
    	else
    		setOnLoadPicturesFailed();
        super.onPostExecute(res);
    }
}
