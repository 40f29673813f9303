/*
 * Adds Authorization and language headers to outgoing requests: Basic client credentials for any
 * URL containing /o/token/, otherwise the signed-in user's stored header.
 */
package com.galvinix.gatewaymobile.network.interceptor;

import android.util.Base64;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserAccount;
import com.galvinix.gatewaymobile.classes.UserSession;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AuthorizationInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (chain.request().url().toString().contains("/o/token/")) {
            final String auth = "CLIENT_ID_PLACEHOLDER:CLIENT_SECRET_PLACEHOLDER";
            // NO_WRAP stops Base64 from appending a line break, which would make the header value
            // invalid.
            return chain.proceed(chain.request()
                    .newBuilder()
                    .addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP))
                    .addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
                    .build());
        } else {
            UserAccount userAccount = UserSession.getInstance().getCurrentUser();
            // The stored header string is used verbatim as the Authorization value.
            if (userAccount != null && userAccount.getHeader() != null) {
                return chain.proceed(chain.request()
                        .newBuilder()
                        .addHeader("Authorization", userAccount.getHeader())
                        .addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
                        .build());
            }

            Log.e("AuthInterceptor", "No valid access token registered!");
        }

        // Reached only when no user or header is set: the request goes out unchanged, without the
        // language header either.
        return chain.proceed(chain.request());
    }
}
