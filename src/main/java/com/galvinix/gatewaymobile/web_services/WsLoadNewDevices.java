/*
 * Fetches the current panel's wizard status and, on success, has the panel build its new-devices
 * list from the response before observers are told the load completed. getNewDevices sends the GET
 * only when a user, an auth header and a panel are all present. Otherwise it reports failure at
 * once. In every callback a null context ends the call by unregistering the observer without
 * notifying it, because no Activity is available to run on. A failed response can show the
 * remote-password dialog and resend.
 */
package com.galvinix.gatewaymobile.web_services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserAccount;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Singleton that reads the wizard status of the current panel. The URL is rebuilt for the current
 * panel on each request.
 */
public class WsLoadNewDevices extends WsParent {
	private final String TAG = "WsLoadNewDevices";

	private static WsLoadNewDevices instance = null;
	private String uniqueUrl = "";

	/**
	 * If no panel is selected at creation, uniqueUrl stays empty until getNewDevices rebuilds it.
	 */
	private WsLoadNewDevices() {
		if ( UserSession.getInstance().getCurrentPanel() != null ) {
			uniqueUrl = URL + "/wizard/" + UserSession.getInstance().getCurrentPanel().getId() + "/status/";
		}
	}

	public static WsLoadNewDevices getInstance() {
		if (instance == null) {
			instance = new WsLoadNewDevices();
		}
		return instance;
	}

	public void getNewDevices(final Context context, Observer observer) throws IOException {

		register(observer);

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		UserAccount userAccount = UserSession.getInstance().getCurrentUser();

		// Without a user, auth header or panel nothing is sent, and the observer is told the load
		// failed.
		if (userAccount != null && userAccount.getHeader() != null
				&& UserSession.getInstance().getCurrentPanel() != null) {

			uniqueUrl = URL + "/wizard/" + UserSession.getInstance().getCurrentPanel().getId() + "/status/";
			Request.Builder builder = new Request.Builder();
			setUserCodeRemotePass(builder);
			Request request = builder
					.url(uniqueUrl)
					.header("Authorization", userAccount.getHeader())
					.addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
					.get()
					.build();

			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.d("WSRESPONSE", "Got error response in " + TAG + ": " + e.getMessage());
					e.printStackTrace();

					// With no context there is no UI thread to post to, so the observer is dropped
					// without hearing of the failure.
					if (context == null) {
						unregister(observer);
						return;
					}

					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							setLoadNewDeviceFailed();
							unregister(observer);
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					int responseCode = response.code();
					final String resStr = response.body().string();
					response.body().close();

					if (context == null) {
						unregister(observer);
						return;
					}

					if (responseCode == 200 || responseCode == 201) {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								// The panel is checked again on the UI thread, because it may have
								// been cleared while the request was in flight.
								if (UserSession.getInstance().getCurrentPanel() != null) {
									// The list is rebuilt from resStr before
									// setLoadNewDeviceComplete, so observers reading the panel see
									// the new data.
									UserSession.getInstance().getCurrentPanel().createNewDevicesList(resStr);
									setLoadNewDeviceComplete();
								} else {
									setLoadNewDeviceFailed();
								}
								unregister(observer);
							}
						});

					} else {
						// The panel is null-checked before its mode is read, since the session may
						// no longer hold one.
						if ( !sendError(responseCode, context, resStr)
								&& UserSession.getInstance().getCurrentPanel() != null
								&& UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1 ) {
							showWaitForUserPassDialog(context);
							// The panel is re-checked here, since it can be cleared while the
							// dialog is shown.
							if ( UserSession.getInstance().getCurrentPanel() != null  &&
									UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2  ) {
								// The repeat call re-registers the observer and rebuilds the
								// status URL for whatever panel is current then.
								getNewDevices( context, observer );
							}
						} else {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									setLoadNewDeviceFailed();
									unregister(observer);
								}
							});
						}
					}
				}
			});
		} else {
			// This path runs synchronously on the caller's thread, so observers are notified
			// before getNewDevices returns.
			setLoadNewDeviceFailed();
			unregister(observer);
		}
	}
}
