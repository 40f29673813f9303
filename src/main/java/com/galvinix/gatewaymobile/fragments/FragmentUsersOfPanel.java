/*
 * Lists the users of the session's current panel and lets the user add, edit and delete them
 * through dialogs and background threads. All network work goes through the inner
 * ControllerNetwork, which extends ImplementsMethods and passes itself to each thread, so results
 * come back to its overrides. Adapter and dialog callbacks from CallToUsersOfPanelInterface
 * forward to it. onStart and swipe-to-refresh call loadUsers. On success, showUsers reads the
 * users from UserSession's current panel and draws them only while the fragment is visible.
 * Actions that need a user code first open ActionUserCodeDialog with the affected users and an
 * action code.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.AddUserToPanelThread;
import com.galvinix.gatewaymobile.Thread.DeleteUserFromPanelThread;
import com.galvinix.gatewaymobile.Thread.GetUsersOfPanelThread;
import com.galvinix.gatewaymobile.Thread.UpdateUserOfPanelThread;
import com.galvinix.gatewaymobile.adapters.UsersOfPanelAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.ActionUserCodeDialog;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToUsersOfPanelInterface;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.UserModel;
import com.galvinix.gatewaymobile.sys_classes.ImplementsMethods;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * This fragment shows the list of users of the current panel.
 */
public class FragmentUsersOfPanel extends FragmentParent implements CallToUsersOfPanelInterface {

  /**
   * Either lvUsersList shows the rows or tvNoUsers is made visible; showUsers decides which.
   */
  private ListView lvUsersList;
  private TextView tvNoUsers;
  // region Vars

  private SwipeRefreshLayout mSwipeUsersRefreshLayout;
  /**
   * Created on the first non-empty result and reused afterwards through setUsers.
   */
  private UsersOfPanelAdapter usersOfPanelAdapter = null;
  /**
   * One instance for the fragment's lifetime; it is the callback object handed to every thread
   * started here.
   */
  private ControllerNetwork controllerNetwork = new ControllerNetwork();

  // endregion

  // region Constructor
  public FragmentUsersOfPanel() {
  }

  // endregion

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final View currentView = inflater.inflate(R.layout.fragment_users_of_panel, container, false);

    lvUsersList = currentView.findViewById(R.id.lvUsersList);
    tvNoUsers = currentView.findViewById(R.id.tvNoUsers);

    FloatingActionButton fbAddUser = currentView.findViewById(R.id.fbAddUser);
    // The dialog gets this fragment as its callback, so a confirmed add comes back through
    // addUserToPanel.
    fbAddUser.setOnClickListener(
        view -> CustomDialog.getInstance().addUserOfPanelDialog(getMyActivity(), this));

    mSwipeUsersRefreshLayout = currentView.findViewById(R.id.mSwipeUsersRefreshLayout);
    // The refresh spinner cycles through these three colours.
    mSwipeUsersRefreshLayout.setColorSchemeResources(R.color.redState, R.color.my_app_color,
        R.color.greenState);
    mSwipeUsersRefreshLayout.setOnRefreshListener(this::refreshContent);

