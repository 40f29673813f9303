/*
 * Adds the signed-in user to a panel by POSTing JSON to the panel_users URL. On success it GETs
 * the full panel list so the session is refreshed, and only then reports completion with the new
 * panel's JSON. Both requests report failure through setOnAddPanelFailed. A 400 response from the
 * add can carry the MAC that was rejected, and that MAC is passed along. Each request registers
 * the observer and builds its URL locally, so the singleton holds no per-call state. A failed
 * response can also show the remote-password dialog and resend.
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WsPanels extends WsParent {

	private final String TAG = "WsPanels";

	private static WsPanels instance = null;

	/**
	 * Holds no fields of its own; each request method builds its URL locally.
	 */
	private WsPanels() {}

	public static WsPanels getInstance() {
		if ( instance == null ) {
			instance = new WsPanels();
		}

		return instance;
	}

	public void addPanelRequest( final String json, final Context context, Observer observer ) {
		final String uniqueUrl = URL + "/panel_users/";
		register( observer );
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		UserAccount userAccount = UserSession.getInstance().getCurrentUser();
		RequestBody body = RequestBody.create(JSON, json);
		Request.Builder builder = new Request.Builder();
		setUserCodeRemotePass(builder);
		Request request = builder
				.url( uniqueUrl )
				.header("Authorization", userAccount.getHeader())
				.addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
				.post( body )
				.build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("WSRESPONSE", "Got error response in " + TAG + ": " + e.getMessage());
				e.printStackTrace();
				((Activity) context).runOnUiThread(
						() -> {
							setOnAddPanelFailed(null);
							unregister(observer);
						} );
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				int responseCode = response.code();
				String resStr = response.body().string();
				response.body().close();

				if ( responseCode == 200 || responseCode == 201) {
					Log.d( "addPanelRequest" , "success responseCode:" + responseCode);
					((Activity) context).runOnUiThread(
							() -> {
								// A response with an id is treated as the new panel and handed on
								// to getPanelsRequest. The unregister below runs right after that
								// second request is enqueued, before it answers.
								try {
									JSONObject jsonRoot = new JSONObject( resStr );
									if ( jsonRoot.has( "id" ) ) {
										getPanelsRequest( context, observer, jsonRoot );
									} else {
										setOnAddPanelFailed(null);
									}
								} catch (Throwable r) {
									r.printStackTrace();
									setOnAddPanelFailed(null);
								}
								unregister(observer);
							} );

				} else {
					Log.d( "addPanelRequest" , "failed responseCode:" + responseCode);
					if ( !sendError( responseCode, context , resStr)
							&& UserSession.getInstance().getCurrentPanel() != null
							&& UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1 ) {
						showWaitForUserPassDialog(context);

						// Resend only if the mode reads 2 once the dialog call returns. The try
						// block keeps an exception from the repeat call from escaping this OkHttp
						// callback.
						if ( UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2  ) {
							try {
								addPanelRequest( json, context, observer );
							} catch ( Throwable e ) {
								e.printStackTrace();
							}
						}
					} else {
						// For 400 the body is searched for control_panel.mac. For example,
						// {"control_panel":{"mac":"m"}} passes "m" to setOnAddPanelFailed, and a
						// body without it passes null. control_panel is read with getString and
						// parsed again, so it may arrive as a nested object or as a JSON string.
						if ( responseCode == 400 ) {
							try {
								String macAlreadyInUse = null;

								JSONObject jsonRoot = new JSONObject( resStr );
								if ( jsonRoot.has( "control_panel" ) ) {
									JSONObject jsonPanel = new JSONObject( jsonRoot.getString( "control_panel" ) );
									if ( jsonPanel.has( "mac") ) {
										macAlreadyInUse = jsonPanel.getString("mac");
									}
								}

								// The lambda needs an effectively final variable, and
								// macAlreadyInUse is reassigned, so its value is copied first.
								final String macValue = macAlreadyInUse;
								( (Activity) context ).runOnUiThread(
										() -> {
											setOnAddPanelFailed( macValue );
											unregister(observer);
										} );
							} catch ( Throwable t ) {
								t.printStackTrace();
								( (Activity) context ).runOnUiThread(
										() -> {
											setOnAddPanelFailed( null );
											unregister(observer);
										} );
							}
						} else {
							( (Activity) context ).runOnUiThread(
									() -> {
										setOnAddPanelFailed( null );
										unregister(observer);
									} );
						}
					}
				}
			}
		});
	}

	/**
	 * GETs every panel_users entry for the user. jsNewPanel is only passed through to
	 * setOnAddPanelComplete, so a retry keeps the same new-panel object.
	 */
	public void getPanelsRequest( final Context context, Observer observer, final JSONObject jsNewPanel ) {
		final String uniqueUrl = URL + "/panel_users/";
		register( observer );
		UserAccount userAccount = UserSession.getInstance().getCurrentUser();

		Request.Builder builder = new Request.Builder();
		setUserCodeRemotePass(builder);
		Request request = builder
				.url( uniqueUrl )
				.header("Authorization", userAccount.getHeader())
				.addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
				.get()
				.build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("WSRESPONSE", "Got error response in " + TAG + ": " + e.getMessage());
				e.printStackTrace();
				((Activity) context).runOnUiThread(
						() -> {
							setOnAddPanelFailed(null);
							unregister(observer);
						} );
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				int responseCode = response.code();
				String resStr = response.body().string();
				response.body().close();

				if (responseCode == 200 || responseCode == 201) {
					((Activity) context).runOnUiThread(
							() -> {
								// The session's panel list is rebuilt from the response before
								// observers are told, so they see the new panel in it.
								UserSession.getInstance().getPanelsServer( resStr );
								setOnAddPanelComplete( jsNewPanel );
								unregister(observer);
							} );
				} else {
					// A failure with no dialog and no resend reports setOnAddPanelFailed with no
					// MAC, since this response is a panel list and not an add error.
					if ( !sendError(responseCode, context, resStr)
							&& UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1 ) {
						showWaitForUserPassDialog(context);

						if ( UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2  ) {
							try {
								getPanelsRequest( context, observer, jsNewPanel );
							} catch ( Throwable e ) {
								e.printStackTrace();
							}
						}
					} else {
						( (Activity) context ).runOnUiThread(
								() -> {
									setOnAddPanelFailed(null);
									unregister(observer);
								} );
					}
				}
			}
		});
	}
}
