/*
 * Shows the current panel's users in a list and lets the user delete them. Each load, whether on
 * start or on a swipe-to-refresh, runs a PanelUsersThread in mode 1 with this fragment as its
 * callback. The completion callback stops the spinner and rebuilds the adapter from the users list
 * held by UserSession's current panel. A delete runs a mode 2 thread with the user's id and is
 * guarded by the static UserPanel.canDeleted flag: the flag is cleared before the thread starts
 * and set again on success or failure, so a second delete while one is pending only gets a toast.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.PanelUsersThread;
import com.galvinix.gatewaymobile.adapters.PanelUserAdapter;
import com.galvinix.gatewaymobile.classes.UserPanel;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToPanelUsersInterface;

import java.util.ArrayList;

public class FragmentPanelUsers extends FragmentParent implements CallToPanelUsersInterface {

    private ListView lvPanelUsers;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panel_users, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void refreshCurrentScreen() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getMyActivity() == null)
            return;
        if (mListener != null)
            mListener.setUsersPanelMode();
        // This runs every time the fragment starts, so the list is reloaded on each return to the
        // screen, after the listener has switched to users-panel mode.
        new PanelUsersThread(getMyActivity(), this, 1).executeOnThreadPool();
    }

    private void initialize(View view) {
        lvPanelUsers = (ListView) view.findViewById(R.id.lvPanelUsers);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        // The swipe starts the same load as onStart; the spinner stays on until the complete or
        // the failed callback turns it off.
        mSwipeRefreshLayout.setOnRefreshListener(() -> new PanelUsersThread(getMyActivity(), this, 1).executeOnThreadPool());
    }

    @Override
    public void onGetUsersPanelComplete() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
        showPanelUsers();
    }

    private void showPanelUsers() {
        if (getMyActivity() == null)
            return;
        if (UserSession.getInstance().getCurrentPanel() == null)
            return;
        ArrayList<UserPanel> userPanels = UserSession.getInstance().getCurrentPanel().getPanelUsersList();
        // With a null or empty list the adapter is cleared, so the ListView shows no rows from
        // before.
        if (userPanels == null || userPanels.isEmpty()) {
            lvPanelUsers.setAdapter(null);
            return;
        }
        // Flags are set on the session's own UserPanel objects, and the adapter's copy holds those
        // same objects, so it sees them.
        setUserPanelCanBeDeleted(userPanels);
        Log.d("showPanelUsers", "size:" + userPanels.size());
        if (userPanels.size() > 0) {
            // The adapter gets a new ArrayList holding the same elements, so changes to that list
            // leave the session's list unchanged.
            PanelUserAdapter adapter = new PanelUserAdapter(getMyActivity(), R.layout.row_panel_user, createUserPanelsDeliver(userPanels), this);
            lvPanelUsers.setAdapter(adapter);
        }
    }

    private ArrayList<UserPanel> createUserPanelsDeliver(ArrayList<UserPanel> orginal) {
        ArrayList<UserPanel> copy = new ArrayList<UserPanel>();
        copy.addAll(orginal);
        return copy;
    }

    // When the current user is a super user of the panel, every other user becomes deletable and the current user does not
    private void setUserPanelCanBeDeleted(ArrayList<UserPanel> userPanelList) {
        if (userPanelList == null || userPanelList.isEmpty())
            return;
        // First pass: find the row whose pk matches the current user's and check whether it is a
        // super user. For pks 5 (current, super), 7 and 9, rows 7 and 9 become deletable and row 5
        // does not; if row 5 is not a super user, no flag is touched.
        boolean isCurrentUserSuperUser = false;
        for (UserPanel userPanel : userPanelList) {
            if (userPanel.getPk() == UserSession.getInstance().getCurrentUser().getPK()) {
                if (userPanel.isSuperUser()) {
                    isCurrentUserSuperUser = true;
                }
            }

        }
        if (isCurrentUserSuperUser) {
            for (UserPanel userPanel : userPanelList) {
                if (userPanel.getPk() == UserSession.getInstance().getCurrentUser().getPK()) {
                    if (userPanel.isSuperUser()) {
                        userPanel.setCanBeDeleted(false);
                        continue;
                    }
                }
                userPanel.setCanBeDeleted(true);
            }
        }
    }

    @Override
    public void OnGetUsersPanelFailed() {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
        if (getMyActivity() == null)
            return;
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    @Override
    public void deletePanelUser(int panelUserId) {
        if (getMyActivity() == null)
            return;
        // The flag is static, so it is shared by every instance of this fragment.
        if (UserPanel.canDeleted) {
            setCanDeleted(false);
            if (mListener != null)
                mListener.toggleAvlPbState(true);
            // The progress indicator stays shown until onDeletePanelUserComplete or
            // OnDeletePanelUserFailed hides it.
            new PanelUsersThread(getMyActivity(), this, 2, panelUserId).executeOnThreadPool();
        } else
            GlobalMethods.showShortTost(getMyActivity(), R.string.action_allready_in_process);
    }

    @Override
    protected void getActionError() {

    }

    private void setCanDeleted(boolean value) {
        UserPanel.canDeleted = value;
    }

    @Override
    public void onDeletePanelUserComplete() {
        setCanDeleted(true);
        if (mListener != null)
            mListener.toggleAvlPbState(false);
        // Redraws from the session's current panel, so the removed user disappears only if the
        // thread updated that list.
        showPanelUsers();
    }

    @Override
    public void OnDeletePanelUserFailed() {
        // Failure re-enables deletes and hides progress but leaves the list as it was.
        setCanDeleted(true);
        if (mListener != null)
            mListener.toggleAvlPbState(false);
    }
}
