/*
 * Loads a zone's current measurement in the background and then, if that succeeded, its previous
 * measurement, and tells the observer which outcome happened.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.util.Log;

import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.ZoneMeasureModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

public class GetMeasurementThread extends ParentAsyncThread {

	private ZoneModel zone;

	public GetMeasurementThread(Context myContext, Observer ob) {
		super(myContext, ob);
	}

	public GetMeasurementThread(Context myContext, Observer ob, ZoneModel zon) {
		super(myContext, ob);
		zone = zon;
	}

	@Override
	protected void onPostExecute(Boolean res) {
		if (res)
			setOnGetGetMeasureComplete();
		else
			setOnGetMeasureFailed();

		super.onPostExecute(res);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Log.d("activateOutput", "GetOutputStatusThread");
		super.doInBackground(params);
		// The zone is cast to ZoneMeasureModel, so it has to come from the three-argument
		// constructor; the previous-value fetch runs only after a successful current fetch, and
		// its own result is ignored.
		if (((ZoneMeasureModel) zone).GetMeasurement()) {
			((ZoneMeasureModel) zone).GetMeasurementPrev();
			return true;
		} else {
			return false;
		}
	}

}
