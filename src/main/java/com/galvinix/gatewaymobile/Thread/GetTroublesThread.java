/*
 * Fetches the current panel's troubles on a ParentThread and routes the outcome by how the thread
 * was built. A "FORCE" process type moves on to the next queued process; the troubles-process flag
 * asks the main listener to refresh troubles; otherwise the panic alarm flag is set before areas
 * are loaded, either through the listener or through a broadcast. Nothing happens after the
 * context has been collected.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.content.Intent;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.models.AreaModel;

import java.util.Queue;

public class GetTroublesThread extends ParentThread {

	private CallToMainInterface mListener = null;
	/**
	 * Set only by the boolean constructor, which also casts the context to the listener, so that
	 * context must implement CallToMainInterface.
	 */
	private boolean isTroublesProc = false;

	private String processType = "";

	public GetTroublesThread(Context ctx, UserSession usesr,
			Queue<Object> queueProcess, CallToMainInterface listener) {
		super(ctx, usesr, queueProcess);
		mListener = listener;
	}

	public GetTroublesThread(Context ctx, UserSession usesr,
			Queue<Object> queueProcess, String processType) {
		super(ctx, usesr, queueProcess);
		this.processType = processType;
	}

	public GetTroublesThread(Context ctx, UserSession usesr,
			Queue<Object> queueProcess, boolean isTroublesProc) {
		super(ctx, usesr, queueProcess);
		mListener = (CallToMainInterface) ctx;
		this.isTroublesProc = isTroublesProc;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean boolResult = false;

		if (myUserSession.getCurrentPanel() != null)
			boolResult = myUserSession.getCurrentPanel().GetTroublesServer();

		return boolResult;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (context == null || context.get() == null) {
			return;
		}

		// FORCE advances the queue whether or not the fetch worked.
		if (this.processType.equals("FORCE")) {
			GoToNextProcess();
		} else if (result) {
			if (!isTroublesProc) {
				if (mListener != null) {

					if (myUserSession.getCurrentPanel() == null)
						return;

					// isPanic maps to 1 and its absence to 2; the broadcast branch below sets only
					// 1 and otherwise leaves the flag unchanged.
					if (myUserSession.getCurrentPanel().isPanic())
						AreaModel.setPanicAlarm(1);
					else
						AreaModel.setPanicAlarm(2);

					mListener.loadAreas(myUserSession.getCurrentPanel());
				} else {

					if (myUserSession.getCurrentPanel() != null) {
						if (myUserSession.getCurrentPanel().isPanic())
							AreaModel.setPanicAlarm(1);
					}
					// With no listener, areas are announced by a package-scoped broadcast action
					// instead of a direct call.
					Intent i = new Intent(GatewayMobile.currentPackage
							+ ".fill.area.status.complete");

					if (context != null && context.get() != null)
						context.get().sendBroadcast(i);
				}
			} else if (mListener != null) {
				mListener.updateTroubles();
			}
		} else if (mListener != null) {
			mListener.loadTroublesFailed();
		}
	}
}
