/*
 * Gathers the current panel's Ethernet, Wi-Fi, GSM, radio and connection-type information in the
 * background, then tells the observer the diagnostics are loaded.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class LoadDiagnosticInfoThread extends ParentAsyncThread {

	public LoadDiagnosticInfoThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		super.doInBackground(params);

		PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();

		if (currentPanel != null) {
			currentPanel.GetEthernetInfo();

			currentPanel.GetWifiInfo();

			currentPanel.GetGsmInfo();

			currentPanel.GetRadioInfo();

			currentPanel.GetConnectedUsing();
		}

		// None of the fetch results is checked, so the completion callback fires even with no
		// panel or after a failed fetch.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean res) {

		setOnLoadDiagnosticComplete();

		super.onPostExecute(res);
	}
}
