/*
 * Saves a user's changes to the panel, then reloads the panel's user list in the background. On
 * success it shows a short toast and fires the users-loaded callback; on failure it fires the
 * failure callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.UserModel;

public class UpdateUserOfPanelThread extends ParentAsyncThread {
	private UserModel user;
	private String userCode;
	

	public UpdateUserOfPanelThread(Context context, Observer observer, UserModel user, String userCode) {
		super(context, observer);
		this.user = user;
		this.userCode = userCode;
	}

	@Override
	protected void onPostExecute(Boolean result) {		
		if(result){
			// The toast is skipped if the weakly held context is gone, but the callback still
			// fires.
			if(context != null && context.get()!=null)
				GlobalMethods.showShortTost(context.get(),R.string.success);
			setOnGetUsersOfPanelComplete();
			
		} else{
			setGetOnUsersOfPanelFailed();
		}
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		super.doInBackground(arg0);
		
		// The user list is reloaded only after the update succeeds; true requires both the update
		// and the reload to succeed.
		if(user != null && user.updateUserToPanelServer(userCode))
			return UserSession.getInstance().getCurrentPanel()!=null && UserSession.getInstance().getCurrentPanel().getUsersOfPanelServer() ;
		
		return false;
	}
	
	

}
