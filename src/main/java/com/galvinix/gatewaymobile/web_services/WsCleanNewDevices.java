/*
 * Sends an authenticated DELETE to the current panel's wizard status endpoint to clear newly found
 * devices, then reports the outcome. deleteNewDevices registers the observer, builds the request
 * from the session's current panel and user, and enqueues it. The callback then does one of three
 * things: it broadcasts a failure intent, routes a non-2xx reply through sendError and the
 * user-code dialog, or asks an add-device fragment to reload its list. One lazily created instance
 * is shared, and each call overwrites its URL and interface fields.
 */
package com.galvinix.gatewaymobile.web_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserAccount;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.fragments.FragmentAddDevice;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class WsCleanNewDevices extends WsParent {

	/*********************
	 * members
	 ************************/

	private static WsCleanNewDevices instance;
	private String uniqueUrl = "";
	private CallToAddDeviceInterface callToAddDeviceInterface;
	private final String TAG = "WsCleanNewDevices";
	/**
	 * The URL is built on each deleteNewDevices() call from the panel current at that moment. It
	 * is empty if no panel is selected then.
	 */
	private WsCleanNewDevices(){
		if (UserSession.getInstance().getCurrentPanel() != null )
			uniqueUrl = URL+"/wizard/" + UserSession.getInstance().getCurrentPanel().getId() + "/status/";
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static WsCleanNewDevices getInstance(){
		if (instance == null){
			instance = new WsCleanNewDevices();
		}
		return instance;
	}
	
	/*********************
	 * methods
	 ************************/
	
	public void deleteNewDevices(final Context context, Observer interfaceObserver)
	{
		// The observer must implement CallToAddDeviceInterface, or this cast throws
		// ClassCastException before anything is registered or sent.
		callToAddDeviceInterface = (CallToAddDeviceInterface) interfaceObserver;
		final Observer observer = interfaceObserver;
		register(observer);

        uniqueUrl = UserSession.getInstance().getCurrentPanel() != null ? URL+"/wizard/" + UserSession.getInstance().getCurrentPanel().getId() + "/status/" : "";
        UserAccount userAccount = UserSession.getInstance().getCurrentUser();
        Request.Builder requestBuilder = new Request.Builder();
        setUserCodeRemotePass(requestBuilder);
		// With no current panel the URL is empty, and Request.Builder.url throws
		// IllegalArgumentException for it, so a current panel is required.
		Request request = requestBuilder
				.url(uniqueUrl)
				.header("Authorization", userAccount.getHeader())
                .addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
				.delete()
				.build();


		Call call = client.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure is reported only as a broadcast whose action is the app
				// package plus this suffix. Here the observer is unregistered directly on the
				// OkHttp callback thread rather than posted to the UI thread.
				Intent iDeleteDevice = new Intent(GatewayMobile.currentPackage + ".clean.new.device.failed");
				context.sendBroadcast(iDeleteDevice);

				unregister(observer);

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {

				// The context must be an Activity, because the branches below cast it to post work
				// to the UI thread.
				final int code = response.code();
				// string() reads the whole body into memory, so the body cannot be read a second
				// time and close only releases the connection.
				final String resStr = response.body().string();
				response.body().close();
				
				final Context act= context;
				
				// Returning here skips every callback and leaves the observer registered.
				if (act==null)
					return;
				
				// Only 200 and 201 count as success; any other code, e.g. 404, takes the error
				// path.
				if (code!=200 && code!=201){
					// If sendError returns false and the panel's userCodeRemotePassMode is 1, the
					// user-code dialog is shown and the observer stays registered. With any other
					// mode, or a true result, the observer is just unregistered on the UI thread.
					if (!sendError(code, act, resStr) &&
                            UserSession.getInstance().getCurrentPanel()!=null &&
                            UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==1){
                        showWaitForUserPassDialog(context);
                        // The same request is re-sent with the same context and observer only if
                        // the mode reads 2 once the dialog call returns.
                        if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==2)
                            WsCleanNewDevices.this.deleteNewDevices(context, observer);
                    }else{
					    ((Activity)context).runOnUiThread(() -> unregister(observer));
                    }
				}else{
					((Activity)act).runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            // The success reply body is not used. Only an observer that is a
                            // FragmentAddDevice is told to reload its new devices, and then the
                            // observer is unregistered.
                            if (WsCleanNewDevices.this.callToAddDeviceInterface instanceof FragmentAddDevice) {
                                WsCleanNewDevices.this.callToAddDeviceInterface.loadNewDevices();
                            }
							unregister(observer);
						}
					});
				}
				
			}

		});
	}

}
