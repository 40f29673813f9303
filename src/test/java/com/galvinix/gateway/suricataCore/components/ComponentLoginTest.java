/*
 * Drives sign-in and the account jobs through the bus: each test posts a request event, waits for
 * the matching done or data event, and checks LoginManager's Android account or the server's
 * recorded state. The session test makes the server expire access tokens twice. The first time, a
 * request meets the expiry and is renewed. The second time, the account's stored expiry is
 * overwritten as well, so auto-login has to renew before sending. Other tests cover forgetting the
 * saved password, a wrong password that keeps no account, and sign-up, recovery and password
 * change.
 */
package com.galvinix.gateway.suricataCore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventChangePassword;
import com.galvinix.gateway.suricataCore.events.EventChangePasswordDone;
import com.galvinix.gateway.suricataCore.events.EventLoadSavedPanel;
import com.galvinix.gateway.suricataCore.events.EventLoginDone;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventRecoverPassDone;
import com.galvinix.gateway.suricataCore.events.EventRecoverPassword;
import com.galvinix.gateway.suricataCore.events.EventRequestData;
import com.galvinix.gateway.suricataCore.events.EventSignUpDone;
import com.galvinix.gateway.suricataCore.events.EventTryAutoLogin;
import com.galvinix.gateway.suricataCore.events.EventTryAutoLoginDone;
import com.galvinix.gateway.suricataCore.events.EventTryLogin;
import com.galvinix.gateway.suricataCore.events.EventTrySignUp;
import com.galvinix.gateway.suricataCore.login.LoginManager;
import com.galvinix.gateway.suricataCore.network.model.response.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

/**
 * Sign-in, the session it keeps and the account jobs, through ComponentLogin and the stand-in.
 */
public class ComponentLoginTest extends AppTestBase {

    /**
     * Asks for the current user and fails with the reply itself as the message unless it is a
     * User, so an error reply shows what came back.
     */
    private User currentUser() {
        post(new EventRequestData(DataType.CurrentUser, null, null, false));
        Object data = await(EventReceivedData.class, e -> e.getType() == DataType.CurrentUser).getData();
        assertTrue(String.valueOf(data), data instanceof User);
        return (User) data;
    }

    @Test
    public void signInKeepsTheSessionAndRenewsItsToken() {
        signIn(true);
        // Signing in leaves an Android account named by the email in LoginManager.
        assertEquals("user@example.com", LoginManager.Companion.get().account().name);

        // Saved credentials: the account's name and the remembered password.
        post(new EventRequestData(DataType.LoginCreds, null, null, true));
        Object creds = await(EventReceivedData.class, e -> e.getType() == DataType.LoginCreds).getData();
        // The saved credentials pair the account name with secret123, the password used to sign
        // in.
        assertEquals(new LoginManager.LoginCreds("user@example.com", "secret123"), creds);

        // The server drops the token: the 401 renews it and the request goes through.
        server.state.expireAccessTokens();
        assertEquals("user@example.com", currentUser().getEmail());

        // Expired here as well: auto-login renews it before anything is sent, then loads the panel.
        server.state.expireAccessTokens();
        AccountManager.get(RuntimeEnvironment.getApplication())
                .setUserData(LoginManager.Companion.get().account(), "expires_at", "0");
        // Earlier events are dropped so the waits below match only this auto-login's results.
        events.clear();
        post(new EventTryAutoLogin());
        // A successful auto-login is followed by EventLoadSavedPanel, and the current user request
        // afterwards shows that the renewed token works.
        assertTrue(await(EventTryAutoLoginDone.class).isSuccess());
        await(EventLoadSavedPanel.class);
        assertEquals("user@example.com", currentUser().getEmail());
    }

    @Test
    public void signInWithoutRememberingForgetsTheSavedPassword() {
        signIn(true);
        signIn(false);
        post(new EventRequestData(DataType.LoginCreds, null, null, true));
        Object creds = await(EventReceivedData.class, e -> e.getType() == DataType.LoginCreds).getData();
        // Only inequality is checked, so any saved value other than secret123, null included,
        // passes.
        assertNotEquals("secret123", ((LoginManager.LoginCreds) creds).getPassword());
    }

    @Test
    public void wrongPasswordFailsAndKeepsNoSession() {
        post(new EventTryLogin("user@example.com", "wrong-password", true, false));
        EventLoginDone done = await(EventLoginDone.class);
        assertFalse(done.getSuccess());
        assertEquals(400, ((HttpException) done.getError()).code());
        // With no account kept, the auto-login below fails.
        assertFalse(LoginManager.Companion.get().hasAccount());

        post(new EventTryAutoLogin());
        assertFalse(await(EventTryAutoLoginDone.class).isSuccess());
    }

    @Test
    public void signsUpRecoversAndChangesThePassword() {
        // Sign-up takes a first and last name, the email, and the password twice; the server then
        // holds an account for that email.
        post(new EventTrySignUp("Noa", "Cohen", "noa@example.com", "password9", "password9"));
        assertTrue(await(EventSignUpDone.class).getSuccess());
        assertNotNull(server.state.account("noa@example.com"));

        post(new EventRecoverPassword("noa@example.com"));
        assertTrue(await(EventRecoverPassDone.class).getSuccess());

        signIn(false);
        // The wrong old password is refused and the server keeps secret123, which the second
        // change below still needs.
        post(new EventChangePassword("wrong-old", "newsecret1"));
        assertFalse(await(EventChangePasswordDone.class).getSuccess());
        // The refused attempt's done event is dropped, so the next wait can only match the second
        // attempt.
        events.clear();
        post(new EventChangePassword("secret123", "newsecret1"));
        assertTrue(await(EventChangePasswordDone.class).getSuccess());
        assertEquals("newsecret1", server.state.account("user@example.com").password);
    }
}
