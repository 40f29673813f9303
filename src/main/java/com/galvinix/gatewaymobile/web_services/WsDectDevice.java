/*
 * Drives DECT device pairing on the current panel through three REST calls that share one
 * instance's URL and interface fields. isDectExist GETs the panel's DECT resource and hands the
 * raw reply to setOnGetDevicesComplete. initDectProcess POSTs to the wizard DECT endpoint; if the
 * reply's status is "learning", it reports stage 0 done and starts stageDectProcess at stage 1.
 * stageDectProcess asks for one stage's learn state and, when the reply matches, reports that
 * stage and moves on until stage 3; a mismatch or transport error reports pairing failed. Each
 * call registers the observer and unregisters it on the UI thread after handling the reply, except
 * in the user-code dialog branch.
 */
package com.galvinix.gatewaymobile.web_services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserAccount;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WsDectDevice extends WsParent {
	
	/*********************
	 * members
	 ************************/

	private static WsDectDevice instance;
	private String uniqueUrl = "";
	private CallToAddDeviceInterface callToAddDeviceInterface;
	private final String TAG = "WsDectDevice";
	private WsDectDevice(){
		if (UserSession.getInstance().getCurrentPanel() != null )
			uniqueUrl = URL+"/panels/" + UserSession.getInstance().getCurrentPanel().getId();
	}
	
	/**
	 * Creates the instance on the first call; the constructor's URL is replaced by every request
	 * method before use.
	 */
	public static WsDectDevice getInstance(){
		if (instance == null){
			instance = new WsDectDevice();
		}
		return instance;
	}
	
	/*********************
	 * methods
	 ************************/

	public void isDectExist(final Context context, final Observer interfaceObserver) {
        // A current panel and a current user are required here; if either is null, a
        // NullPointerException is thrown here or when the header is read.
        uniqueUrl = URL+"/panels/" + UserSession.getInstance().getCurrentPanel().getId() + "/dect/";
		// The observer must implement CallToAddDeviceInterface, or this cast throws
		// ClassCastException.
		callToAddDeviceInterface = (CallToAddDeviceInterface) interfaceObserver;
		final Observer observer = interfaceObserver;
		register(observer);

        UserAccount userAccount = UserSession.getInstance().getCurrentUser();

        Request.Builder requestBuilder = new Request.Builder();
        setUserCodeRemotePass(requestBuilder);
		Request request = requestBuilder
				.url(uniqueUrl)
                .header("Authorization", userAccount.getHeader())
                .addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
                .get()
				.build();
				
		// This call uses the inherited client field, while initDectProcess and stageDectProcess
		// each pick their own client.
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("WSRESPONSE", "Got error response in isDectExist: " + e.getMessage());
				e.printStackTrace();
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						// A transport error reaches the observer as a failed pairing.
						WsDectDevice.this.setDectPairingFailed();
                        unregister(observer);
                    }
                });
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				final int code = response.code();
				final String resStr= response.body().string();
				response.body().close();
				
				if (code!=200 && code!=201){
					// A non-2xx reply with a false sendError and mode 1 shows the user-code
					// dialog, and the request repeats only if the mode reads 2 after that call.
					// Otherwise the observer is unregistered and no failure is reported.
					if (!sendError(code, context, resStr) && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==1){
                        showWaitForUserPassDialog(context);
                        if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==2)
                            WsDectDevice.this.isDectExist(context, observer);
					}else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unregister(observer);
                            }
                        });
                    }
				}else{
	                ((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The raw reply text is passed on without parsing.
							WsDectDevice.this.setOnGetDevicesComplete(resStr);
							unregister(observer);
						}
					});
				}
			}
		});
	}

	public void initDectProcess(final Context context, final Observer interfaceObserver) {
		uniqueUrl = URL+"/wizard/" + UserSession.getInstance().getCurrentPanel().getId() + "/dect/";
		callToAddDeviceInterface = (CallToAddDeviceInterface) interfaceObserver;
		final Observer observer = interfaceObserver;
        register(observer);

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		// This local client is the shared default-settings singleton and hides the inherited
		// client field inside this method.
		OkHttpClient client = GetOkHttpClient.getInstance();

        UserAccount userAccount = UserSession.getInstance().getCurrentUser();
		// The POST carries an empty body; only its JSON media type is set.
		RequestBody body = RequestBody.create(JSON, "");

        Request.Builder requestBuilder = new Request.Builder();
        setUserCodeRemotePass(requestBuilder);
        Request request = requestBuilder
				.url(uniqueUrl)
                .header("Authorization", userAccount.getHeader())
                .addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
                .post(body)
				.build();
				
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("WSRESPONSE", "Got error response in initDectProcess: " + e.getMessage());
				e.printStackTrace();
				((Activity)context).runOnUiThread(new Runnable() {
			    	@Override
					public void run() {
			    		WsDectDevice.this.setDectPairingFailed();
						unregister(observer);
			    	}
			    });
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				final int code = response.code();
				final String resStr = response.body().string();
				response.body().close();
				
				if (code!=200 && code!=201){
					// As in isDectExist, a non-2xx reply that skips the dialog branch only
					// unregisters the observer and reports no failure.
					if (!sendError(code, context, resStr) &&
                            UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==1){
                    	showWaitForUserPassDialog(context);
						if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==2)
							WsDectDevice.this.initDectProcess(context, observer);
					} else{
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								unregister(observer);
							}
						});
					}
				} else {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// A "learning" status reports stage 0 complete and starts polling
								// at stage 1. Any other status, or no status key, reports failure.
								// Unparsable JSON reports neither result and only unregisters.
								JSONObject jsonObj = new JSONObject(resStr);
								if (jsonObj.has("status")) {
									if (jsonObj.getString("status").equals("learning")) {
										WsDectDevice.this.setDectPairingStageComplete(0);
										// The stage 1 call registers the observer again before the
										// unregister below runs, because both happen in this same
										// runnable.
										WsDectDevice.this.stageDectProcess (context, observer, 1);
									} else{
										WsDectDevice.this.setDectPairingFailed();
									}
								}else{
								WsDectDevice.this.setDectPairingFailed();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							unregister(observer);
						}
					});
				}
			}
		});
		
	}
	
	/**
	 * Called here with stages 1 to 3, starting at 1 from initDectProcess and chaining upward on
	 * each matching reply.
	 */
	public void stageDectProcess(final Context context, final Observer interfaceObserver, final int stage) {
		// Each stage call builds a new client from default settings with these timeouts, so a
		// stage reply can take up to 90 s before onFailure fires.
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(15, TimeUnit.SECONDS);
		builder.writeTimeout(90, TimeUnit.SECONDS);
		builder.readTimeout(90, TimeUnit.SECONDS);
		uniqueUrl = URL+"/panels/" + UserSession.getInstance().getCurrentPanel().getId() + "/dect/learn_state/" + stage + "/";
		Log.d("WSRESPONSE", "request stageDectProcess:" + uniqueUrl);
		callToAddDeviceInterface = (CallToAddDeviceInterface) interfaceObserver;
		final Observer observer = interfaceObserver;
        register(observer);

        OkHttpClient client = builder.build();
        UserAccount userAccount = UserSession.getInstance().getCurrentUser();

        Request.Builder requestBuilder = new Request.Builder();
        setUserCodeRemotePass(requestBuilder);
        Request request = requestBuilder
				.url(uniqueUrl)
                .header("Authorization", userAccount.getHeader())
                .addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
                .get()
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("WSRESPONSE", "Got error response in stageDectProcess: " + e.getMessage());
				e.printStackTrace();
				((Activity)context).runOnUiThread(new Runnable() {
			    	@Override
					public void run() {
			    		WsDectDevice.this.setDectPairingFailed();
						unregister(observer);
			    	}
			    });
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				final int code = response.code();				
				final String resStr = response.body().string();
				response.body().close();
				// The state is parsed before the status code is checked. A missing key or
				// unparsable body leaves -1, which never matches a stage of 1 or more, so a 200
				// reply without a state counts as failure.
				int receivedState = -1;
				try {
					JSONObject jsonObj = new JSONObject(resStr);
					if (jsonObj.has("state")) {
						receivedState = jsonObj.getInt("state");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final int state = receivedState;
				if (code!=200 && code!=201){
					// Unlike the other two calls, an error reply that skips the dialog branch
					// reports pairing failed here.
					if (!sendError(code, context, resStr) &&
                            UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==1){
						showWaitForUserPassDialog(context);
						// The same stage is requested again only if the mode reads 2 after the
						// dialog call returns.
						if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode==2)
							WsDectDevice.this.stageDectProcess (context, observer, stage);
					} else{
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//Failed
								WsDectDevice.this.setDectPairingFailed();
								unregister(observer);
							}
						});
					}
				} else {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("WSRESPONSE", "response stageDectProcess:" + resStr);
							// Stage 1 with reply {"state":1} reports stage 1 and requests stage 2.
							// Stage 3 with state 3 reports stage 3 and stops, since 4 > 3. Stage 2
							// with state 1 reports failure.
							if (state == stage) {
								WsDectDevice.this.setDectPairingStageComplete(stage); 
								if (stage + 1 <= 3)
									WsDectDevice.this.stageDectProcess (context, observer, stage + 1);
							} else {
								//Failed
								WsDectDevice.this.setDectPairingFailed();
							}
							// When a next stage was started above, its register call has already
							// run before this unregister.
							unregister(observer);
						}
					});
				}
			}
		});
		
	}


}
