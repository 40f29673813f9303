/*
 * Sends a requested area state change to the server on a background thread and reports the result
 * on the UI thread. For requests other than disarm and FORCE_DISARM, doInBackground first reloads
 * area status. If the area is not ready for arm or stay, refreshReadyArmOrStay switches the
 * request to its forced form, and publishProgress passes the area to the listener's checkBypass.
 * The task then ends with false. Otherwise updateAreaInServer runs, and onPostExecute either
 * redraws the area or reverts it locally and broadcasts an error intent.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.models.AreaModel;

import java.lang.ref.WeakReference;

public class UpdateAreaStateThread extends AsyncTask<String, Integer, Boolean> {
	private CallToMainInterface mListener;
	private AreaModel area;
	private WeakReference<Context> context;
	private String userCode = null;
	private String errorMsg = "";

	/**
	 * The context must implement CallToMainInterface or the cast throws ClassCastException; it is
	 * also kept only as a weak reference.
	 */
	public UpdateAreaStateThread(AreaModel area, Context context) {
		super();
		this.mListener = (CallToMainInterface) context;
		this.area = area;
		this.context = new WeakReference<Context>(context);
	}
	

	public UpdateAreaStateThread(AreaModel area,
			CallToMainInterface callToMainInterface, Context context) {
		super();
		this.mListener = callToMainInterface;
		this.area = area;
		this.context = new WeakReference<Context>(context);

	}
	public UpdateAreaStateThread(AreaModel area,
			CallToMainInterface callToMainInterface, Context context, String userCode) {
		super();
		this.mListener = callToMainInterface;
		this.area = area;
		this.context = new WeakReference<Context>(context);
		this.userCode = userCode;

	}
	
	
	
	/**
	 * Runs on the shared thread pool instead of the default serial executor; any throwable, such
	 * as executing the same task twice, is only printed.
	 */
	public void executeOnThreadPool(){
    	try {
			this.executeOnExecutor(THREAD_POOL_EXECUTOR, new String[0]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

	@Override
	protected void onPostExecute(Boolean res) {
		super.onPostExecute(res);
		if(area==null) return;
		if(!res){
			// After a bypass rewrite the request reads FORCE or forcestay, so the force-arm popup
			// is closed only when a plain arm or stay failed.
			if("arm".equals(area.getTryProcessType()) || "stay".equals(area.getTryProcessType())){
				mListener.closeForceArmPopup();
			}
			mListener.updateAreaWithoutServer(area.getId());
			
			Intent intent = new Intent(GatewayMobile.currentPackage+".error.msg");
			if(errorMsg!=null && !errorMsg.equals("")) {
				Bundle bundle = new Bundle();
				bundle.putString("errorMsg", errorMsg);
				intent.putExtras(bundle);
			}
			if(context != null && context.get() != null)
				context.get().sendBroadcast(intent);
			
		}else{
			area.updateAreaUI(mListener);
		}

	}

	@Override
	protected Boolean doInBackground(String... params) {
		if(area==null) return false;
		String[] error = new String[2];
		// Refresh the area status first; if the area is not ready, ask the user about bypassing
		if (UserSession.getInstance().getCurrentPanel() != null && area.getTryProcessType() != null &&
				!area.getTryProcessType().equals("FORCE_DISARM") && !area.getTryProcessType().equals("disarm")) {
			UserSession.getInstance().getCurrentPanel().GetAreasStatusServer();
			if (refreshReadyArmOrStay()) {
				publishProgress();
				return false; // it will cause error popup and thats ok
			}
		}

		AreaModel.isTimerInProcesses=true;
		// context.get() may already be null here; on failure only error[0] is read.
		boolean result = area.updateAreaInServer(context.get(), userCode, error);
		if(!result) errorMsg = error[0];
		else{
			if (UserSession.getInstance().getCurrentPanel() != null) {
				UserSession.getInstance().getCurrentPanel().refreshAreasStateServer();
				// The committed process type changes only when the server accepted the request and
				// a current panel exists.
				area.setProcessType(area.getTryProcessType());
			}
		}
		return result;	

	}

	/**
	 * Returns true only after rewriting the request; for example, arm with isReady_to_arm false
	 * becomes FORCE with bypass checking on, while a ready area or any other type is left
	 * unchanged.
	 */
	private boolean refreshReadyArmOrStay() {
		if (area.getTryProcessType().equals("arm")) {
			if (!area.isReady_to_arm()) {
				area.setTryProcessType("FORCE");
				area.setIsCheckBypassProcess(true);
				return true;
			}
		} else if (area.getTryProcessType().equals("stay")) {
			if (!area.isReady_to_stay()) {
				area.setTryProcessType("forcestay");
				area.setIsCheckBypassProcess(true);
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		try {
			if (mListener != null)
				mListener.checkBypass(area);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
