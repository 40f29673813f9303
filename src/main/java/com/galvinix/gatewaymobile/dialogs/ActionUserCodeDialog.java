package com.galvinix.gatewaymobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToUsersOfPanelInterface;
import com.galvinix.gatewaymobile.models.UserModel;

import java.util.Collections;
import java.util.List;

/**
 * This class allows to open the keypad dialog and easily call the methods of CallToUsersOfPanelInterface
 *
 * @see CallToUsersOfPanelInterface
 */
public class ActionUserCodeDialog {
    /**
     * Holds the instance created by the latest getInstance call. Each call replaces it.
     */
    private static ActionUserCodeDialog ourInstance;
    private CallToUsersOfPanelInterface callToUsersOfPanelInterface;

    private ActionUserCodeDialog(CallToUsersOfPanelInterface callToUsersOfPanelInterface) {
        this.callToUsersOfPanelInterface = callToUsersOfPanelInterface;
    }

    /**
     * Obtains a new instance of this class to call their methods
     *
     * @param callToUsersOfPanelInterface The interface whose methods are called when the code is confirmed
     * @return The instance of this class
     */
    public static ActionUserCodeDialog getInstance(CallToUsersOfPanelInterface callToUsersOfPanelInterface) {
        // Every call builds a new instance, so each caller keeps the interface it passed in.
        ourInstance = new ActionUserCodeDialog(callToUsersOfPanelInterface);
        return ourInstance;
    }

    /**
     * Open the keypad dialog and call the methods of the interface depending on the value of actionType
     *
     * @param users      The users to add, delete or edit
     * @param context    The context of the activity or fragment to open the dialog
     * @param actionType 1 to add, 0 to delete, 2 to edit
     */
    public void openEnterUserCodeDialog(List<UserModel> users, Context context, final int actionType) {

        // Nothing opens when context or users is null or users is empty. The empty check keeps
        // users.get(0) below from throwing for add and edit.
        if (context != null && users != null && !users.isEmpty()) {
            final Dialog dialogKeypadUser = GlobalMethods.createCustomDialog(context, R.layout.popup_usercode, new ColorDrawable(Color.TRANSPARENT));

            setOnClickUserCodeDialog(dialogKeypadUser, users, actionType);
            dialogKeypadUser.show();
        }
    }

    /**
     * Open the keypad dialog and call the methods of the interface depending on the value of actionType
     *
     * @param user       The user to add, delete or edit
     * @param context    The context of the activity or fragment to open the dialog
     * @param actionType 1 to add, 0 to delete, 2 to edit
     */
    public void openEnterUserCodeDialog(UserModel user, Context context, final int actionType) {
        // Wraps one user so add and edit read it as users.get(0). A null user still gives a
        // one-element list, which passes the empty check.
        openEnterUserCodeDialog(Collections.singletonList(user), context, actionType);
    }

    /**
     * Controls the events on click of the buttons of the keypad
     *
     * @param dialog     The dialog that will be used
     * @param users      The users to add, delete, or edit
     * @param actionType 1 to add, 0 to delete, 2 to edit
     */
    private void setOnClickUserCodeDialog(final Dialog dialog, final List<UserModel> users, final int actionType) {
        final EditText etUserCodeAction = dialog.findViewById(R.id.etUserCodeAction);
        // Installs the masking watcher and clears the field, which applies the empty-state input
        // type before the first key press.
        configEditTextWithPassword(etUserCodeAction);

        Button btnActionOk = dialog.findViewById(R.id.btnActionOk);

        btnActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userCodeAction = etUserCodeAction.getText().toString();

                // An empty code never reaches the interface and keeps the dialog open with an
                // error. An actionType other than 0, 1 or 2 dismisses without calling anything.
                if (userCodeAction.length() > 0) {
                    if (actionType == 1) {
                        // Add and edit use only the first user. Delete receives the whole list.
                        callToUsersOfPanelInterface.addUserToPanel(users.get(0), userCodeAction);
                    } else if (actionType == 0) {
                        callToUsersOfPanelInterface.deleteUserFromPanel(users, userCodeAction);
                    } else if (actionType == 2) {
                        callToUsersOfPanelInterface.editUserOfPanel(users.get(0), userCodeAction);
                    }

                    dialog.dismiss();
                } else {
                    etUserCodeAction.setError(dialog.getContext().getResources().getString(R.string.emptyField_error));
                }
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivOne)).setOnClickListener(new View.OnClickListener() {
            // Keys only append. Nothing here limits the code's length.
            public void onClick(View v) {
                String digit = "1";
                etUserCodeAction.append(digit);
            }
        });
        ((ImageView) dialog.findViewById(R.id.ivTwo)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "2";
                etUserCodeAction.append(digit);
            }
        });
        ((ImageView) dialog.findViewById(R.id.ivThree)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "3";
                etUserCodeAction.append(digit);
            }
        });
        ((ImageView) dialog.findViewById(R.id.ivFour)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "4";
                etUserCodeAction.append(digit);
            }
        });
        ((ImageView) dialog.findViewById(R.id.ivFive)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "5";
                etUserCodeAction.append(digit);
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivSix)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "6";
                etUserCodeAction.append(digit);
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivSeven)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "7";
                etUserCodeAction.append(digit);
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivEight)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "8";
                etUserCodeAction.append(digit);
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivNine)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "9";
                etUserCodeAction.append(digit);
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivDel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes only the last character. An empty field is left untouched.
                int txtLength = etUserCodeAction.getText().length();
                if (txtLength > 0) {
                    etUserCodeAction.getText().delete(txtLength - 1, txtLength);
                }
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivZero)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String digit = "0";
                etUserCodeAction.append(digit);
            }
        });

        ((ImageView) dialog.findViewById(R.id.ivEnter)).setOnClickListener(new View.OnClickListener() {
            // Same submit logic as btnActionOk. Both must be changed together or the two buttons
            // will behave differently.
            public void onClick(View v) {
                String userCodeAction = etUserCodeAction.getText().toString();
                if (userCodeAction.length() > 0) {
                    if (actionType == 1) {
                        callToUsersOfPanelInterface.addUserToPanel(users.get(0), userCodeAction);
                    } else if (actionType == 0) {
                        callToUsersOfPanelInterface.deleteUserFromPanel(users, userCodeAction);
                    } else if (actionType == 2) {
                        callToUsersOfPanelInterface.editUserOfPanel(users.get(0), userCodeAction);
                    }
                    dialog.dismiss();
                } else etUserCodeAction.setError(dialog.getContext().getResources().getString(R.string.emptyField_error));
            }
        });
    }

    /**
     * Set the properties of the EditText to display the inserted text as asterisks
     *
     * @param editTextPassword The EditText to be modified
     */
    private void configEditTextWithPassword(final EditText editTextPassword) {
        // Switches the input type as the field goes between empty and non-empty. Only
        // afterTextChanged does any work.
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Once there is text, the password variation shows it masked.
                    editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Moves the cursor back to the end after the input type changes, so the field
                    // stays aligned with digits that append() adds.
                    editTextPassword.setSelection(s.length());
                } else {
                    // When empty, the field goes back to plain text without suggestions, forced
                    // left to right.
                    editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editTextPassword.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
        });

        // setText fires afterTextChanged with an empty Editable, so the empty-state branch runs
        // once at setup.
        editTextPassword.setText("");
    }
}
