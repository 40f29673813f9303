/*
 * Shows a Google map that either centres on a fixed point or lets the user pick a panel location
 * by panning under a marker, and sends the chosen coordinates to update the current panel. onStart
 * starts a background polling thread and, after a 500 ms delay, attaches a map child fragment
 * whose onMapReady wires the camera listener and sets the first position. Each camera move or
 * position change writes myLocate and raises isShowAddress, which the thread consumes to
 * reverse-geocode and push text into the popup. The shared flags isRunning and isShowAddress link
 * UI and thread; onStop, onDestroy and doBack clear isRunning. A successful update stores the
 * coordinates in preferences, and later comparisons read them back.
 */
package com.galvinix.gatewaymobile.fragments;

import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.UpdatePanelThread;
import com.galvinix.gatewaymobile.classes.PopWin;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallFromPopupWin;
import com.galvinix.gatewaymobile.interfaces.CallToMapInterface;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMap extends FragmentParent
		implements OnMapReadyCallback, CallFromPopupWin, CallToMapInterface {
	private final String TAG = "FragmentMap";

	private SupportMapFragment mMapFragment;
	private ImageView ivMarker;
	private Marker locationMarker;
	private MarkerOptions markerOption;

	private PopWin popupWin;
	/**
	 * Written on the UI thread through setMyLocate and read by the geocoding thread, hence
	 * volatile.
	 */
	private volatile LatLng myLocate;

	private LatLng mCenterLatLong;
	/**
	 * Last panel location saved in preferences, loaded by setPrevLocate or assigned after a
	 * successful update; null when none is stored.
	 */
	private LatLng prevLocate;

	private String title;
	private double lat;
	private double lng;
	/**
	 * True means read-only display of the constructor's lat and lng; false means the user is
	 * choosing a panel location.
	 */
	private boolean isGpsTrackerLocation;

	private GoogleMap mMap;
	private int currentApiVersion;
	private Criteria criteria;
	private LocationManager locationManager;
	private SearchAddressThread searchAddressThread;
	private volatile String address;
	/**
	 * Loop condition of SearchAddressThread; its constructor sets it true, while stop, destroy and
	 * back set it false so the loop ends.
	 */
	private boolean isRunning = false;
	/**
	 * Raised whenever the chosen point changes; the polling thread clears it and runs one lookup
	 * per raise.
	 */
	private boolean isShowAddress = false;

	public FragmentMap(String title, double lat, double lng,
					   boolean isGpsTrackerLocation) {
		this.title = title;
		this.lat = lat;
		this.lng = lng;
		this.isGpsTrackerLocation = isGpsTrackerLocation;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		if (popupWin != null) {
			popupWin.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (popupWin != null) {
			popupWin.dismiss();
		}
	}

	@Override
	public void openLeftMenuTrigger() {
		if (popupWin != null) {
			popupWin.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (isGpsTrackerLocation) {
			mListener.setGpsTrackerLocationMode(title);
		}


		if (!isGpsTrackerLocation) {
			// A thread from an earlier start is interrupted before a new one is made; the new
			// thread's constructor sets isRunning back to true.
			if (searchAddressThread != null && searchAddressThread.isAlive()) {
				searchAddressThread.interrupt();
			}
			try {
				searchAddressThread = new SearchAddressThread();
				searchAddressThread.start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			}
		}


		final FragmentMap thisFragment = this;
		// The map is attached only while mMap is unset; the isAdded check skips the work if the
		// fragment was detached during the 500 ms delay.
		if (mMap == null)
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAdded()) {
						Log.d(TAG, "run");
						mMapFragment = new SupportMapFragment();
						getChildFragmentManager().beginTransaction()
								.replace(R.id.googleMap, mMapFragment).commit();
						// The map arrives later through onMapReady on this fragment.
						mMapFragment.getMapAsync(thisFragment);
					}

				}
			}, 500);
	}

	/**
	 * Polls isShowAddress every 100 ms and posts the geocoded address to the popup on the UI
	 * thread.
	 */
	class SearchAddressThread extends Thread {
		public SearchAddressThread() {
			isRunning = true;
		}

		@Override
		public void run() {
			super.run();
			while (isRunning) {
				if (isShowAddress) {
					// Cleared before the lookup, so a point chosen while the geocoder runs gets a
					// lookup of its own.
					isShowAddress = false;
					final String showAddress = getAddressByLocation();
					Log.d("searchAddressThread", "showAddress");

					// The activity can be gone once the lookup returns, so the UI update is
					// skipped then.
					if (getMyActivity() != null) {
						getMyActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								popupWin.setTvAddressLocation(showAddress);

							}
						});
					}
				} else {
					SystemClock.sleep(100);

					Log.d("searchAddressThread", "run");
				}

			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		isRunning = false;
		if (popupWin != null) {
			popupWin.dismiss();
		}
	}

	@Override
	protected void getActionError() {
	}

	@Override
	public void refreshCurrentScreen() {
	}

	@Override
	public void doBack() {
		isRunning = false;
		if (popupWin != null) {
			popupWin.dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mListener != null) {
			mListener.toggleAvlPbState(true);
			if (isGpsTrackerLocation)
				mListener.setGpsTrackersMode();
			else
				mListener.setPanelLocationMode();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_map, container, false);

		FloatingActionButton fabRefresh = (FloatingActionButton) view
				.findViewById(R.id.fbRefresh);
		ivMarker = (ImageView) view.findViewById(R.id.ivMarker);

		if (isGpsTrackerLocation) {
			fabRefresh.setVisibility(View.INVISIBLE);
		} else {
			ivMarker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					openLocationPopup();
				}
			});

			fabRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					findMyLocation(true);
				}
			});

		}

		return view;
	}

	/**
	 * Raising the flag here makes every new position lead to a fresh address lookup.
	 */
	private void setMyLocate(LatLng myLocate) {
		this.myLocate = myLocate;
		isShowAddress = true;
	}

	@Override
	public void receiveCurrentLocation(String currentLocation) {
		if (mListener != null) {
			mListener.toggleAvlPbState(false);
		}
		if (currentLocation != null) {
			setCurrentLocation(currentLocation);
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		mMap.clear();

		// Fires on every camera move, but since the thread clears the flag before geocoding, many
		// moves during one lookup lead to only one more lookup.
		mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

			@Override
			public void onCameraMove() {
				// mCenterLatLong will give you the new center of the Map
				if (mMap != null) {
					mCenterLatLong = mMap.getCameraPosition().target;
					setMyLocate(mCenterLatLong);
				}
			}
		});

		if (!isGpsTrackerLocation) {
			// The initial location is shown first, then replaced by the panel's stored coordinates
			// when both are present, or else by a new location search.
			showLocation(initFindLocation());
			openLocationPopup();

			if (UserSession.getInstance().getCurrentPanel() != null
					&& UserSession.getInstance().getCurrentPanel().getLatitude() != null
					&& UserSession.getInstance().getCurrentPanel()
					.getLongitude() != null) {
				Log.d("searchAddressThread", "show location of this panel");
				showLocation(UserSession.getInstance().getCurrentPanel()
								.getLatitude(),
						UserSession.getInstance().getCurrentPanel()
								.getLongitude());
			} else
				findMyLocation(true);

		} else {
			showLocation(lat, lng);
		}
	}

	private void setCurrentLocation(final String currentLocation) {
		// The string "-1" means no location and is ignored.
		if (!currentLocation.equals("-1")) {

			try {

				JSONObject response = new JSONObject(currentLocation);
				// Either key style is accepted: for {"mLatitudeDegrees":1.5,"mLongitude":2.0} the
				// code reads mLatitudeDegrees and mLongitude.
				String latitudeField = response.has("mLatitude") ? "mLatitude" : "mLatitudeDegrees";
				String longitudeField = response.has("mLongitude") ? "mLongitude" : "mLongitudeDegrees";
				// If either coordinate key is missing, the map is left unchanged.
				if (response.has(latitudeField) && response.has(longitudeField))
					showLocation(response.getDouble(latitudeField),
							response.getDouble(longitudeField));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void showLocation(Location location) {
		if (mListener != null) {
			mListener.toggleAvlPbState(false);
		}
		// A null location falls back to fixed coordinates so myLocate is never null after this
		// call.
		if (location != null)
			setMyLocate(new LatLng(location.getLatitude(), location
					.getLongitude()));
		else
			setMyLocate(new LatLng(-34, 151));
		if (mMap != null)
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocate, 15));

		isShowAddress = true;

	}

	@Override
	public void showLocation(final double lat, final double lng) {
		if (mListener != null) {
			mListener.toggleAvlPbState(false);
		}
		setMyLocate(new LatLng(lat, lng));
		if (mMap != null)
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocate, 15));

		isShowAddress = true;

	}

	private String getAddressByLocation() {
		// Returns "" when detached, so the popup then shows an empty address.
		if (getMyActivity() == null) {
			return "";
		}
		Geocoder geocoder;

		String result = "";

		List<Address> addresses = null;

		geocoder = new Geocoder(getMyActivity(), Locale.getDefault());
		try {
			// Asks for one result at most; an IOException leaves addresses null and the method
			// returns "".
			addresses = geocoder.getFromLocation(myLocate.latitude,
					myLocate.longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("Addresses", "-->" + addresses);
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);

			StringBuilder sb = new StringBuilder("");

			String street = address.getThoroughfare();
			// Parts that are null or the literal text "null" are skipped; with no street, city
			// "Paris" and country "France" the result is " Paris France", with a leading space.
			if (street != null && !street.equals("null"))
				sb.append(street);

			String city = address.getLocality();
			if (city != null && !city.equals("null")) {
				sb.append(" ");
				sb.append(city);
			}

			String country = address.getCountryName();
			if (country != null && !country.equals("null")) {
				sb.append(" ");
				sb.append(country);
			}

			result = sb.toString();

			Log.e("Addresses", "result:" + result);
		}
		return result;
	}

	private void openLocationPopup() {
		if (getMyActivity() == null) {
			return;
		}
		// Sized from the screen: on a 1080×1920 display it is 1080*6/7 = 925 wide and 1920/3 = 640
		// high, anchored on the marker image.
		popupWin = new PopWin(
				getMyActivity(),
				this,
				R.layout.popup_location_manage,
				ivMarker,
				GlobalMethods.getScreenWidth(getMyActivity()) * 6 / 7,
				GlobalMethods.getScreenHeight(getMyActivity()) / 3, 0, 0);

		// Stored coordinates must be loaded before the comparison that follows.
		setPrevLocate();

		// When the map already sits on the stored location the label reads as the user's location,
		// though the flag raised next lets the polling thread replace it with the geocoded
		// address.
		if (isPanelLocationUpdated())
			popupWin.setTvAddressLocation(getString(R.string.your_location));

		isShowAddress = true;
	}

	@Override
	public void onUpdatePanelComplete() {
		if (getMyActivity() == null) {
			return;
		}
		if (mListener != null) {
			mListener.toggleAvlPbState(false);
		}

		// These preference strings are what setPrevLocate parses on the next check, so a repeat
		// update at the same point is caught.
		prevLocate = myLocate;
		GlobalMethods.setStringInPreference("PANEL_LOCATION_LAT",
				String.valueOf(prevLocate.latitude));
		GlobalMethods.setStringInPreference("PANEL_LOCATION_LON",
				String.valueOf(prevLocate.longitude));

		GlobalMethods.showShortTost(getMyActivity(), R.string.success);

		// The screen closes only after a successful update; a failure keeps it open with an error
		// toast.
		removeFragment(this);
	}

	@Override
	public void onUpdatePanelFailed() {
		if (getMyActivity() == null) {
			return;
		}
		if (mListener != null) {
			mListener.toggleAvlPbState(false);
		}
		GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
	}

	@Override
	public void setPanelAddress() {
		if (mListener != null)
			mListener.setAddress();
	}

	public void setLocate(LatLng latLng) {
		if (latLng == null) {
			return;
		}
		setMyLocate(latLng);
		if (mMap != null)
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocate, 15));
	}

	/**
	 * Both keys must be present; otherwise prevLocate becomes null, which isPanelLocationUpdated
	 * treats as never stored.
	 */
	private void setPrevLocate() {
		String strPrevLocateLat = GlobalMethods.getStringInPreference(
				"PANEL_LOCATION_LAT", null);
		String strPrevLocateLon = GlobalMethods.getStringInPreference(
				"PANEL_LOCATION_LON", null);

		if (strPrevLocateLat != null && strPrevLocateLon != null)
			prevLocate = new LatLng(Double.parseDouble(strPrevLocateLat),
					Double.parseDouble(strPrevLocateLon));
		else
			prevLocate = null;
	}

	/**
	 * Uses exact double equality against either the current point or the camera centre, so even
	 * the smallest pan counts as a new location.
	 */
	private boolean isPanelLocationUpdated() {
		if (prevLocate == null)
			return false;

		if (myLocate != null
				&& (prevLocate.latitude == myLocate.latitude && prevLocate.longitude == myLocate.longitude)) {
			return true;
		}

		if (mCenterLatLong != null
				&& (prevLocate.latitude == mCenterLatLong.latitude && prevLocate.longitude == mCenterLatLong.longitude)) {
			return true;
		}

		return false;
	}

	@Override
	public void updatePanel() {
		if (getMyActivity() == null) {
			return;
		}
		setPrevLocate();
		// An unchanged location sends no request: the screen just reports it and closes.
		if (isPanelLocationUpdated()) {
			popupWin.setTvAddressLocation(getString(R.string.your_location));
			GlobalMethods.showLongTost(getMyActivity(),
					R.string.panel_location_updated);
			removeFragment(this);
			return;
		}

		if (mListener != null) {
			mListener.toggleAvlPbState(true);
		}
		// The request runs on a thread pool and reports back through onUpdatePanelComplete or
		// onUpdatePanelFailed, which hide the progress indicator.
		if (UserSession.getInstance().getCurrentPanel() != null)
			new UpdatePanelThread(getMyActivity(), this, UserSession
					.getInstance().getUserCode(), UserSession.getInstance()
					.getCurrentPanel().getRemote_access_password(),
					myLocate.latitude, myLocate.longitude)
					.executeOnThreadPool();
	}

}
