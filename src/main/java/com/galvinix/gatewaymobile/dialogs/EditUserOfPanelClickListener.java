/*
 * Works like the add-user listener, but for editing. It also carries the UserModel being edited
 * and one more CheckBox, and on each click hands everything, plus the clicked view, to the
 * dialog's edit-user handler.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch;

import com.galvinix.gatewaymobile.interfaces.CallToUsersOfPanelInterface;
import com.galvinix.gatewaymobile.models.UserModel;

import java.util.ArrayList;

/* Forwards clicks to the edit-user handler in CustomDialog. */
public final class EditUserOfPanelClickListener implements View.OnClickListener {
    public final CustomDialog dialog;
    public final ArrayList list;
    public final Resources resources;
    public final EditText firstEditText;
    public final EditText secondEditText;
    /**
     * The user being edited, held by reference, so the handler receives the same object the dialog
     * passed in.
     */
    public final UserModel user;
    public final EditText thirdEditText;
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final EditText fourthEditText;
    public final CheckBox thirdCheckBox;
    public final CheckBox fourthCheckBox;
    public final CheckBox fifthCheckBox;
    public final MultipleToggleSwitch toggleSwitch;
    public final CallToUsersOfPanelInterface callback;

    /**
     * The order of EditTexts, the user and CheckBoxes differs from the add-user listener, so
     * constructor calls must follow this signature exactly.
     */
    public EditUserOfPanelClickListener(CustomDialog dialog, ArrayList list, Resources resources, EditText firstEditText, EditText secondEditText, UserModel user, EditText thirdEditText, CheckBox firstCheckBox, CheckBox secondCheckBox, EditText fourthEditText, CheckBox thirdCheckBox, CheckBox fourthCheckBox, CheckBox fifthCheckBox, MultipleToggleSwitch toggleSwitch, CallToUsersOfPanelInterface callback) {
        this.dialog = dialog;
        this.list = list;
        this.resources = resources;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.user = user;
        this.thirdEditText = thirdEditText;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.fourthEditText = fourthEditText;
        this.thirdCheckBox = thirdCheckBox;
        this.fourthCheckBox = fourthCheckBox;
        this.fifthCheckBox = fifthCheckBox;
        this.toggleSwitch = toggleSwitch;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Forwards the fields in constructor order; five CheckBoxes and four EditTexts share
        // types, so the compiler would not catch a swapped argument.
        this.dialog._lambda$editUserOfPanelDialog$47$CustomDialog(this.list, this.resources, this.firstEditText, this.secondEditText, this.user, this.thirdEditText, this.firstCheckBox, this.secondCheckBox, this.fourthEditText, this.thirdCheckBox, this.fourthCheckBox, this.fifthCheckBox, this.toggleSwitch, this.callback, view);
    }
}
