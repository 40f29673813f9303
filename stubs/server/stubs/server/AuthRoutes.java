/*
 * Stand-in for the alarm cloud server: accounts and sign-in (OAuth token and refresh grants with
 * the app's client credentials, the user profile, registration, password reset and change), the
 * push-token endpoint, terms of service, event types, and the phone's location uploads.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import static stubs.server.CloudServer.json;
import static stubs.server.Json.arr;
import static stubs.server.Json.obj;

final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(CloudServer server) {
        CloudState state = server.state;

        server.openRoute("POST", "/o/token/", call -> token(state, call));

        server.route("GET", "/auth/user/", call -> json(200, call.account.json()));
        server.route("PUT", "/auth/user/", call -> {
            JsonObject sent = call.json();
            if (sent.has("first_name")) call.account.firstName = Json.string(sent, "first_name");
            if (sent.has("last_name")) call.account.lastName = Json.string(sent, "last_name");
            return json(200, call.account.json());
        });
        server.route("POST", "/auth/password/change/", call -> {
            JsonObject sent = call.json();
            String newPassword = Json.string(sent, "new_password1");
            if (!call.account.password.equals(Json.string(sent, "old_password"))) {
                throw Failure.badRequest("old_password", "Your old password was entered incorrectly. Please enter it again.");
            }
            checkNewPassword(newPassword, Json.string(sent, "new_password2"), "new_password2");
            call.account.password = newPassword;
            return json(200, obj("detail", "New password has been saved."));
        });
        server.openRoute("POST", "/auth/registration/", call -> {
            JsonObject sent = call.json();
            String email = Json.string(sent, "email");
            if (email == null || !email.contains("@")) throw Failure.badRequest("email", "Enter a valid email address.");
            if (state.account(email) != null) {
                throw Failure.badRequest("email", "A user is already registered with this e-mail address.");
            }
            for (String name : new String[]{"first_name", "last_name"}) {
                String value = Json.string(sent, name);
                if (value == null || value.trim().isEmpty()) throw Failure.badRequest(name, "This field may not be blank.");
            }
            String password = Json.string(sent, "password1");
            checkNewPassword(password, Json.string(sent, "password2"), "password1");
            CloudState.Account account = new CloudState.Account();
            account.pk = state.newId();
            account.email = email;
            account.password = password;
            account.firstName = Json.string(sent, "first_name");
            account.lastName = Json.string(sent, "last_name");
            state.accounts.add(account);
            JsonObject grant = state.grant(account);
            return json(201, obj("key", grant.get("access_token")));
        });
        server.openRoute("POST", "/auth/password/reset/", call -> {
            String email = Json.string(call.json(), "email");
            if (email == null || !email.contains("@")) throw Failure.badRequest("email", "Enter a valid email address.");
            if (state.account(email) != null) state.sentMails.add(obj("email", email, "sent", Json.time(System.currentTimeMillis())));
            String message = "Password reset e-mail has been sent.";
            return json(200, obj("success", message, "detail", message));
        });

        server.route("POST", "/user_actions/endpoint/", call -> {
            String token = Json.string(call.json(), "token");
            if (token == null || token.isEmpty()) throw Failure.badRequest("token", "This field may not be blank.");
            if (!call.account.fcmTokens.contains(token)) call.account.fcmTokens.add(token);
            return json(200, obj("token", token));
        });
        server.openRoute("GET", "/general/tos/", call -> json(200, state.termsOfService));
        server.openRoute("GET", "/tos/*/", call -> {
            if (call.id(0) != state.termsOfService.get("id").getAsInt()) throw Failure.notFound();
            return CloudServer.bytes("text/html; charset=utf-8", ("<html><body><h1>Terms of service</h1><p>Version "
                    + call.id(0) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        server.route("GET", "/config/event_types/", call -> json(200, eventTypes()));
        server.openRoute("POST", "/api/locations/*", call -> {
            JsonObject location = call.json();
            location.addProperty("received", Json.time(System.currentTimeMillis()));
            state.locations.computeIfAbsent(call.arg(0), token -> new ArrayList<>()).add(location);
            return json(201, obj("detail", "Location saved."));
        });
    }

    /** The password and refresh grants; the client is named by Basic auth or the form's client_id/client_secret. */
    private static okhttp3.mockwebserver.MockResponse token(CloudState state, Call call) {
        Map<String, String> form = call.form();
        String clientId = form.get("client_id");
        String clientSecret = form.get("client_secret");
        String basic = call.header("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon > 0) {
                clientId = pair.substring(0, colon);
                clientSecret = pair.substring(colon + 1);
            }
        }
        if (clientId == null || !CloudState.CLIENTS.containsKey(clientId) || !CloudState.CLIENTS.get(clientId).equals(clientSecret)) {
            return json(401, obj("error", "invalid_client"));
        }
        String grantType = form.get("grant_type");
        if ("password".equals(grantType)) {
            CloudState.Account account = form.get("username") == null ? null : state.account(form.get("username"));
            if (account == null || !account.password.equals(form.get("password"))) {
                return json(400, obj("error", "invalid_grant", "error_description", "Invalid credentials given."));
            }
            return json(200, state.grant(account));
        }
        if ("refresh_token".equals(grantType)) {
            String refresh = form.get("refresh_token");
            CloudState.Token token = refresh == null ? null : state.tokens.get(refresh);
            if (token == null || !token.refresh) {
                return json(400, obj("error", "invalid_grant", "error_description", "Invalid refresh token."));
            }
            state.tokens.remove(refresh);
            return json(200, state.grant(token.account));
        }
        return json(400, obj("error", "unsupported_grant_type"));
    }

    private static void checkNewPassword(String password, String repeated, String field) {
        if (password == null || password.length() < 8) {
            throw Failure.badRequest(field, "This password is too short. It must contain at least 8 characters.");
        }
        if (!password.equals(repeated)) throw Failure.badRequest("new_password2".equals(field) ? field : "password2",
                "The two password fields didn't match.");
    }

    private static JsonArray eventTypes() {
        JsonArray types = arr();
        Object[][] known = {{1130, "Burglary alarm"}, {1120, "Panic alarm"}, {1110, "Fire alarm"}, {1100, "Medical alarm"},
                {3401, "Armed"}, {3441, "Stay armed"}, {1401, "Disarmed"}, {1302, "Low battery"}, {1137, "Tamper"},
                {1570, "Zone bypassed"}, {5200, "Picture taken"}};
        for (Object[] type : known) types.add(obj("cid", type[0], "text", type[1]));
        return types;
    }
}
