/*
 * Geocodes a free-text address with the platform Geocoder in the background, then either hands the
 * first match's latitude and longitude to the map callback or shows an error toast. The context is
 * held weakly, and both doInBackground and onPostExecute stop quietly once it has been collected.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToMapInterface;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class GetLocationByAddressThread extends AsyncTask<String, String, Boolean> {

	private WeakReference<Context> context;
	private CallToMapInterface callToMapInterface;
	private String myAddress;
	private double myLat, myLng;

	public GetLocationByAddressThread(String address, Context ctx,
			CallToMapInterface sender) {
		super();
		myAddress = address;
		context = new WeakReference<Context>(ctx);
		this.callToMapInterface = sender;
	}

	public void executeOnThreadPool() {
		try {
			// Runs on the shared thread pool rather than the serial default executor, so this
			// lookup need not wait behind other tasks; any launch error, such as a second execute,
			// is only printed.
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		List<Address> addresses = null;
		Context ctx = context.get();
		if (ctx == null)
			return false;
		Geocoder geo = new Geocoder(ctx);

		try {
			// Asks for at most one result; an IOException leaves addresses null, so the lookup
			// counts as failed.
			addresses = geo.getFromLocationName(myAddress, 1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (addresses != null && addresses.size() > 0) {
			myLat = addresses.get(0).getLatitude();
			myLng = addresses.get(0).getLongitude();

			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean res) {
		super.onPostExecute(res);

		if (context.get() == null)
			return;

		if (res == true) {
			callToMapInterface.showLocation(myLat, myLng);
		} else {
			GlobalMethods.showShortTost(context.get(), R.string.action_error);
		}
	}

}
