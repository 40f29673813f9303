/*
 * newInstance resolves the message text at creation and stores it in the fragment arguments, so it
 * survives the dialog being recreated after a configuration change. onCreateDialog casts the host
 * activity to AlertDialogInterface and routes the two buttons to its doPositiveClick and
 * doNegativeClick.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.AlertDialogInterface;

/**
 * Asks to confirm a router restart. The answer goes to the hosting activity, which implements
 * AlertDialogInterface.
 */
public class RestartRouterDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static RestartRouterDialog newInstance(Context context, int messageResId) {
        RestartRouterDialog dialog = new RestartRouterDialog();
        Bundle args = new Bundle();
        // The text is resolved here, so only the string, not the context, is needed later.
        args.putString(ARG_MESSAGE, context.getString(messageResId));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A host activity that doesn't implement AlertDialogInterface makes this cast throw
        // ClassCastException when the dialog is built.
        final AlertDialogInterface listener = (AlertDialogInterface) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.doPositiveClick())
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.doNegativeClick())
                .create();
    }
}
