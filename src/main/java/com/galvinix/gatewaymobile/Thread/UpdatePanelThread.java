/*
 * Pushes the current panel's settings, with a user code, remote password and optional coordinates,
 * to the server in the background and reports success or failure to the observer. The server calls
 * from all instances are serialized on one lock.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class UpdatePanelThread  extends ParentAsyncThread {
	public static final String TAG = "UpdatePanelThread";
	
	private String userCode;
	private String remotePassword;
	/**
	 * Stays -1 when the short constructor is used, and is sent as is.
	 */
	private double latitude = -1;
	private double longitude = -1;

	public UpdatePanelThread(Context context, Observer observer,String userCode, String remotePassword) {
		super(context, observer);
		this.userCode = userCode;
		this.remotePassword = remotePassword;
	}
	
	public UpdatePanelThread(Context context, Observer observer,String userCode, String remotePassword, double latitude, double longitude) {
		super(context, observer);
		this.userCode = userCode;
		this.remotePassword = remotePassword;
		this.latitude= latitude;
		this.longitude= longitude;
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A null result skips both callbacks and avoids unboxing a null Boolean below.
		if(result == null) {
			super.onPostExecute(result);
			return;
		}
		
		if(result)
			setOnUpdatePanelComplete();						
		else setOnUpdatePanelFailed();
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		Boolean result;
		PanelModel panel = UserSession.getInstance().getCurrentPanel();
		if(panel != null) {
			// Locks on the shared string constant, so two instances never run updatePanelServer at
			// the same time.
			synchronized (TAG) {
				result = panel.updatePanelServer(userCode, remotePassword, latitude, longitude);
				return result;
			}
		}
		return false;
	}

}
