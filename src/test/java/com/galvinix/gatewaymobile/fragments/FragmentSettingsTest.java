/*
 * Walks the account flows of the settings drawer through the app's views, then checks the toasts,
 * the dialogs, UserSession and the test server's state. Some tests begin with start(), which shows
 * the login form without signing in, and others with signIn(). areasShown is the shared wait for a
 * finished login. The auto-login test runs the activity twice and clears the session and the
 * recorded dialogs between the runs, so the second run shows only what was remembered.
 */
package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.galvinix.gatewaymobile.classes.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs of the settings drawer (FragmentSettings): log in with the password remembered
 * and the terms of service agreed to, auto-login on the next start, a refused login, sign out,
 * sign up and the password reset.
 */
public class FragmentSettingsTest extends MainActivityTestBase {

    /**
     * True once a login has finished: a current panel is set, the right-hand drawer has closed and
     * the main screen is placed; all three are needed because each arrives at its own time.
     */
    private boolean areasShown() {
        return UserSession.getInstance().getCurrentPanel() != null && !drawer.isDrawerOpen(Gravity.END)
                && screen("fragmentMain") != null;
    }

    @Test
    public void logInAgreeToTermsAndLogInAgainOnTheNextStart() throws ReflectiveOperationException {
        // start() leaves the login form showing, so the remember box can be ticked before logging
        // in.
        start();
        ((CheckBox) activity.findViewById(R.id.cbRememberPass)).setChecked(true);
        // The password is right, so the login goes through and the session gets Home as its panel.
        logIn("user@example.com", "secret123");
        waitFor(this::areasShown);
        assertEquals("Home", UserSession.getInstance().getCurrentPanel().getName());

        // The server's terms of service are newer than any the phone agreed to.
        Dialog terms = dialogWith(R.id.btnAgree);
        // The terms dialog appears after the login, so it is looked up only once the areas show.
        assertNotNull(terms);
        terms.findViewById(R.id.btnAgree).performClick();
        // Agreeing dismisses the dialog at once, with no wait for the server.
        assertFalse(terms.isShowing());

        // The next start fills the form from the remembered account and logs in by itself.
        activity.finish();
        // The in-memory session is dropped, so the second start cannot reuse the first run's
        // login.
        forgetSession();
        // Forgets the dialogs Robolectric recorded, so the terms dialog of the first run cannot
        // answer the final check.
        ShadowDialog.reset();
        // A fresh activity: the filled e-mail and ticked box can come only from what the first run
        // stored.
        start();
        assertEquals("user@example.com", ((EditText) activity.findViewById(R.id.etUserAccount)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbRememberPass)).isChecked());
        waitFor(this::areasShown);
        // Null means no terms dialog was shown during the second start.
        assertEquals("the agreed terms are not asked again", null, dialogWith(R.id.btnAgree));
    }

    @Test
    public void wrongPasswordIsRefused() {
        start();
        // The account exists but the password is wrong, so the server refuses the login.
        logIn("user@example.com", "wrong-password");
        // The invalid_login toast is the only sign of the refusal that the test waits on.
        waitFor(() -> activity.getString(R.string.invalid_login).equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the login drawer stays open with its button, and no panel becomes
        // current.
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertTrue(activity.findViewById(R.id.btnlogin).isShown());
        assertEquals(null, UserSession.getInstance().getCurrentPanel());
    }

    @Test
    public void signOutFromTheLeftMenu() {
        signIn();
        click(R.id.ibRightMenu);
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));
        // Logging out from the left menu brings back the login drawer.
        click(R.id.llLogout);
        waitFor(() -> drawer.isDrawerOpen(Gravity.END) && activity.findViewById(R.id.btnlogin).isShown());
        // The user object is kept, but its access token is cleared and the password field emptied.
        assertEquals(null, UserSession.getInstance().getCurrentUser().getAccessToken());
        assertEquals("", ((EditText) activity.findViewById(R.id.etPasswordAccount)).getText().toString());
    }

    @Test
    public void signUpThenLogInWithTheNewAccount() {
        start();
        click(R.id.tvSignUp);
        assertTrue(activity.findViewById(R.id.llSignUp).isShown());
        type(R.id.etUserReg, "user@example.com");
        type(R.id.etPNameReg, "Noa");
        type(R.id.etFNameReg, "Bar");
        type(R.id.etPassReg, "newpass123");
        type(R.id.etRetypePassReg, "newpass123");
        // The submit button stays disabled until the terms box is ticked, even with every field
        // filled.
        assertFalse("the terms must be accepted first", activity.findViewById(R.id.btnSignUpSubmit).isEnabled());
        ((CheckBox) activity.findViewById(R.id.tosCheckBox)).setChecked(true);
        click(R.id.btnSignUpSubmit);
        EditText email = activity.findViewById(R.id.etUserReg);
        waitFor(() -> email.getError() != null);
        assertEquals(activity.getString(R.string.user_already_exist), email.getError().toString());

        type(R.id.etUserReg, "noa@example.com");
        type(R.id.etPassReg, "newpass123");
        type(R.id.etRetypePassReg, "newpass123");
        click(R.id.btnSignUpSubmit);
        // The all_tasks_complete toast marks the finished sign-up; the server then holds the new
        // account and the login button is shown again.
        waitFor(() -> activity.getString(R.string.all_tasks_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.state.account("noa@example.com"));
        assertTrue(activity.findViewById(R.id.btnlogin).isShown());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        start();
        click(R.id.tvForgotPass);
        // Tapping the link turns the form into the reset form, which brings up its own submit
        // button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnForgotPassSubmit).getVisibility());
        type(R.id.etUserAccount, "user@example.com");
        click(R.id.btnForgotPassSubmit);
        waitFor(() -> activity.getString(R.string.msg_sent_your_email).equals(ShadowToast.getTextOfLatestToast()));
        // The server records each reset mail it sends; the first record must carry the typed
        // address.
        assertEquals("user@example.com", server.state.sentMails.get(0).get("email").getAsString());
        // Once the mail has gone, the link reads the forgot_password string again.
        assertEquals(activity.getString(R.string.forgot_password),
                ((TextView) activity.findViewById(R.id.tvForgotPass)).getText().toString());
    }
}
