package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;

import org.junit.Test;

/**
 * The camera pictures screen (FragmentPictures): all pictures of the panel, one camera's pictures
 * with a picture taken now, and a picture deleted from its full view.
 */
public class FragmentPicturesTest extends MainActivityTestBase {

    private int serverPictures() {
        synchronized (server.state) {
            return server.state.panel(1).pictures.size();
        }
    }

    @Test
    public void browseTakeAndDeletePictures() {
        signIn();
        click(R.id.ibRightMenu);
        waitFor(() -> drawer.isDrawerOpen(Gravity.START) && activity.findViewById(R.id.llCameraPir).isShown());
        click(R.id.llCameraPir);
        GridView grid = activity.findViewById(R.id.gridPicturesList);
        waitFor(() -> grid.isShown() && grid.getCount() == 2 && grid.getChildCount() == 2);
        assertTrue(shows(grid.getChildAt(0), "Hall camera"));

        // The camera picked from the action bar's list can take a picture now.
        click(R.id.ibCameras);
        waitFor(() -> cameraRow("Hall camera") != null);
        cameraRow("Hall camera").performClick();
        idle();
        assertTrue(((TextView) activity.findViewById(R.id.tvMainTitle)).getText().toString().endsWith("Hall camera"));
        waitFor(() -> activity.findViewById(R.id.ibTakePic).isShown());
        click(R.id.ibTakePic);
        waitFor(() -> grid.getCount() == 3);
        assertEquals(3, serverPictures());

        // A picture opens full size and is deleted from there.
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.ibPicture).performClick();
        waitFor(() -> activity.findViewById(R.id.ibImageDelete).isShown());
        click(R.id.ibImageDelete);
        confirm();
        waitFor(() -> grid.getCount() == 2);
        assertEquals(2, serverPictures());
    }

    /** The camera row of the popup's list that shows the text, or null. */
    private static View cameraRow(String text) {
        ListView list = popupList();
        View row = list == null ? null : row(list, text);
        return row == null ? null : row.findViewById(R.id.llCameraZone);
    }
}
