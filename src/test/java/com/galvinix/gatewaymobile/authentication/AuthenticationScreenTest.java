/*
 * Opens AuthenticationActivity from its reset_password deep link after a sign-in, then presses the
 * change button with fields filled in turn to check each field rule. It checks a change the server
 * refuses, then one it accepts, which switches the screen to login with the account filled in. The
 * login form then refuses an empty password and the old one before the new one finishes the
 * activity.
 */
package com.galvinix.gatewaymobile.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.ScreenTestBase;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The authentication screen from its deep link against the stand-in: the password change with
 * its field checks and the server's refusal, then the login destination filled from the kept
 * account, refusing the old password and signing in with the new one.
 */
public class AuthenticationScreenTest extends ScreenTestBase {

    private AuthenticationActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String error(int wrapperId) {
        // String.valueOf turns a missing error into "null" instead of throwing, so the assertions
        // just compare text.
        return String.valueOf(((TextInputLayout) activity.findViewById(wrapperId)).getError());
    }

    @Test
    public void passwordChangedThenSignedInAnew() {
        signIn(false);
        // Kept as the last user, so the login form shown after the change is filled with this
        // account.
        GlobalMethods.setStringInPreference("lastUser", "user@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gatewaymobile://reset_password/"));
        activity = Robolectric.buildActivity(AuthenticationActivity.class, link).setup().get();
        View change = view(activity, R.id.btnResetPassword);

        change.performClick();
        // Each press reports the first empty or mismatched field, so once old and new are filled
        // the confirm field carries the error.
        assertEquals(activity.getString(R.string.error_empty), error(R.id.text_inputl_old_password_reset));
        type(R.id.et_old_password_reset, "secret123");
        type(R.id.et_new_password_reset, "newSecret1");
        change.performClick();
        assertEquals(activity.getString(R.string.error_empty), error(R.id.text_inputl_confirm_password_reset));
        type(R.id.et_confirm_password_reset, "newSecret2");
        change.performClick();
        assertEquals(activity.getString(R.string.error_passwords_dont_match), error(R.id.text_inputl_confirm_password_reset));

        type(R.id.et_old_password_reset, "wrong");
        type(R.id.et_confirm_password_reset, "newSecret1");
        change.performClick();
        // A wrong old password is refused by the server; the toast carries the 400 status, and the
        // stored password stays as it was.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("400"));
        assertEquals("secret123", server.state.account("user@example.com").password);

        type(R.id.et_old_password_reset, "secret123");
        change.performClick();
        // With the right old password the change goes through: the server now holds newSecret1,
        // and the login form shows the kept account.
        EditText account = view(activity, R.id.etUserAccount);
        assertEquals("newSecret1", server.state.account("user@example.com").password);
        assertEquals("user@example.com", text(account));
        assertEquals(activity.getString(R.string.label_login), String.valueOf(activity.getSupportActionBar().getTitle()));

        activity.findViewById(R.id.btnlogin).performClick();
        // An empty password is flagged on the field itself.
        assertNotNull(((EditText) activity.findViewById(R.id.etPasswordAccount)).getError());
        type(R.id.etPasswordAccount, "secret123");
        activity.findViewById(R.id.btnlogin).performClick();
        // The old password is now refused and the invalid-account message shows; the new one signs
        // in and finishes the activity.
        waitFor(() -> activity.findViewById(R.id.tvInvalidAccount).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.invalid_user_pass), text(activity.findViewById(R.id.tvInvalidAccount)));
        type(R.id.etPasswordAccount, "newSecret1");
        activity.findViewById(R.id.btnlogin).performClick();
        waitFor(activity::isFinishing);
    }
}
