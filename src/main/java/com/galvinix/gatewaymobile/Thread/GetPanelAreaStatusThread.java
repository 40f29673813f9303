/*
 * Refreshes the current panel's areas, zones and troubles in the background, then notifies the
 * observer with either the whole area list or the single area id it was built with.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.util.Log;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class GetPanelAreaStatusThread extends ParentAsyncThread {

	protected final String TAG = "GetPanelAreaStatus";
	/**
	 * -1 means no specific area, and the observer then receives all areas.
	 */
	private int areaId = -1;

	public GetPanelAreaStatusThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}

	public GetPanelAreaStatusThread(Context myContext, Observer ob, int areaId) {
		super(myContext, ob);
		this.areaId = areaId;
	}

	@Override
	protected void onPostExecute(Boolean res) {
		if (res) {

			if (UserSession.getInstance().getCurrentPanel() != null) {

				if (areaId == -1) {
					setOnGetStatusComplete(UserSession.getInstance()
							.getCurrentPanel().getAreas());
				} else {
					setOnGetStatusComplete(areaId);
				}
			}
		} else {
			Log.d(TAG, "GetPanelAreaStatus failure");
			setOnGetStatusFailed();
		}

		super.onPostExecute(res);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		super.doInBackground(params);

		Boolean res = false;
		PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();

		if (currentPanel != null) {

			Log.d(TAG, "panel " + currentPanel.getName());

			// Zone status is fetched only when area status succeeded, because && short-circuits.
			res = currentPanel.GetAreasStatusServer()
					&& currentPanel.GetZoneStatusServer();

			// This pruning runs even after a failed fetch, so the panel's area list can change
			// before a failure is reported.
			currentPanel.removeAreaWithoutZones();

			res = res && currentPanel.GetTroublesServer();

		}

		return res;
	}

}