    return currentView;
  }

  @Subscribe
  @Override
  public void onStart() {
    super.onStart();
    // Unlike the mode switch, the load runs even without a listener; loadUsers itself checks only
    // for the activity.
    if (mListener != null) mListener.setUsersMode();
    refreshContent();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  private void refreshContent() {
    controllerNetwork.loadUsers();
  }

  @Override
  public void onStop() {
    // Passes a null selection to the listener's showDeleteUser before the fragment stops.
    selectForDelete(null);
    super.onStop();
  }

  // region ReadUsers

  private void showUsers() {
    PanelModel panelModel = UserSession.getInstance().getCurrentPanel();
    // With no panel or no user list, nothing changes: the rows and tvNoUsers keep their previous
    // state.
    if (panelModel == null || panelModel.getUsers() == null) return;
    // An empty list only makes tvNoUsers visible; the adapter and its rows are left as they were.
    if (!panelModel.getUsers().isEmpty()) {
      if (usersOfPanelAdapter == null) {
        usersOfPanelAdapter = new UsersOfPanelAdapter(getMyActivity(), R.layout.row_user_of_panel,
            createUsersDeliver(panelModel.getUsers()), this);
      } else {
        // Reuses the existing adapter with a fresh copy; setAdapter is still called below so the
        // list view is attached to it.
        usersOfPanelAdapter.setUsers(createUsersDeliver(panelModel.getUsers()));
      }
      lvUsersList.setAdapter(usersOfPanelAdapter);
      tvNoUsers.setVisibility(View.GONE);
    } else {
      tvNoUsers.setVisibility(View.VISIBLE);
    }
  }
  // endregion ReadUsers

  private ArrayList<UserModel> createUsersDeliver(ArrayList<UserModel> users) {
    // Shallow copy, so the adapter's list is separate from the panel's list but holds the same
    // UserModel objects.
    ArrayList<UserModel> deliver = new ArrayList<>();
    deliver.addAll(users);
    return deliver;
  }

  //-----Callbacks (Interface between Fragment and Adapter)-----------------------------------------

  @Override
  public void openEditDialog(UserModel userModel) {
    CustomDialog.getInstance().editUserOfPanelDialog(getMyActivity(), this, userModel);
  }

  @Override
  public void addUserToPanel(UserModel userModel, String code) {
    controllerNetwork.addUserToPanel(userModel, code);
  }

  /**
   * Left empty, so this fragment shows no toast for an action error.
   */
  @Override
  protected void getActionError() {

  }

  @Override
  public void deleteUserFromPanel(List<UserModel> list, String code) {
    controllerNetwork.deleteUserFromPanel(list, code);
  }

  @Override
  public void editUserOfPanel(UserModel userModel, String code) {
    controllerNetwork.editUserOfPanel(userModel, code);
  }

  @Override
  public void selectForDelete(List<UserModel> userListToDelete) {
    mListener.showDeleteUser(userListToDelete);
  }

  @Override
  public void openEnterUserCodeDialog(UserModel userModel, int actionCode) {
    // Wraps the single user in a one-element immutable list, so single and multiple selections
    // share one dialog path.
    openEnterUserCodeDialog(Collections.singletonList(userModel), actionCode);
  }

  public void openEnterUserCodeDialog(List<UserModel> toDelete, int actionCode) {
    if (getMyActivity() == null) return;
    // The dialog is created with this fragment, which is how the code entered there reaches
    // addUserToPanel, editUserOfPanel or deleteUserFromPanel.
    ActionUserCodeDialog.getInstance(this)
        .openEnterUserCodeDialog(toDelete, getMyActivity(), actionCode);
  }

  class ControllerNetwork extends ImplementsMethods {
    @Override
    public void OnGetUsersOfPanelComplete() {
      // The swipe spinner and progress indicator are stopped before the activity check, so they
      // clear even when the fragment is detached.
      if (mSwipeUsersRefreshLayout != null) mSwipeUsersRefreshLayout.setRefreshing(false);
      if (mListener != null) mListener.toggleAvlPbState(false);
      if (getMyActivity() == null) return;
      // When the fragment is not visible the users are not drawn; they remain only in
      // UserSession's panel.
      if (isFragmentVisible) showUsers();
    }

    @Override
    public void OnGetUsersOfPanelFailed() {
      if (mSwipeUsersRefreshLayout != null) mSwipeUsersRefreshLayout.setRefreshing(false);
      if (getMyActivity() == null) return;
      if (mListener != null) mListener.toggleAvlPbState(false);
      // Failure shows action_failed; here the progress indicator is switched off only while an
      // activity is still present.
      GlobalMethods.showShortTost(getMyActivity(), R.string.action_failed);
    }

    void addUserToPanel(UserModel userModel, String code) {
      mListener.toggleAvlPbState(true);
      new AddUserToPanelThread(getMyActivity(), this, userModel, code).executeOnThreadPool();
    }

    void deleteUserFromPanel(List<UserModel> userModelList, String code) {
      mListener.toggleAvlPbState(true);
      // All selected users go to one thread together with a single code.
      new DeleteUserFromPanelThread(getMyActivity(), this, userModelList, code).executeOnThreadPool();
    }

    void editUserOfPanel(UserModel userModel, String code) {
      mListener.toggleAvlPbState(true);
      new UpdateUserOfPanelThread(getMyActivity(), this, userModel, code).executeOnThreadPool();
    }

    private void loadUsers() {
      // Without an activity neither the progress indicator nor the thread is started.
      if (getMyActivity() == null) return;
      if (mListener != null) mListener.toggleAvlPbState(true);
      new GetUsersOfPanelThread(getMyActivity(), this).executeOnThreadPool();
    }
  }

  /**
   * Left empty, so refresh requests through refreshCurrentScreen do not reload this screen; only
   * onStart and swipe-to-refresh do.
   */
  @Override
  public void refreshCurrentScreen() {

  }
}
