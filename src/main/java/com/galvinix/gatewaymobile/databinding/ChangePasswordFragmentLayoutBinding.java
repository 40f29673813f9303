/*
 * bind runs the constructor, which looks each view up under root once and keeps it, so callers
 * read fields instead of repeating findViewById. Every overridden binding hook returns false or
 * does nothing, so invalidation and pending-binding checks lead to no work.
 */
package com.galvinix.gatewaymobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.galvinix.gatewaymobile.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The binding of change_password_fragment_layout, which has no data variables: it only holds the
 * views by their ids. (Written by hand, as no binding compiler is served.)
 */
public class ChangePasswordFragmentLayoutBinding extends ViewDataBinding {

    public final EditText currentPassword;
    public final EditText firstPassword;
    public final EditText secondPassword;
    public final TextInputLayout currentPasswordTIL;
    public final TextInputLayout firstPasswordTIL;
    public final TextInputLayout secondPassworddTIL;
    public final Button btnSubmit;

    private ChangePasswordFragmentLayoutBinding(View root) {
        // No binding component is passed and 0 local fields are observed, which is why
        // onFieldChange never has anything to react to.
        super((Object) null, root, 0);
        // findViewById returns null when root has no view with that id, so each field is null
        // unless the layout contains the view.
        currentPassword = root.findViewById(R.id.currentPassword);
        firstPassword = root.findViewById(R.id.firstPassword);
        secondPassword = root.findViewById(R.id.secondPassword);
        currentPasswordTIL = root.findViewById(R.id.currentPasswordTIL);
        firstPasswordTIL = root.findViewById(R.id.firstPasswordTIL);
        secondPassworddTIL = root.findViewById(R.id.secondPassworddTIL);
        btnSubmit = root.findViewById(R.id.btnSubmit);
        // Tags root with this binding, so the data-binding library can find it again from the root
        // view.
        setRootTag(root);
    }

    /**
     * Each call builds a new binding and repeats the lookups; it does not reuse one already tagged
     * on root.
     */
    public static ChangePasswordFragmentLayoutBinding bind(View root) {
        return new ChangePasswordFragmentLayoutBinding(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Returns false for every variable id, reporting that nothing was set.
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
