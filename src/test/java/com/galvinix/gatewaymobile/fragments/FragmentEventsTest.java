package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;

import org.junit.Test;

/**
 * The panel's event log (FragmentEvents): the newest page with dates, the next page loaded as
 * the list reaches its end, and an alarm's picture shared.
 */
public class FragmentEventsTest extends MainActivityTestBase {

    @Test
    public void eventsPageByPage() {
        for (int i = 0; i < 20; i++) server.report(1, 1302, "Low battery " + i, 2, 4);
        signIn();
        click(R.id.ibRightMenu);
        waitFor(() -> drawer.isDrawerOpen(Gravity.START) && activity.findViewById(R.id.llEvents).isShown());
        click(R.id.llEvents);
        ListView events = activity.findViewById(R.id.listview_event);
        waitFor(() -> events != null && events.isShown() && row(events, "Low battery 19") != null);
        TextView date = row(events, "Low battery 19").findViewById(R.id.tvDate);
        assertTrue("the event's time shows", date.getText().length() > 0);

        // The server sends 20 a page; the end of the list brings the next one.
        assertEquals(20, events.getCount());
        events.setSelection(19);
        waitFor(() -> events.getCount() == 25);
        events.setSelection(24);
        waitFor(() -> row(events, "Area armed") != null);
        assertNotNull(row(events, "Burglary alarm ( 2 " + activity.getString(R.string.pictures) + " )"));

        // The alarm's picture is shared through the app's file provider.
        row(events, "Burglary alarm ( 2 " + activity.getString(R.string.pictures) + " )").performClick();
        click(R.id.ibImageShare);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.galvinix.gatewaymobile.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
