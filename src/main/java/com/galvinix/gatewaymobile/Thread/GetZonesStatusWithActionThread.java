/*
 * Refreshes the current panel's zones on a ParentThread and, if that worked, its troubles, then
 * calls back into the context when it implements CallToMainInterface. A "FORCE" or "forcestay"
 * process type opens the force-arm UI for the stored area along with the success flag; any other
 * type asks for a zone update or reports that it failed.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.Queue;

public class GetZonesStatusWithActionThread extends ParentThread {

	private CallToMainInterface areasToMainListener = null;

	private String processType = "";
	/**
	 * Stays -1 unless a constructor sets it, and is passed unchanged to openForceArmUI.
	 */
	private int areaId = -1;

	public GetZonesStatusWithActionThread(Context ctx, UserSession us,
			Queue<Object> userStartQueue) {
		super(ctx, us, userStartQueue);
	}

	public GetZonesStatusWithActionThread(Context ctx, UserSession us,
			Queue<Object> userStartQueue, String processType, int areaId) {
		super(ctx, us, userStartQueue);
		this.processType = processType;
		this.areaId = areaId;
	}

	/**
	 * Takes the area id and process type from the area, and passes null for both session and
	 * queue.
	 */
	public GetZonesStatusWithActionThread(Context ctx, AreaModel a) {
		super(ctx, null, null);
		areaId = a.getId();
		processType = a.getTryProcessType();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		super.doInBackground(params);

		Boolean res = false;
		PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
		if (currentPanel != null) {
			res = currentPanel.GetZoneStatusServer();

			if (res) {
				// Troubles are fetched only after zone status succeeds, and their result becomes
				// the overall result.
				res = currentPanel.GetTroublesServer();
			}
		}

		return res;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (context != null && context.get() != null
				&& context.get() instanceof CallToMainInterface)
			areasToMainListener = (CallToMainInterface) context.get();

		if (areasToMainListener == null) {
			return;
		}

		if (this.processType.equals("FORCE")
				|| this.processType.equals("forcestay")) {
			if (result)
				areasToMainListener.openForceArmUI(areaId, processType, true);
			else
				areasToMainListener.openForceArmUI(areaId, processType, false);// Zones
																				// failed
		} else {

			if (result && areasToMainListener != null)
				areasToMainListener.updateZones();
			else if (areasToMainListener != null)
				areasToMainListener.updateZonesFailed();
		}
	}
}
