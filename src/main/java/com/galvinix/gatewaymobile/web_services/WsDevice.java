/*
 * Sends device requests for the session's current panel: a JSON POST that adds a device and a GET
 * that lists devices, both to that panel's wizard devices URL. Each call registers the observer,
 * checks that a panel is selected, rebuilds the URL and then enqueues an OkHttp request carrying
 * the user's Authorization header, the app language and whatever setUserCodeRemotePass adds.
 * Success is delivered on the Activity's UI thread and failure through the main looper, and each
 * of these notifies and then unregisters the observer. A failed response can instead show the
 * remote-password dialog and resend the same request. One shared instance holds the URL, and every
 * call overwrites it.
 */
package com.galvinix.gatewaymobile.web_services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import okhttp3.RequestBody;
import okhttp3.Response;

public class WsDevice extends WsParent {
	private final String TAG = "WsAddDevice";

	private static WsDevice instance = null;

	/**
	 * Empty until a panel is present. It is written again by every addDevice and getDevices call,
	 * so it always names the panel of the latest request.
	 */
	private String uniqueUrl = "";

	/**
	 * With no panel selected at creation the URL stays empty, which is harmless because both
	 * request methods rebuild it first.
	 */
	private WsDevice() {
		if ( UserSession.getInstance().getCurrentPanel() != null ) {
			constructUrl();
		}
	}

	public static WsDevice getInstance() {
		if (instance == null) {
			instance = new WsDevice();
		}
		return instance;
	}

	private void constructUrl() {
		// With panel id 42 this gives URL + "/wizard/42/devices/". Each request rebuilds the URL,
		// so it follows the currently selected panel.
		uniqueUrl = URL + "/wizard/" + UserSession.getInstance().getCurrentPanel().getId() + "/devices/";
	}

	public void addDevice(String json, Context context, Observer observer) {
		// The observer is registered before the panel check, so callFailed can notify it and then
		// unregister it even when no request is sent.
		register(observer);

		if ( UserSession.getInstance().getCurrentPanel() == null ) {
			callFailed( new Exception("No Associated panel"), observer );
			return;
		} else {
			constructUrl();
		}

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		UserAccount userAccount = UserSession.getInstance().getCurrentUser();
		RequestBody body = RequestBody.create(JSON, json);
		Request.Builder builder = new Request.Builder();
		setUserCodeRemotePass(builder);
		Request request = builder
				.url(uniqueUrl)
				.header("Authorization", userAccount.getHeader())
				.addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
				.post(body)
				.build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callFailed( e, observer );
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				int responseCode = response.code();
				// The body is read and closed here on the OkHttp thread, and only the resulting
				// string is handed to the UI thread.
				String jsonData = response.body().string();
				response.body().close();
				// Only 200 and 201 count as success. The context is cast to Activity to reach
				// runOnUiThread, so callers must pass an Activity.
				if (responseCode == 200 || responseCode == 201) {

					((Activity) context).runOnUiThread(() -> {
						setOnAddDeviceComplete();
						unregister(observer);
					});

				} else {
					// The wait dialog is shown only when sendError returns false and the panel's
					// mode is 1. Every other non-success case goes to callFailed.
					if ( !sendError(responseCode, context, jsonData)
							&& UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1 ) {
						showWaitForUserPassDialog(context);
						// The request is resent only if the mode reads 2 once
						// showWaitForUserPassDialog returns. Otherwise this callback ends without
						// notifying or unregistering the observer.
						if ( UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2  ) {
							// The repeat call registers the observer again and rebuilds the URL
							// and headers from the current session.
							addDevice( json, context, observer );
						}
					} else {
						callFailed(new Exception( "call failed errorCode = " + responseCode), observer);
					}
				}
			}
		});
	}

	/**
	 * Posts through a Handler on the main looper instead of an Activity, so it works without a
	 * context and can be called from the caller's thread or from OkHttp's.
	 */
	private void callFailed( Exception e, Observer observer ) {
		Log.d("WSRESPONSE", "Got error response in WsAddDevice: " + e.getMessage());
		e.printStackTrace();

		Handler handler = new Handler( Looper.getMainLooper());
		handler.post(() -> {
			setOnAddDeviceFailed();
			unregister(observer);
		});
	}

	/**
	 * Follows the same flow as addDevice but sends a GET with no body. On success the raw response
	 * string goes to setOnGetDevicesComplete.
	 */
	public void getDevices(Context context, Observer observer) {
		register(observer);
		if ( UserSession.getInstance().getCurrentPanel() == null ) {
			callFailed( new Exception("No Associated panel"), observer );
			return;
		} else {
			constructUrl();
		}
		UserAccount userAccount = UserSession.getInstance().getCurrentUser();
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
				callFailed( e, observer );
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				int responseCode = response.code();
				String jsonData = response.body().string();
				response.body().close();
				if (responseCode == 200 || responseCode == 201) {
					((Activity) context).runOnUiThread(() -> {
						setOnGetDevicesComplete( jsonData );
						unregister(observer);
					});
				} else {
					if ( !sendError(responseCode, context, jsonData)
							&& UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1 ) {
						showWaitForUserPassDialog(context);
						if ( UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2  ) {
							getDevices( context, observer );
						}
					} else {
						callFailed(new Exception( "call failed errorCode = " + responseCode), observer);
					}
				}
			}
		});
	}
}
