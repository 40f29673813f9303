/*
 * Loads one page of the current panel's event history in the background and reports the outcome to
 * the observer, passing back the add flag it was given.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class LoadEventsThread extends ParentAsyncThread {
   
	/**
	 * The page number and the add flag go unchanged to getAllEventsServer, and the flag is
	 * repeated in the completion callback.
	 */
	private int myPage;
	private boolean isEventsAdded;
	
    public LoadEventsThread(Context myContext, Observer ob,int page,boolean isEventsAdd) {
		super(myContext,ob);
		this.myPage = page;
		this.isEventsAdded = isEventsAdd;
	}
 
    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
   
        return (UserSession.getInstance().getCurrentPanel() != null) && UserSession.getInstance().getCurrentPanel().getAllEventsServer(myPage,isEventsAdded);
    }
    
    @Override
    protected void onPostExecute(Boolean res) {
    	if (res) 
    		setOnLoadEventsComplete(isEventsAdded);
    	else
    		setOnLoadEventsFailed();
        super.onPostExecute(res);
    }
}
