/*
 * Binds a CustomDialog instance to the form widgets, resources, list and callback it was built
 * with, and on every click calls that dialog's add-user handler with all of them plus the clicked
 * view. The listener reads no widget itself and only keeps references to them.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch;

import com.galvinix.gatewaymobile.interfaces.CallToUsersOfPanelInterface;

import java.util.ArrayList;

/* Forwards clicks to the add-user handler in CustomDialog. */
public final class AddUserOfPanelClickListener implements View.OnClickListener {
    /**
     * The add-user handler is an instance method, so this dialog reference is needed to reach it.
     */
    public final CustomDialog dialog;
    public final ArrayList list;
    public final Resources resources;
    public final EditText firstEditText;
    public final EditText secondEditText;
    public final EditText thirdEditText;
    public final CheckBox firstCheckBox;
    public final EditText fourthEditText;
    public final CheckBox secondCheckBox;
    public final CheckBox thirdCheckBox;
    public final CheckBox fourthCheckBox;
    public final MultipleToggleSwitch toggleSwitch;
    public final CallToUsersOfPanelInterface callback;

    /**
     * The constructor only stores the arguments it is given and makes no copies, so the list and
     * widgets stay shared with the code that created them.
     */
    public AddUserOfPanelClickListener(CustomDialog dialog, ArrayList list, Resources resources, EditText firstEditText, EditText secondEditText, EditText thirdEditText, CheckBox firstCheckBox, EditText fourthEditText, CheckBox secondCheckBox, CheckBox thirdCheckBox, CheckBox fourthCheckBox, MultipleToggleSwitch toggleSwitch, CallToUsersOfPanelInterface callback) {
        this.dialog = dialog;
        this.list = list;
        this.resources = resources;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.thirdEditText = thirdEditText;
        this.firstCheckBox = firstCheckBox;
        this.fourthEditText = fourthEditText;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
        this.fourthCheckBox = fourthCheckBox;
        this.toggleSwitch = toggleSwitch;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Arguments are passed in constructor order; the four EditTexts and four CheckBoxes are
        // indistinguishable by type, so reordering would compile but mix the fields up.
        this.dialog._lambda$addUserOfPanelDialog$52$CustomDialog(this.list, this.resources, this.firstEditText, this.secondEditText, this.thirdEditText, this.firstCheckBox, this.fourthEditText, this.secondCheckBox, this.thirdCheckBox, this.fourthCheckBox, this.toggleSwitch, this.callback, view);
    }
}
