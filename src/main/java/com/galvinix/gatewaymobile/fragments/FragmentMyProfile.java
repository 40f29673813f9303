/*
 * Shows the logged-in user's first and last name and lets the user edit and save them.
 * onCreateView renders from the session's cached user, or first calls fetchUser to load that user
 * from the auth API and cache it. updateUI fills both fields from the session user and wires the
 * field watchers and the two buttons. trySubmit checks that neither name is empty, sends the
 * update, stores the returned user in the session and re-renders. The session user is the only
 * source the fields are filled from, so updateUI must run again after every change to it.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.databinding.FragmentMyProfileBinding;
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gateway.suricataCore.network.model.response.User;

public class FragmentMyProfile extends FragmentParent {

    /**
     * Set in onCreateView and read by every other method, so none of them may run before the view
     * is inflated.
     */
    private FragmentMyProfileBinding binding;
    /**
     * Kept so updateUI can detach the watcher it added last time before adding a new one. Without
     * this, each re-render after a fetch or save would stack another listener on the field.
     */
    private SimpleOnTextWatcher firstNameWatcher;
    private SimpleOnTextWatcher lastNameWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_profile, container, false);
        // A cached user is rendered at once with no network call; otherwise the fields stay empty
        // until fetchUser's callback runs updateUI.
        if (UserSession.getInstance().getLoggedInUser() != null) {
            updateUI();
        } else {
            fetchUser();
        }

        return binding.getRoot();
    }

    private void fetchUser() {
        NetworkManager.promise(NetworkManager.get().getAuthApi().getUser())
                .done(user -> {
                    // Any Throwable raised while caching or rendering inside the network callback
                    // is printed rather than thrown out of the callback.
                    try {
                        UserSession.getInstance().setLoggedInUser(user);
                        updateUI();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                })
                .fail(result -> {
                    try {
                        Toast.makeText(getActivity(), "Failed to fetch user from remote.", Toast.LENGTH_SHORT).show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void updateUI() {
        final User loggedInUser = UserSession.getInstance().getLoggedInUser();
        // On a re-render the previous watchers are still attached while setText runs, so they fire
        // and clear any error that trySubmit had shown.
        binding.firstNameEt.setText(loggedInUser.getFirstName());
        binding.lastNameEt.setText(loggedInUser.getLastName());
        binding.firstNameEt.removeTextChangedListener(firstNameWatcher);
        binding.lastNameEt.removeTextChangedListener(lastNameWatcher);
        // Any edit to the first-name field clears that field's error, so a validation message
        // disappears as soon as the user starts typing.
        firstNameWatcher = new SimpleOnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.firstWrapper.setError("");
                binding.firstWrapper.setErrorEnabled(false);
            }
        };
        binding.firstNameEt.addTextChangedListener(firstNameWatcher);
        lastNameWatcher = new SimpleOnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.lastWrapper.setError("");
                binding.lastWrapper.setErrorEnabled(false);
            }
        };
        binding.lastNameEt.addTextChangedListener(lastNameWatcher);
        // The button only navigates when the host activity implements CallToMainInterface; in any
        // other host the click does nothing.
        binding.changePasswordButton.setOnClickListener(v -> {
            if (getActivity() instanceof CallToMainInterface) {
                ((CallToMainInterface) getActivity()).loadChangePasswordScreen();
            }
        });
        // setOnClickListener replaces the earlier listener, so repeated calls to updateUI leave
        // one click handler per button.
        binding.updateButton.setOnClickListener(v -> trySubmit());
    }

    private void trySubmit() {
        final Editable firstNameEditable = binding.firstNameEt.getText();
        final Editable lastNameEditable = binding.lastNameEt.getText();
        if (firstNameEditable == null ||lastNameEditable ==null){
            return;
        }
        final String firstName = firstNameEditable.toString();
        final String lastName = lastNameEditable.toString();
        // Both fields are checked before anything is sent, so both errors can show together. For
        // example, with both fields empty, both wrappers show emptyField_error and no request is
        // made.
        boolean isValid = true;
        if (TextUtils.isEmpty(firstName)) {
            isValid = false;
            binding.firstWrapper.setErrorEnabled(true);
            binding.firstWrapper.setError(getString(R.string.emptyField_error));
        }
        if (TextUtils.isEmpty(lastName)) {
            isValid = false;
            binding.lastWrapper.setErrorEnabled(true);
            binding.lastWrapper.setError(getString(R.string.emptyField_error));
        }
        if (isValid) {
            // The request carries only the two names. On success the user returned by the server
            // replaces the session user.
            NetworkManager.promise(NetworkManager.get().getAuthApi().updateUser(new User(firstName, lastName)))
                    .done(result -> {
                        try {
                            Toast.makeText(getActivity(), "User Profile Updated.", Toast.LENGTH_SHORT).show();
                            UserSession.getInstance().setLoggedInUser(result);
                            updateUI();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    })
                    .fail(result -> {
                        try {
                            Toast.makeText(getActivity(), "Failed to update user.", Toast.LENGTH_SHORT).show();
                            // The session user is unchanged on failure, so this re-render puts the
                            // last saved names back into the fields and drops the user's edits.
                            updateUI();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void refreshCurrentScreen() {

    }

    @Override
    protected void getActionError() {

    }
}
