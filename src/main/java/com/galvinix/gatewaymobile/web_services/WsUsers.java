/*
 * Sends the account sign-up and password-reset requests as JSON POSTs and reports each result
 * through callbacks inherited from WsParent. Each public method sets the shared uniqueUrl,
 * registers the caller's observer, adds the user-code/remote-pass headers and a language header,
 * and queues the call on the shared client. OkHttp delivers the response on a background thread,
 * so each success or failure report is posted to the UI thread through the Context, which must
 * therefore be an Activity. The observer is unregistered after that report runs. Non-2xx answers
 * first pass through sendError, and in remote-pass mode 1 a wait dialog is shown instead of a
 * failure.
 */
package com.galvinix.gatewaymobile.web_services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsUsers extends WsParent {
    private final String TAG = "WsUsers";

    /**
     * Single shared instance, created on the first getInstance call and returned on every later
     * one.
     */
    private static WsUsers instance;

    /**
     * Each request method rewrites this just before building its request, so it holds whichever
     * endpoint was requested last.
     */
    private String uniqueUrl;

    private WsUsers() {
    }

    // Singleton
    public static WsUsers getInstance() {
        if (instance == null) {
            instance = new WsUsers();
        }

        return instance;
    }

    // user signup
    public void reqSignUp(final String json_string,
                          final Context context,
                          final Observer observer) {
        uniqueUrl = URL + "/auth/registration/";
        // The observer is registered before the call is queued, so it is in place before any
        // callback can be posted.
        register(observer);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json_string);
        Request.Builder builder = new Request.Builder();
        setUserCodeRemotePass(builder);
        final Request request = builder.url(uniqueUrl).addHeader("X-Crow-Language", GatewayMobile.getAppLanguage()).post(body).build();

        // execute the request
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // handle failure
                Log.d("WSRESPONSE", "Got error response in WsUsers: " + e.getMessage());
                e.printStackTrace();

                // post to the main thread
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        setOnSignUpFailed(null);
                        unregister(observer);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The whole body is read into a string on the network thread and then closed, so
                // the UI-thread code below works only with resStr and code.
                final String resStr = response.body().string();
                response.body().close();

                if (code == 200 || code == 201) {
                    // if status code is 200 or 201 do next
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                JSONObject jb = new JSONObject(resStr);
                                // Success needs both a 2xx code and a JSON object containing
                                // "key". A 2xx body without it, or one that is not valid JSON,
                                // falls through to setOnSignUpFailed(null) below.
                                if (jb.has("key")) {
                                    // sign up success
                                    jb.getString("key");
                                    setOnSignUpComplete();
                                    unregister(observer);
                                    return;
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                            setOnSignUpFailed(null);
                            unregister(observer);
                        }
                    });
                } else if (!sendError(code, context, resStr)
                        && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                    showWaitForUserPassDialog(context);

                    // try again after user enters code
                    if(UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                        // try the request again
                        try {
                            reqSignUp(json_string, context, observer);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                } else if (code == 400) {
                    // handle signup errors
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                JSONObject jb = new JSONObject(resStr);
                                if (jb.has("email")) {
                                    String email = jb.getString("email");
                                    // The email value is read as text, reparsed as an array, and
                                    // only its first message is reported, e.g. {"email":["already
                                    // used"]} gives "already used". A plain string value fails to
                                    // parse and ends in the generic failure from the catch.
                                    JSONArray array = new JSONArray(email);
                                    setOnSignUpFailed(array.get(0).toString());
                                }

                                // password1
                                if (!postValidateSignUpArg(jb, "password1"))
                                    return;

                                // password2
                                if (!postValidateSignUpArg(jb, "password2"))
                                    return;

                                // first_name
                                if (!postValidateSignUpArg(jb, "first_name"))
                                    return;

                                // last_name
                                if (!postValidateSignUpArg(jb, "last_name"))
                                    return;

                                // Reached only when none of the four fields was present. If there
                                // was no email error either, the 400 carried nothing recognised
                                // and a generic failure is reported.
                                if (!jb.has("email"))
                                    setOnSignUpFailed(null);

                            } catch (Throwable t) {
                                t.printStackTrace();
                                setOnSignUpFailed(null);
                            } finally {
                                unregister(observer);
                            }
                        }
                    });
                } else {
                    // handle all other errors
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            setOnSignUpFailed(null);
                            unregister(observer);
                        }
                    });
                }

            }
        });
    }

    /**
     * Returns true when arg is absent so the caller keeps checking. When arg is present it reports
     * all of its messages joined by newlines and returns false. A value that is not a JSON array
     * makes getJSONArray throw, and the caller turns that into a generic failure.
     */
    private boolean postValidateSignUpArg(JSONObject js, String arg) throws JSONException {
        if (js.has(arg)) {
            JSONArray jarray = js.getJSONArray(arg);
            if (jarray != null) {
                List<String> result = new ArrayList<String>();
                int i = 0;
                // Collects entries until optString yields an empty string, which happens past the
                // last index, so {"password1":["Too short","Too common"]} gives "Too short\nToo
                // common". An empty entry in the middle also ends the list early.
                while (true) {
                    if (jarray.optString(i).equals("")) {
                        break;
                    } else {
                        result.add(jarray.optString(i));
                        i++;
                    }
                }

                setOnSignUpFailed(TextUtils.join("\n", result));
            }
            return false;
        }

        return true;
    }

    // user forgot password
    public void reqForgotPass(final String json_string,
                              final Context context,
                              final Observer observer) {
        // Same request flow as sign-up, sent to the password reset endpoint and reporting through
        // the forgot-password callbacks.
        uniqueUrl = URL + "/auth/password/reset/";
        register(observer);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json_string);
        Request.Builder builder = new Request.Builder();
        setUserCodeRemotePass(builder);
        final Request request = builder.url(uniqueUrl).addHeader("X-Crow-Language", GatewayMobile.getAppLanguage()).post(body).build();

        // execute the request
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // handle failure
                Log.d("WSRESPONSE", "Got error response in WsUsers: " + e.getMessage());
                e.printStackTrace();

                // post to the main thread
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        setOnForgotPassFailed();
                        unregister(observer);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String resStr = response.body().string();
                response.body().close();

                if (code == 200 || code == 201) {
                    // if status code is 200 or 201 do next
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                JSONObject jb = new JSONObject(resStr);
                                // Only this exact success text counts as a sent reset. Any other
                                // text, a missing field or unparsable JSON reports failure.
                                if (jb.has("success") && jb.getString("success").equals("Password reset e-mail has been sent.")) {
                                    // reset success
                                    setOnForgotPassComplete();
                                    unregister(observer);
                                    return;
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                            // reset fail
                            setOnForgotPassFailed();
                            unregister(observer);
                        }
                    });
                } else if (!sendError(code, context, resStr)
                        && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                    showWaitForUserPassDialog(context);

                    // try again after user enters code
                    if(UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                        // try the request again
                        try {
                            reqForgotPass(json_string, context, observer);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                } else {
                    // handle all other errors
                    // reset fail
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            setOnForgotPassFailed();
                            unregister(observer);
                        }
                    });
                }

            }
        });
    }
}
