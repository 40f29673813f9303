/*
 * Lets the user change a password. Three input fields are validated locally, then a request
 * carrying the old password and the new one twice is sent through NetworkManager while a
 * non-cancelable progress dialog blocks the screen. A response with a non-empty detail counts as
 * success and offers a return to login through the hosting activity; an empty detail or a failed
 * call shows a failure alert. Each field's error is cleared as soon as the user edits that field.
 */
package com.galvinix.gatewaymobile.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.databinding.ChangePasswordFragmentLayoutBinding;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gateway.suricataCore.network.model.request.ChangePasswordRequest;

public class ChangePasswordFragment extends Fragment {

    public static final String TAG = "ChangePasswordFragment";
    private ChangePasswordFragmentLayoutBinding binding;
    /**
     * Minimum length for both new-password fields: a 6-character entry is rejected and a
     * 7-character one passes.
     */
    public static final int PASSWORD_LENGTH = 7;
    private ProgressDialog mChangePasswordProgressBar;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that attaches an empty arguments bundle; all input comes from the layout fields.
     */
    public static ChangePasswordFragment newInstance() {
        Bundle bundle = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.change_password_fragment_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTextChangedListeners();
    }

    /**
     * Each watcher clears only its own field's error, both the flag and the message, so errors
     * from a previous submit disappear field by field as the user types.
     */
    private void initTextChangedListeners() {
        binding.currentPassword.addTextChangedListener(new SimpleOnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.currentPasswordTIL.setErrorEnabled(false);
                binding.currentPasswordTIL.setError(null);
            }
        });
        binding.firstPassword.addTextChangedListener(new SimpleOnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.firstPasswordTIL.setErrorEnabled(false);
                binding.firstPasswordTIL.setError(null);
            }
        });
        binding.secondPassword.addTextChangedListener(new SimpleOnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.secondPassworddTIL.setErrorEnabled(false);
                binding.secondPassworddTIL.setError(null);
            }
        });
        binding.btnSubmit.setOnClickListener(view -> {
            // Only the current and first fields are passed on; the confirmation field is read
            // later inside validateInput.
            if(binding.currentPassword.getText() != null && binding.firstPassword.getText() != null) {
                //if all is ok, change password
                changePassword(binding.currentPassword.getText().toString(),
                        binding.firstPassword.getText().toString());
            }
        });
    }

    private void changePassword(String oldPassword, String newPassword){
        // Validation runs first, so nothing is sent and no progress dialog appears when a field is
        // invalid or the network is down.
        if (!validateInput()) return;

        GlobalMethods.closeSoftKey(getActivity());

        // A new progress dialog is created for each attempt and kept in the field so that both the
        // done and fail callbacks can dismiss it.
        mChangePasswordProgressBar = new ProgressDialog(getActivity());
        mChangePasswordProgressBar.setIndeterminate(true);
        mChangePasswordProgressBar.setMessage(getString(R.string.change_password_in_progress_message));
        mChangePasswordProgressBar.setCancelable(false);
        mChangePasswordProgressBar.setCanceledOnTouchOutside(false);
        mChangePasswordProgressBar.show();

        // The new password fills both the new and the confirmation slots, because validateInput
        // has already checked that the two fields match.
        ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword, newPassword);
        NetworkManager.promise(NetworkManager.get().getAuthApi().changePassword(request))
                .done((response) -> {
                    mChangePasswordProgressBar.dismiss();
                    // Success is judged by a non-empty detail in the response, not by the call
                    // completing; a completed call with a null or empty detail shows the failure
                    // alert.
                    if(response.getDetail() != null && !response.getDetail().isEmpty()) {
                        // The fragment may be detached by the time the response arrives, so every
                        // alert checks for an activity first.
                        if (getActivity() != null)
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.success_title)
                                    .setMessage(getString(R.string.change_pass_success_msg))
                                    .setPositiveButton(R.string.ok, (dialogInterface, i) ->
                                    {
                                        // Returning to login works only when the host activity
                                        // implements CallToMainInterface; otherwise OK just closes
                                        // the alert.
                                        if (getActivity() != null && getActivity() instanceof CallToMainInterface) {
                                            ((CallToMainInterface) getActivity()).goToLogin();
                                        }
                                    }).show();
                    } else {
                        if (getActivity() != null)
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.error)
                                    .setMessage(getString(R.string.change_pass_fail_msg))
                                    .setPositiveButton(R.string.ok, null).show();
                    }
                    Log.i("Change password", response.toString());
                }).fail((exception) -> {
                    mChangePasswordProgressBar.dismiss();
                    if (getActivity() != null)
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.error).setMessage(getString(R.string.change_pass_fail_msg)).setPositiveButton(R.string.ok, null).show();
                });
    }



    /**
     * Checks every field instead of stopping at the first problem, so all errors show at once. For
     * example, an empty current password and a 5-character new password flag both fields in one
     * pass.
     */
    private boolean validateInput(){
        String currentPasswordString = binding.currentPassword.getText().toString();
        String newFirstPasswordString = binding.firstPassword.getText().toString();
        String newSecondPasswordString = binding.secondPassword.getText().toString();
        boolean valid = true;

        if (TextUtils.isEmpty(currentPasswordString)) {
            binding.currentPasswordTIL.setErrorEnabled(true);
            binding.currentPasswordTIL.setError(getString(R.string.change_password_field_empty_error));
            valid = false;
        }
        if (TextUtils.isEmpty(newFirstPasswordString)) {
            binding.firstPasswordTIL.setErrorEnabled(true);
            binding.firstPasswordTIL.setError(getString(R.string.change_password_field_empty_error));
            valid = false;
        } else if(binding.firstPassword.length() < PASSWORD_LENGTH )
        {
            binding.firstPasswordTIL.setErrorEnabled(true);
            binding.firstPasswordTIL.setError(getString(R.string.change_password_password_bad));
            valid = false;
        }

        if (TextUtils.isEmpty(newSecondPasswordString)) {
            binding.secondPassworddTIL.setErrorEnabled(true);
            binding.secondPassworddTIL.setError(getString(R.string.change_password_field_empty_error));
            valid = false;
        } else if(binding.secondPassword.length() < PASSWORD_LENGTH) {
            binding.secondPassworddTIL.setErrorEnabled(true);
            binding.secondPassworddTIL.setError(getString(R.string.change_password_password_bad));
            valid = false;
        } else if(TextUtils.isEmpty(newFirstPasswordString) || !newFirstPasswordString.equals(newSecondPasswordString)) {
            binding.secondPassworddTIL.setErrorEnabled(true);
            binding.secondPassworddTIL.setError(getString(R.string.change_password_password_mismatch));
            valid = false;
        }

        // The connectivity check runs after the field checks, so field errors are still marked,
        // but a missing connection alone forces false and shows its own alert.
        if(!GlobalMethods.IsNetworkConnected(getActivity())) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.error).setMessage(R.string.no_network_connection).setPositiveButton(R.string.ok, null).show();
            return false;
        }

        return valid;
    }
}
