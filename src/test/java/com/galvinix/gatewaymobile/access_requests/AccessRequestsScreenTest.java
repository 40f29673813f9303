/*
 * Drives AccessRequestsMainActivity with Robolectric against the server's access request ar-1,
 * "Weekly cleaning" from "Cleaning Co". List rows show the status and door. A row click opens the
 * request page with a spinner of the account's locks, and accepting or rejecting sends the answer
 * and shows a toast. The server's JSON for the request is read afterwards to check what was
 * stored. A deep link with the request id opens the page directly, behind a login dialog when no
 * session is kept.
 */
package com.galvinix.gatewaymobile.access_requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.ScreenTestBase;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The access requests screen from its start against the stand-in: the list with door names and
 * state, a request accepted with a chosen door, and one opened by a deep link (signing in
 * through the login dialog first) and rejected.
 */
public class AccessRequestsScreenTest extends ScreenTestBase {

    /**
     * The account's first access request as the server stores it; it is read after each answer to
     * check lockId, access_granted and rejected.
     */
    private JsonObject request() {
        return server.state.account("user@example.com").accessRequests.get(0);
    }

    @Test
    public void requestAcceptedWithAChosenDoor() {
        signInAtHome();
        AccessRequestsMainActivity activity = Robolectric.buildActivity(AccessRequestsMainActivity.class).setup().get();
        View row = row(activity, R.id.tvDescription, "Weekly cleaning");
        assertEquals(activity.getString(R.string.pending), text(row.findViewById(R.id.tvRequestStatus)));
        // Before an answer the door label holds only its prefix, with no door name.
        assertEquals(activity.getString(R.string.door) + ": ", text(row.findViewById(R.id.tvDoorName)));

        row.performClick();
        // The page fills in asynchronously, so the wait is on the provider name rather than on the
        // view merely existing.
        waitFor(() -> activity.findViewById(R.id.tvServiceProviderLabel) != null
                && "Cleaning Co".equals(text(activity.findViewById(R.id.tvServiceProviderLabel))));
        Spinner doors = activity.findViewById(R.id.spinnerLocks);
        // The lock spinner is filled once the locks arrive, with Front door preselected.
        waitFor(() -> doors.getAdapter() != null);
        assertEquals("Front door", doors.getSelectedItem());
        activity.findViewById(R.id.btnAccept).performClick();
        waitForToast(activity.getString(R.string.success));

        // The row is found again by its new status, and now names its door.
        row = row(activity, R.id.tvRequestStatus, activity.getString(R.string.accepted));
        assertEquals(activity.getString(R.string.door) + ": Front door", text(row.findViewById(R.id.tvDoorName)));
        // The server stored the chosen lock's id and a non-null grant.
        assertEquals("lock-1", request().get("lockId").getAsString());
        assertFalse(request().get("access_granted").isJsonNull());

        // Answered: accept is off on its page.
        row.performClick();
        waitFor(() -> activity.findViewById(R.id.btnAccept) != null && !activity.findViewById(R.id.btnAccept).isEnabled());
    }

    @Test
    public void aRequestPageBackFromTheBackgroundStillGetsItsReplies() {
        signInAtHome();
        ActivityController<AccessRequestsMainActivity> controller = Robolectric.buildActivity(AccessRequestsMainActivity.class).setup();
        AccessRequestsMainActivity activity = controller.get();
        row(activity, R.id.tvDescription, "Weekly cleaning").performClick();
        waitFor(() -> activity.findViewById(R.id.spinnerLocks) != null
                && ((Spinner) activity.findViewById(R.id.spinnerLocks)).getAdapter() != null);
        // Takes the activity to the background and back while the request page shows; the reject
        // reply must still reach it and raise its toast.
        controller.pause().stop().restart().resume();
        activity.findViewById(R.id.btnReject).performClick();
        waitForToast(activity.getString(R.string.access_request_rejected));
    }

    @Test
    public void deepLinkSignsInThenTheRequestIsRejected() {
        // No door to give: accepting is refused on the page.
        server.state.account("user@example.com").locks.clear();
        // The link carries the request id ar-1; with no session the activity first shows a login
        // dialog.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gatewaymobile://access_request/ar-1"));
        AccessRequestsMainActivity activity = Robolectric.buildActivity(AccessRequestsMainActivity.class, link).setup().get();
        Dialog login = dialog();
        // An empty username is flagged on its wrapper, and then an empty password gets the same
        // check.
        login.findViewById(R.id.confirmLoginBtn).performClick();
        assertEquals(activity.getString(R.string.error_empty),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.usernameWrapper)).getError()));
        ((EditText) login.findViewById(R.id.usernameInput)).setText("user@example.com");
        login.findViewById(R.id.confirmLoginBtn).performClick();
        assertEquals(activity.getString(R.string.error_empty),
                String.valueOf(((TextInputLayout) login.findViewById(R.id.passwordWrapper)).getError()));
        ((EditText) login.findViewById(R.id.passwordInput)).setText("secret123");
        // Valid credentials sign in, and the page for the linked request loads.
        login.findViewById(R.id.confirmLoginBtn).performClick();

        waitFor(() -> activity.findViewById(R.id.tvDescription) != null
                && "Weekly cleaning".equals(text(activity.findViewById(R.id.tvDescription))));
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinnerLocks)).getAdapter() != null);
        activity.findViewById(R.id.btnAccept).performClick();
        waitForToast(activity.getString(R.string.no_door_chosen));
        // Rejecting works, returns to the list, and the server records rejected as true.
        activity.findViewById(R.id.btnReject).performClick();
        waitForToast(activity.getString(R.string.access_request_rejected));
        row(activity, R.id.tvDescription, "Weekly cleaning");
        assertTrue(request().get("rejected").getAsBoolean());
    }

    @Test
    public void deepLinkClosesOnAWrongPasswordAndOpensAtOnceWithAKeptSession() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gatewaymobile://access_request/ar-1"));
        AccessRequestsMainActivity activity = Robolectric.buildActivity(AccessRequestsMainActivity.class, link).setup().get();
        Dialog login = dialog();
        ((EditText) login.findViewById(R.id.usernameInput)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("wrong");
        // A wrong password ends the deep link: the activity finishes rather than asking again.
        login.findViewById(R.id.confirmLoginBtn).performClick();
        waitForToast(activity.getString(R.string.invalid_login));
        assertTrue(activity.isFinishing());

        // Signed in with the account kept, as the app's sign-in keeps it.
        events.clear();
        signIn(false);
        // The last user and password are saved in preferences alongside the account.
        GlobalMethods.setStringInPreference("lastUser", "user@example.com");
        GlobalMethods.setStringInPreference("lastAccountPassword", "secret123");
        AccessRequestsMainActivity opened = Robolectric.buildActivity(AccessRequestsMainActivity.class, link).setup().get();
        waitFor(() -> opened.findViewById(R.id.tvServiceProviderLabel) != null
                && "Cleaning Co".equals(text(opened.findViewById(R.id.tvServiceProviderLabel))));
        // The latest dialog is still the earlier login dialog, so the kept session opened the page
        // without showing a new one.
        assertEquals(login, ShadowDialog.getLatestDialog());
    }
}
