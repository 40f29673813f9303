/*
 * The constructor looks up the two name fields, their TextInputLayout wrappers and the
 * change-password and update buttons under root once, and keeps them in final fields. Every
 * data-binding hook below is a no-op or returns false, so nothing is ever rebound.
 */
package com.galvinix.gatewaymobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.galvinix.gatewaymobile.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The binding of fragment_my_profile, which has no data variables: it only holds the views by
 * their ids. (Written by hand, as no binding compiler is served.)
 */
public class FragmentMyProfileBinding extends ViewDataBinding {

    public final EditText firstNameEt;
    public final EditText lastNameEt;
    public final TextInputLayout firstWrapper;
    public final TextInputLayout lastWrapper;
    public final Button changePasswordButton;
    public final Button updateButton;

    private FragmentMyProfileBinding(View root) {
        // Passes no binding component and 0 observed local fields, so onFieldChange is never given
        // anything to handle.
        super((Object) null, root, 0);
        // A field is null when root lacks a view with that id.
        firstNameEt = root.findViewById(R.id.firstNameEt);
        lastNameEt = root.findViewById(R.id.lastNameEt);
        firstWrapper = root.findViewById(R.id.firstWrapper);
        lastWrapper = root.findViewById(R.id.lastWrapper);
        changePasswordButton = root.findViewById(R.id.changePasswordButton);
        updateButton = root.findViewById(R.id.updateButton);
        // Lets the data-binding library find this binding again from root.
        setRootTag(root);
    }

    /**
     * Builds a new binding on every call, repeating the six lookups.
     */
    public static FragmentMyProfileBinding bind(View root) {
        return new FragmentMyProfileBinding(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Returns false for any variable id, as there is none to set.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
