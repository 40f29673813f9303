/*
 * Builds and shows modal forms for schedules, email notification filters, emergency phones, report
 * channels, GPS tracker names, panel users, panel names, a notification email, the user code with
 * remote password, and the steps after adding a panel. One shared instance holds a single Dialog
 * and the views of the current form, so a new form is refused while another is showing. Each show
 * method inflates a layout through initDialog or initDialogFading, wires its buttons and fills
 * fields from the passed model. Saving either calls a network API and tells the listener on
 * success and failure alike, or hands the edited model to the listener to finish.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData;
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailFilter;
import com.galvinix.gateway.suricataCore.util.NotificationsEmailsEventsCIDS;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.adapters.NotificationsAdapter;
import com.galvinix.gatewaymobile.classes.EmergencyPhone;
import com.galvinix.gatewaymobile.classes.UserPanel;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.CollectionUtil;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.global.Util;
import com.galvinix.gatewaymobile.interfaces.CallToEmergencyPhonesInterface;
import com.galvinix.gatewaymobile.interfaces.CallToGpsTrackerInterface;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.interfaces.CallToNotificationInterface;
import com.galvinix.gatewaymobile.interfaces.CallToNotificationsEmailInterface;
import com.galvinix.gatewaymobile.interfaces.CallToPanelsManageInterface;
import com.galvinix.gatewaymobile.interfaces.CallToReportChannelsInterface;
import com.galvinix.gatewaymobile.interfaces.CallToSchedulesInterface;
import com.galvinix.gatewaymobile.interfaces.CallToUsersOfPanelInterface;
import com.galvinix.gatewaymobile.interfaces.CallToWebParentInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.UserModel;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.EmergencyPhones;
import com.galvinix.gatewaymobile.network.model.response.GpsTracker;
import com.galvinix.gatewaymobile.network.model.response.ReportChannel;
import com.galvinix.gatewaymobile.network.model.response.ScheduleData;
import com.galvinix.gatewaymobile.widgets.MultiSpinner;
import com.github.aakira.expandablelayout.ExpandableLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Singleton: every caller shares one instance, so the dialog and view fields below describe
 * whichever form was built last. Each method builds or touches views, so calls belong on the UI
 * thread.
 */
public class CustomDialog {
    public static final String TAG = "CustomDialog";
    /**
     * Created eagerly with the class and returned by getInstance; the private constructor keeps it
     * the only instance.
     */
    private static final CustomDialog ourInstance = new CustomDialog();

    /**
     * Gates validateUserCode: while false, every user code passes. The edit user form starts it
     * false and sets it on the first focus change of the code field; the add user form sets it
     * true at once.
     */
    private boolean isUserCodeChangedByUser = false;
    /**
     * Action checkboxes shared by the schedule and user forms. The schedule form's listeners read
     * these fields rather than locals, so they point at the views of the form built last.
     */
    private CheckBox cbDisarm;
    private CheckBox cbStay;
    private CheckBox cbArm;

    /**
     * Held weakly so the form kept in this singleton does not keep the opening screen alive.
     * initDialog and initDialogFading replace it on every call, even when they then refuse to open
     * a form.
     */
    protected WeakReference<Context> context;
    /**
     * The one dialog all forms use. Its isShowing state decides whether a new form may open, and
     * every button handler dismisses this same object.
     */
    private Dialog dialog;

    /**
     * Layout resource of the current form, set only when a new dialog is actually created.
     */
    private int resId;

    /**
     * Views of the schedule form, looked up by the setters that showAddScheduleDialog calls and
     * read back when its positive button is pressed.
     */
    private ExpandableLayout expandableLayout;
    private MultiSpinner spinnerAreasOrOutputs;
    private MultiSpinner spinnerDays;
    private TimePicker timePicker;
    private Spinner spinnerTimeZone;

    private CustomDialog() {
    }

    public static CustomDialog getInstance() {
        return ourInstance;
    }

    /**
     * Creates a non-cancelable dialog with the sliding style for the given layout and returns
     * true. It returns false when a form is still showing or the context is gone. Callers must
     * return at once on false, since dialog then still refers to the showing form, and only the
     * form's own buttons can close it.
     */
    private boolean initDialog(Context context, int resId) {
        this.context = new WeakReference(context);
        // The showing check runs before anything is created, so a second request while a form is
        // open is dropped instead of replacing it.
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        this.resId = resId;
        if (this.context == null) {
            return false;
        }
        if (this.context.get() == null) {
            return false;
        }
        dialog = new Dialog(this.context.get(), R
                .style.dialogAnimSliding);
        dialog.setCancelable(false);
        dialog.setContentView(this.resId);
        return true;
    }

    /**
     * Same steps as initDialog but with the fading style and no title bar. requestWindowFeature
     * runs before setContentView because the Dialog API only accepts window features before
     * content is set.
     */
    private boolean initDialogFading(Context context, int resId) {
        this.context = new WeakReference(context);
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        this.resId = resId;
        if (this.context == null) {
            return false;
        }
        if (this.context.get() == null) {
            return false;
        }
        dialog = new Dialog(this.context.get(), R.style.dialogAnimFading);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this.resId);
        return true;
    }

    /**
     * Shows the add or edit schedule form for the areas or outputs of the session's current panel.
     * With scheduleToEdit null it creates a new schedule; otherwise it edits that object in place
     * and sends an update. The spinners, time picker and time zone spinner must be set up before
     * setDataForEdit fills them. Any exception during setup is logged and the form is not shown.
     */
    public void showAddScheduleDialog(ScheduleData.ActionType actionType, final Context context, final ScheduleData scheduleToEdit, final CallToSchedulesInterface mListener) {
        try {
            if (context == null) {
                return;
            }

            // False means another form is open or the context is gone, and no view lookups may run
            // then.
            if (!initDialogFading(context, R
                    .layout.custom_dialog_schedule_info)) {
                return;
            }

            Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
            setImgBtnDialogClose();
            ((TextView) dialog.findViewById(R.id.tvItemsTitle)).setText(actionType == ScheduleData.ActionType.Area ? R.string.areas : R.string.outputs);
            // The delete button is visible only when editing; its handler receives scheduleToEdit.
            setImgBtnDialogDelete(scheduleToEdit, mListener);

            cbDisarm = (CheckBox) dialog.findViewById(R.id.cbDisarm);
            cbStay = (CheckBox) dialog.findViewById(R.id.cbStay);
            cbArm = (CheckBox) dialog.findViewById(R.id.cbArm);

            // The three action boxes act like radio buttons: checking one clears the other two.
            // Unchecking leaves none checked, which the positive button's validation then rejects.
            cbDisarm.setOnCheckedChangeListener((compoundButton, isDisarmChecked) -> {
                if (isDisarmChecked) {
                    cbArm.setChecked(false);
                    cbStay.setChecked(false);
                }
            });

            cbArm.setOnCheckedChangeListener((compoundButton, isArmChecked) -> {
                if (isArmChecked) {
                    cbDisarm.setChecked(false);
                    cbStay.setChecked(false);
                }
            });

            cbStay.setOnCheckedChangeListener((compoundButton, isStayChecked) -> {
                if (isStayChecked) {
                    cbArm.setChecked(false);
                    cbDisarm.setChecked(false);
                }
            });

            // Outputs have only two actions, so Stay is hidden and Arm and Disarm are relabelled
            // On and Off. On save, Arm maps to OutputOn and anything else to OutputOff.
            if (actionType == ScheduleData.ActionType.Output) {
                cbStay.setVisibility(View.GONE);
                cbArm.setText(R.string.on);
                cbDisarm.setText(R.string.off);
            }

            ((TextView) dialog.findViewById(R.id.tvScheduleInfoTitle)).setText(scheduleToEdit!=null ? R.string.edit_schedule :R.string.add_schedule);

            // Builds the spinner from the current panel's list; its positions are what the save
            // code maps back to ids.
            setSpinnerAreasOrOutputs(actionType, context);

            setSpinnerWeekDays(context);

            setTimePicker();

            setAdvanced();

            setSpinnerTimeZone(scheduleToEdit, context);

            setCancelBtn();

            // Runs after all widgets are set up, so checking a box here also fires the exclusivity
            // listeners above.
            if (scheduleToEdit != null) {
                setDataForEdit(scheduleToEdit, actionType);
            }

            // Validation runs in order: action, then items, then days. Each failure shows a toast
            // and keeps the form open.
            btnPositive.setOnClickListener(view -> {
                if (!validateAtLeastOneChecked(context, cbArm, cbDisarm, cbStay)) {
                    return;
                }

                if (!validateAtLeastOneChosen(spinnerAreasOrOutputs, actionType, context)) {
                    return;
                }

                if (!validateAtLeastOneDayChosen(spinnerDays, context)) {
                    return;
                }

                // When editing, the passed object itself is changed, so the caller's instance
                // holds the new values even if the request fails.
                ScheduleData schedule = scheduleToEdit == null ? new ScheduleData() : scheduleToEdit;

                // The time zone is stored as its id string, as listed by TimeZone.getAvailableIDs.
                schedule.timezone = spinnerTimeZone.getSelectedItem().toString();

                // The spinner follows the panel's list order; the values sent are the ids of the
                // chosen areas or outputs, as the list and the edit dialog read them back.
                ArrayList<Integer> ids = new ArrayList();
                boolean[] selectedItems = spinnerAreasOrOutputs.getSelected();
                for (int ii = 0; ii < selectedItems.length; ii++) {
                    if (selectedItems[ii]) {
                        // Index ii maps to the same position in the panel list, so the panel's
                        // areas or outputs must keep their order between building the spinner and
                        // pressing save.
                        ids.add(actionType == ScheduleData.ActionType.Area ? UserSession.getInstance().getCurrentPanel().getAreas().get(ii).getId()
                                : UserSession.getInstance().getCurrentPanel().getOutputs().get(ii).getId());
                    }
                }
                // A fresh params object replaces any earlier one. An edited schedule therefore
                // carries only the ids chosen now, under area ids or output ids according to the
                // form type.
                ScheduleData.ScheduleParams params = new ScheduleData.ScheduleParams();
                if (actionType == ScheduleData.ActionType.Area) {
                    params.setAreaIds(ids);
                } else {
                    params.setOutputIds(ids);
                }
                schedule.setScheduleParams(params);

                // Spinner order is Monday..Sunday; Sunday is sent as 0.
                ArrayList<Integer> days = new ArrayList();
                // Example: Monday (dd 0) and Sunday (dd 6) selected give days [1, 0]; Friday (dd
                // 4) alone gives [5].
                for (int dd = 0; dd < spinnerDays.getSelected().length; dd++) {
                    if (spinnerDays.getSelected()[dd]) {
                        if (dd == 6) {
                            days.add(0);
                        } else {
                            days.add(dd + 1);
                        }
                    }
                }
                // Replaces the whole day list rather than merging with the old one.
                schedule.daysOfWeek = days;

                // Clearing focus first makes the picker take in a value still being typed in its
                // fields before hour and minute are read. In 24-hour mode the hour is 0..23.
                timePicker.clearFocus();
                schedule.hour = timePicker.getCurrentHour();
                schedule.minute = timePicker.getCurrentMinute();

                // For areas, a checked Arm gives Arm; otherwise a checked Stay gives StayArm;
                // otherwise Disarm. For outputs, a checked Arm (shown as On) gives OutputOn;
                // otherwise OutputOff. Validation has already ensured one box is checked.
                schedule.action = actionType == ScheduleData.ActionType.Area ? cbArm.isChecked() ? ScheduleData.Action.Arm:
                        cbStay.isChecked() ? ScheduleData.Action.StayArm: ScheduleData.Action.Disarm
                        :cbArm.isChecked()? ScheduleData.Action.OutputOn: ScheduleData.Action.OutputOff;

                // On success the listener gets the server's result. On failure it gets
                // scheduleToEdit after a toast, and that is null when adding.
                if (scheduleToEdit != null) {
                    NetworkManager.promise(NetworkManager.get().getAreasApi().updateSchedule(
                            UserSession.getInstance().getCurrentPanel().getId(), schedule.id, schedule))
                            .done(mListener::addOrEditScheduleDone)
                            .fail(error -> {
                                Log.e(TAG, "Failed to edit Schedule", error);
                                Toast.makeText(context, context.getString(R.string.edit_schedule_failed), Toast.LENGTH_SHORT).show();
                                mListener.addOrEditScheduleDone(scheduleToEdit);
                            });
                } else {
                    NetworkManager.promise(NetworkManager.get().getAreasApi().addSchedule(
                            UserSession.getInstance().getCurrentPanel().getId(), schedule))
                            .done(mListener::addOrEditScheduleDone)
                            .fail(error -> {
                                Log.e(TAG, "Failed to add Schedule", error);
                                Toast.makeText(context, context.getString(R.string.add_schedule_failed), Toast.LENGTH_SHORT).show();
                                mListener.addOrEditScheduleDone(scheduleToEdit);
                            });
                }

                // The form closes right after the request starts, without waiting for its result.
                GlobalMethods.closeSoftKey(view);
                dialog.dismiss();
            });

            dialog.show();

            // After show, the window's current attributes are copied into lp and only the width is
            // changed, so the form spans the screen width.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            if (dialog.getWindow() != null) {
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = GlobalMethods.getScreenWidth(context);
                dialog.getWindow().setAttributes(lp);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to show add Schedule dialog", e);
        }
    }

    /**
     * Starts the advanced section collapsed; tapping its header row expands or collapses it.
     */
    private void setAdvanced() {
        expandableLayout = (ExpandableLayout) dialog.findViewById(R.id.expandAdvanced);
        expandableLayout.collapse();
        RelativeLayout rlAdvanced = (RelativeLayout) dialog.findViewById(R.id.rlAdvanced);
        rlAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableLayout.toggle();
            }
        });
    }

    /**
     * Copies the schedule's action, items, days and time into the form widgets. Items are matched
     * by id to positions in the current panel's list. Ids with no match are skipped, so an item no
     * longer on the panel stays unselected.
     */
    private void setDataForEdit(ScheduleData scheduleToEdit, ScheduleData.ActionType actionType) {
        // Arm and OutputOn share the Arm box; Disarm and OutputOff share the Disarm box.
        switch (scheduleToEdit.action) {
            case Arm:
            case OutputOn:
                cbArm.setChecked(true);
                break;
            case StayArm:
                cbStay.setChecked(true);
                break;
            case Disarm:
            case OutputOff:
                cbDisarm.setChecked(true);
                break;
        }

        // Sized to the same panel list the spinner was built from, so each slot lines up with a
        // spinner entry.
        boolean[] areas = new boolean[actionType == ScheduleData.ActionType.Area ?
                UserSession.getInstance().getCurrentPanel().getAreas().size() :
                UserSession.getInstance().getCurrentPanel().getOutputs().size()];

        List<Integer> ids = scheduleToEdit.ids();

        ArrayList<OutputModel> outputs = UserSession.getInstance().getCurrentPanel().getOutputs();
        ArrayList<AreaModel> areasList = UserSession.getInstance().getCurrentPanel().getAreas();

        for (int ii = 0; ii < ids.size(); ii++) {
            if (actionType == ScheduleData.ActionType.Output) {
                for (int jj = 0; jj < outputs.size(); jj++) {
                    if (outputs.get(jj).getId() == ids.get(ii)) {
                        areas[jj] = true;
                        break;
                    }

                }
            } else {
                for (int jj = 0; jj < areasList.size(); jj++) {
                    if (areasList.get(jj).getId() == ids.get(ii)) {
                        areas[jj] = true;
                        break;
                    }

                }
            }
        }
        spinnerAreasOrOutputs.setSelected(areas);

        boolean[] days = new boolean[7];

        // Reverses the Monday-first order used on save: day 0 (Sunday) goes to slot 6 and day n to
        // slot n-1. Example: daysOfWeek [0, 3] selects slots 6 and 2, Sunday and Wednesday.
        for (int ii = 0; ii < 7; ii++) {
            if (ii == 0) {
                days[6] = scheduleToEdit.daysOfWeek.contains(0);
                continue;
            }
            days[ii - 1] = scheduleToEdit.daysOfWeek.contains(ii);
        }
        spinnerDays.setSelected(days);
        timePicker.setCurrentHour(scheduleToEdit.hour);
        timePicker.setCurrentMinute(scheduleToEdit.minute);
    }

    /**
     * Fills the multi-select spinner with the names of the current panel's areas or outputs, in
     * list order. The save and edit code rely on that position order. The selection callback does
     * nothing because the form reads getSelected only when saved.
     */
    private void setSpinnerAreasOrOutputs(ScheduleData.ActionType actionType, Context context) {
        spinnerAreasOrOutputs = (MultiSpinner) dialog.findViewById(R.id.spinnerMultiIds);
        spinnerAreasOrOutputs.setAllSelectedDisplayMode(MultiSpinner.AllSelectedDisplayMode.DisplayAllItems);

        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);
        if (actionType == ScheduleData.ActionType.Area) {
            spinnerAreasOrOutputs.setHint(R.string.pick_areas_hint);
            adapter.addAll(CollectionUtil.transform(UserSession.getInstance().getCurrentPanel().getAreas(), AreaModel::getName));
        } else {
            spinnerAreasOrOutputs.setHint(R.string.pick_outputs_hint);
            adapter.addAll(CollectionUtil.transform(UserSession.getInstance().getCurrentPanel().getOutputs(), OutputModel::getName));
        }
        spinnerAreasOrOutputs.setAdapter(adapter, false, selected -> {});
    }

    /**
     * Lists localized weekday names starting on Monday. DateFormatSymbols.getWeekdays indexes days
     * from Sunday at 1 to Saturday at 7, with an empty slot 0. Taking 2..7 and then 1 gives Monday
     * through Sunday.
     */
    private void setSpinnerWeekDays(Context context) {
        spinnerDays = (MultiSpinner) dialog.findViewById(R.id.spinnerMultiDays);
        spinnerDays.setAllSelectedDisplayMode(MultiSpinner.AllSelectedDisplayMode.DisplayAllItems);

        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);

        Locale locale = Locale.getDefault();
        String[] inputWeekdays = new DateFormatSymbols(locale).getWeekdays();
        String[] orderredWeekdays = new String[]{inputWeekdays[2], inputWeekdays[3], inputWeekdays[4], inputWeekdays[5], inputWeekdays[6], inputWeekdays[7], inputWeekdays[1]};
        adapter.addAll(orderredWeekdays);
        spinnerDays.setAdapter(adapter, false, selected -> {});
    }

    /**
     * Lists every time zone id the runtime knows. It selects the schedule's zone when editing,
     * otherwise the device default. If that id is not in the list, no selection is made and the
     * spinner keeps its first entry.
     */
    private void setSpinnerTimeZone(ScheduleData scheduleToEdit, Context context) {
        spinnerTimeZone = (Spinner) dialog.findViewById(R.id.spinnerTimeZone);
        String[] ids = TimeZone.getAvailableIDs();
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, ids);
        spinnerTimeZone.setAdapter(adapter);

        String currentId = TimeZone.getDefault().getID();
        if (scheduleToEdit != null) {
            currentId = scheduleToEdit.timezone;
            TimeZone.getTimeZone(scheduleToEdit.timezone);
        }
        // The loop scans the whole list without stopping; zone ids are unique, so at most one
        // entry matches.
        for (int ii = 0; ii < adapter.getCount(); ii++) {
            if (((String) adapter.getItem(ii)).equals(currentId)) {
                spinnerTimeZone.setSelection(ii);
            }
        }
    }

    /**
     * 24-hour mode makes getCurrentHour return the 0..23 value the schedule stores directly.
     */
    private void setTimePicker() {
        timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
    }

    /**
     * When adding, the button is INVISIBLE, so it is hidden but still takes space. When editing,
     * it closes the form and leaves the delete to the listener, with the schedule being edited.
     */
    private void setImgBtnDialogDelete(ScheduleData scheduleToEdit, CallToSchedulesInterface mListener) {
        ImageButton ibDelete = (ImageButton) dialog.findViewById(R.id.ibDialogDelete);
        ibDelete.setVisibility(scheduleToEdit == null ? View.INVISIBLE : View.VISIBLE);
        ibDelete.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
            mListener.deleteSchedule(scheduleToEdit);
        });
    }

    /**
     * Closing hides the keyboard and dismisses; nothing in the form is saved.
     */
    private void setImgBtnDialogClose() {
        ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.ibDialogClose);
        ibClose.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });
    }

    /**
     * Cancel behaves exactly like the close icon.
     */
    private void setCancelBtn() {
        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
        btnNegative.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });
    }

    /**
     * Edits one notification email entry: its address, whether pictures are sent, eight category
     * switches and a longer list of event codes. The context must also be an Observer, since it is
     * cast for each adapter. Saving writes the form back into notifEmail, then adds or updates it
     * on the server for the current panel. Delete removes the entry when it has an id.
     */
    public void showAddEmailNotificationsDialog(Context context, NotificationsEmailData notifEmail, CallToNotificationsEmailInterface silentListener) {
        if (context == null) {
            return;
        }
        try {
            if (!initDialogFading(context, R.layout.dialog_notifications_email)) {
                return;
            }
            ListView lvFilter = (ListView) dialog.findViewById(R.id.lvFilterNotifDialog);
            CheckBox cbReceivePictures = (CheckBox) dialog.findViewById(R.id.cbRcvPic);

            TextView advancedTv = (TextView) dialog.findViewById(R.id.advanced_tv);
            TextView close_tv = (TextView) dialog.findViewById(R.id.close_tv);
            TextView ok_tv = (TextView) dialog.findViewById(R.id.ok_tv);
            TextView delete_tv = (TextView) dialog.findViewById(R.id.delete_tv);
            TextView listTitle = (TextView) dialog.findViewById(R.id.list_title);
            EditText emailEditText = (EditText) dialog.findViewById(R.id.emailEdit);
            // notifEmail must not be null; getKey holds the address shown and edited here.
            emailEditText.setText(notifEmail.getKey());
            cbReceivePictures.setChecked(notifEmail.getReceivePictures());
            NotificationsAdapter adapter;

            // Built once and shared by every adapter created here and by the OK handler. Values
            // set on these Notification objects therefore survive switching views and are what
            // gets saved.
            ArrayList<UserPanel.NotificationsFilter.Notification> notificationsFilterList = createNotificationDeliver(notifEmail.getNotificationsFilter());

            adapter = new NotificationsAdapter(context, (Observer) context, R.layout.row_notification, notificationsFilterList, false);
            lvFilter.setAdapter(adapter);

            // The event-code list for the advanced view, marked from the email's current codes.
            ArrayList<UserPanel.NotificationsFilter.Notification> notifyCIDs = createNotificationDeliver(notifEmail.getNotifyCids(), context);

            // The button's own text tells which list is shown. While it reads the advanced label,
            // the category list is on screen; tapping swaps to the event list and relabels the
            // button, and tapping again swaps back.
            advancedTv.setOnClickListener(v -> {
                if (advancedTv.getText().toString().equals(context.getString(R.string.advanced))) {
                    advancedTv.setText(context.getString(R.string.normal));
                    listTitle.setText(context.getString(R.string.advanced_options));
                    lvFilter.setAdapter(new NotificationsAdapter(context, (Observer) context, R.layout.row_notification, notifyCIDs, false));

                } else {
                    advancedTv.setText(context.getString(R.string.advanced));
                    listTitle.setText(context.getString(R.string.rcv_push_notifications));
                    lvFilter.setAdapter(new NotificationsAdapter(context, (Observer) context, R.layout.row_notification, notificationsFilterList, false));

                }
            });

            close_tv.setOnClickListener(v -> {
                GlobalMethods.closeSoftKey(v);
                dialog.dismiss();
            });

            // Without an id the entry was never saved, so delete only closes the form. After a
            // failed delete, the listener is still told to remove the entry, following a toast.
            delete_tv.setOnClickListener(v -> {
                if (notifEmail.getId() != null) {
                    NetworkManager.promise(com.galvinix.gateway.suricataCore.network.NetworkManager.Companion.get().getPanelsApi().deleteNotificationsEmail(
                            UserSession.getInstance().getCurrentPanel().getId(), notifEmail.getId()))
                            .done(silentListener::deleteEmail)
                            .fail(error -> {
                                Log.e(TAG, "Failed to delete Email", error);
                                Toast.makeText(context, context.getString(R.string.delete_email_failed), Toast.LENGTH_SHORT).show();
                                silentListener.deleteEmail(notifEmail);
                            });
                }


                GlobalMethods.closeSoftKey(v);
                dialog.dismiss();
            });

            ok_tv.setOnClickListener(v -> {
                // An invalid address keeps the form open with a toast; nothing is written to
                // notifEmail before this check passes.
                if (!Util.validateEmail(emailEditText.getText().toString())) {
                    Toast.makeText(context, context.getString(R.string.incorrect_email), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reads the category list by position, so its order must match
                // createNotificationDeliver: All, Alarm, Arm, Configuration, Information, Take
                // Picture, Troubles, User Association. They are passed to the constructor in that
                // same order.
                NotificationsEmailFilter notifEmailFilter = new NotificationsEmailFilter(
                        notificationsFilterList.get(0).value,
                        notificationsFilterList.get(1).value,
                        notificationsFilterList.get(2).value,
                        notificationsFilterList.get(3).value,
                        notificationsFilterList.get(4).value,
                        notificationsFilterList.get(5).value,
                        notificationsFilterList.get(6).value,
                        notificationsFilterList.get(7).value);
                notifEmail.setNotificationsFilter(notifEmailFilter);
                notifEmail.setReceivePictures(cbReceivePictures.isChecked());
                notifEmail.setKey(emailEditText.getText().toString());

                // Event codes are mapped back through the same source the list was built from: the
                // map saved under notificationEmailEventTypes when it has entries, else the
                // built-in table. Only rows whose value is true are kept, and each row name is
                // turned back into its code.
                Map<Integer, String> loadedMap = GlobalMethods.loadMapFromSharedPref("notificationEmailEventTypes", context);
                if (loadedMap == null || loadedMap.isEmpty()) {
                    notifEmail.setNotifyCids(CollectionUtil.transform(CollectionUtil.filter(notifyCIDs, notification -> notification.value),
                            notification -> NotificationsEmailsEventsCIDS.INSTANCE.getNameToCidMap().get(notification.key)));
                } else {
                    // The stored map runs from code to name, so it is inverted here; if two codes
                    // share a name, the one iterated last wins. Example: stored 12 -> Alpha with
                    // Alpha checked yields notify codes [12].
                    Map<String, Integer> notifyCidsMap = new HashMap();

                    for (Map.Entry<Integer, String> entry : loadedMap.entrySet()) {
                        notifyCidsMap.put(entry.getValue(), entry.getKey());
                    }
                    notifEmail.setNotifyCids(CollectionUtil.transform(CollectionUtil.filter(notifyCIDs, notification -> notification.value), notification -> notifyCidsMap.get(notification.key)));
                }

                // With no current panel nothing is sent, yet the form still closes and the edits
                // stay in notifEmail.
                if (UserSession.getInstance().getCurrentPanel() != null) {
                    // An id means the entry exists on the server, so it is updated; otherwise it
                    // is added. Both paths pass notifEmail to the listener on failure.
                    if (notifEmail.getId() != null) {
                        NetworkManager.promise(com.galvinix.gateway.suricataCore.network.NetworkManager.Companion.get().getPanelsApi().updateNotificationsEmail(
                                UserSession.getInstance().getCurrentPanel().getId(), notifEmail.getId(), notifEmail))
                                .done(silentListener::addOrEditEmail)
                                .fail(error -> {
                                    Log.e(TAG, "Failed to edit Email", error);
                                    Toast.makeText(context, context.getString(R.string.edit_email_failed), Toast.LENGTH_SHORT).show();
                                    silentListener.addOrEditEmail(notifEmail);
                                });
                    } else {
                        NetworkManager.promise(com.galvinix.gateway.suricataCore.network.NetworkManager.Companion.get().getPanelsApi().addNotificationsEmail(
                                UserSession.getInstance().getCurrentPanel().getId(), notifEmail))
                                .done(silentListener::addOrEditEmail)
                                .fail(error -> {
                                    Log.e(TAG, "Failed to add Email", error);
                                    Toast.makeText(context, context.getString(R.string.add_email_failed), Toast.LENGTH_SHORT).show();
                                    silentListener.addOrEditEmail(notifEmail);
                                });
                    }
                }
                // Closes right after the request starts, without waiting for the server.
                GlobalMethods.closeSoftKey(v);
                dialog.dismiss();
            });


            dialog.show();

            // This form takes the full screen height as well as the width.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            if (dialog.getWindow() != null) {
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = GlobalMethods.getScreenWidth(context);
                lp.height = GlobalMethods.getScreenHeight(context);
                dialog.getWindow().setAttributes(lp);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to show add user of panel", e);
        }
    }

    /**
     * Turns the eight category flags into named Notification rows in a fixed order, which the OK
     * handler reads by index. The names serve as the rows' keys. notifications must not be null.
     */
    private ArrayList<UserPanel.NotificationsFilter.Notification> createNotificationDeliver(NotificationsEmailFilter notifications) {
        ArrayList<UserPanel.NotificationsFilter.Notification> notificationsList = new ArrayList<>();
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("All", notifications.getAll()));
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("Alarm", notifications.getAlarm()));
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("Arm", notifications.getArm()));
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("Configuration", notifications.getConfiguration()));
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("Information", notifications.getInformation()));
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("Take Picture", notifications.getTakePicture()));
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("Troubles", notifications.getTroubles()));
        notificationsList.add(new UserPanel.NotificationsFilter.Notification("User Association", notifications.getUserAssociation()));
        return notificationsList;
    }

    /**
     * Makes one row per known event code, named from the stored map when it has entries, else from
     * the built-in table. A row is checked when notifyCids contains its code. Example: map 12 ->
     * Alpha with notifyCids [12, 40] gives Alpha checked; code 40 gets no row and so is not kept
     * on save. Row order follows the map's iteration order.
     */
    private ArrayList<UserPanel.NotificationsFilter.Notification> createNotificationDeliver(List<Integer> notifyCids, Context context) {
        ArrayList<UserPanel.NotificationsFilter.Notification> notificationsList = new ArrayList<>();
        Map<Integer, String> loadedMap = GlobalMethods.loadMapFromSharedPref("notificationEmailEventTypes", context);
        if (loadedMap == null || loadedMap.isEmpty()) {
            for (Map.Entry<Integer, String> entry : NotificationsEmailsEventsCIDS.INSTANCE.getCidToNameMap().entrySet()) {
                notificationsList.add(new UserPanel.NotificationsFilter.Notification(entry.getValue(), notifyCids.contains(entry.getKey())));
            }
        } else {
            for (Map.Entry<Integer, String> entry : loadedMap.entrySet()) {
                notificationsList.add(new UserPanel.NotificationsFilter.Notification(entry.getValue(), notifyCids.contains(entry.getKey())));
            }
        }
        return notificationsList;
    }

    /**
     * Passes when any weekday is selected. Otherwise a toast, shown through the application
     * context, asks for one.
     */
    private boolean validateAtLeastOneDayChosen(MultiSpinner spinner, Context context) {
        boolean[] selection = spinner.getSelected();
        for (boolean selected : selection) {
            if (selected) {
                return true;
            }
        }

        Toast.makeText(GatewayMobile.getInstance(), context.getString(R.string.choose_one_day), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Same check for the areas or outputs spinner, with a message naming whichever kind the form
     * is for.
     */
    private boolean validateAtLeastOneChosen(MultiSpinner spinner, ScheduleData.ActionType actionType, Context context) {
        boolean[] selection = spinner.getSelected();
        for (boolean selected : selection) {
            if (selected) {
                return true;
            }
        }

        if (actionType == ScheduleData.ActionType.Area) {
            Toast.makeText(GatewayMobile.getInstance(), context.getString(R.string.choose_one_area), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(GatewayMobile.getInstance(), context.getString(R.string.choose_one_output), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Passes when the toggle switch reports a non-null, non-empty set of checked positions; the
     * message is a fixed English string.
     */
    private boolean validateAtLeastOneChosen(MultipleToggleSwitch areasSwitch) {
        boolean isValid = areasSwitch.getCheckedTogglePositions() != null && !areasSwitch.getCheckedTogglePositions().isEmpty();
        if (!isValid) {
            Toast.makeText(GatewayMobile.getInstance(), "Please choose at least one Area", Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    /**
     * Returns true as soon as one box is checked. With none checked, or no boxes passed, a toast
     * asks for an action.
     */
    private boolean validateAtLeastOneChecked(Context context, CheckBox... checkBoxes) {
        for (CheckBox checkedBox : checkBoxes) {
            if (checkedBox.isChecked()) {
                return true;
            }
        }

        Toast.makeText(GatewayMobile.getInstance(), context.getString(R.string.choose_one_action), Toast.LENGTH_SHORT).show();

        return false;
    }


    /**
     * Clears one emergency phone by sending the whole list back with that slot set to an empty
     * number. No form is shown for the phone itself, but the user must enter a user code, and the
     * update goes out with it. On failure the listener still receives the locally built list,
     * after a toast.
     */
    public void deleteEmergencyPhones(Context context, CallToEmergencyPhonesInterface silentListener, EmergencyPhone removedPhone, List<EmergencyPhone> emergencyPhones) {
        if (context == null || removedPhone == null) {
            return;
        }

        // The replacement keeps the removed phone's serial number, so it takes that phone's slot.
        EmergencyPhone newPhone = new EmergencyPhone();
        newPhone.setPhoneNumber("");
        newPhone.setSerialNumber(removedPhone.getSerialNumber());

        EmergencyPhones updatedEmergencyPhones = new EmergencyPhones();
        ArrayList<String> phones = new ArrayList<>();

        // Each number is inserted at its serial number, so emergencyPhones must hold serials
        // 0..n-1 in ascending order; ArrayList.add throws when an index is past the current size.
        // Example: serials 0, 1, 2 holding 111, 222, 333, with serial 2 removed, give [111, 222,
        // ""].
        int selectedEmergenceIndex = newPhone.getSerialNumber();
        for (int ii = 0; ii < emergencyPhones.size(); ii++) {
            EmergencyPhone old = emergencyPhones.get(ii);
            if (old.getSerialNumber() == selectedEmergenceIndex) {
                phones.add(selectedEmergenceIndex, newPhone.getPhoneNumber());
            } else {
                phones.add(old.getSerialNumber(), old.getPhoneNumber());
            }
        }
        updatedEmergencyPhones.setPhones(phones);

        // The first lambda accepts any non-null code. The second runs with that code and sends the
        // update.
        UserCodeDialog userCodeDialog = new UserCodeDialog(
                context,
                userCode -> userCode != null,
                userCode -> {
                    // The request needs the code, the current panel's id and the full list; on
                    // success the listener gets the server's result.
                    NetworkManager.promise(NetworkManager.get().getPhoneNumbersApi().updateEmergencyPhones(userCode, UserSession.getInstance().getCurrentPanel().getId(), updatedEmergencyPhones))
                            .done(silentListener::editEmergencyPhoneDone)
                            .fail(error -> {
                                Log.e(TAG, "Failed to delete Emergency phone", error);
                                Toast.makeText(context, context.getString(R.string.delete_report_channel_failed), Toast.LENGTH_SHORT).show();
                                silentListener.editEmergencyPhoneDone(updatedEmergencyPhones);
                            });
                    return null;
                });
        userCodeDialog.show();
    }

    /**
     * Edits one emergency number and sends the full phone list with the change, after asking for a
     * user code. Edits go into a copy of currentPhone, so the caller's object is left as it was.
     */
    public void editEmergencyPhonesDialog(Context context, CallToEmergencyPhonesInterface silentListener, EmergencyPhone currentPhone, List<EmergencyPhone> emergencyPhones) {
        if (context == null) {
            return;
        }
        if (!initDialogFading(context, R.layout.custom_dialog_emergency_phone)) {
            return;
        }

        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositiveEP);

        ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.ibDialogCloseEP);
        ibClose.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });

        EmergencyPhone newPhone = new EmergencyPhone();
        newPhone.setPhoneNumber(currentPhone.getPhoneNumber());
        newPhone.setSerialNumber(currentPhone.getSerialNumber());

        EditText etPhoneNumber = (EditText) dialog.findViewById(R.id.etEmgPhoneNumber);

        etPhoneNumber.requestFocus();

        etPhoneNumber.setText(newPhone.getPhoneNumber());

        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegativeEP);
        btnNegative.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });

        // The list is built from the entered text at click time. Example: serials 0, 1, 2 holding
        // 111, 222, 333, with serial 1 changed to 999, give [111, 999, 333]. The form closes
        // before the user-code prompt is shown.
        btnPositive.setOnClickListener(view -> {
            newPhone.setPhoneNumber(etPhoneNumber.getText().toString());
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();

            EmergencyPhones updatedEmergencyPhones = new EmergencyPhones();
            ArrayList<String> phones = new ArrayList<>();

            // Same rule as in deleteEmergencyPhones: serials must run from 0 to n-1 in order.
            int selectedEmergenceIndex = newPhone.getSerialNumber();
            for (int ii = 0; ii < emergencyPhones.size(); ii++) {
                EmergencyPhone old = emergencyPhones.get(ii);
                if (old.getSerialNumber() == selectedEmergenceIndex) {
                    phones.add(selectedEmergenceIndex, newPhone.getPhoneNumber());
                } else {
                    phones.add(old.getSerialNumber(), old.getPhoneNumber());
                }
            }
            updatedEmergencyPhones.setPhones(phones);

            UserCodeDialog userCodeDialog = new UserCodeDialog(
                    context,
                    userCode -> userCode != null,
                    userCode -> {
                        // On failure the listener still receives the locally built list, after a
                        // toast.
                        NetworkManager.promise(NetworkManager.get().getPhoneNumbersApi().updateEmergencyPhones(userCode, UserSession.getInstance().getCurrentPanel().getId(), updatedEmergencyPhones))
                                .done(silentListener::editEmergencyPhoneDone)
                                .fail(error -> {
                                    Log.e(TAG, "Failed to edit Emergency phone", error);
                                    Toast.makeText(context, context.getString(R.string.edit_report_channel_failed), Toast.LENGTH_SHORT).show();
                                    silentListener.editEmergencyPhoneDone(updatedEmergencyPhones);
                                });
                        return null;
                    });
            userCodeDialog.show();

        });

        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = GlobalMethods.getScreenWidth(context);
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Edits a report channel's number and its type through a two-position toggle, then sends it
     * with a user code. Changes go into newChannel, a copy of the type, active flag, id and
     * number, so currentChannel stays as it was.
     */
    public void editReportChannelDialog(Context context, CallToReportChannelsInterface silentListener, ReportChannel currentChannel) {
        if (context == null) {
            return;
        }
        if (!initDialogFading(context, R.layout.custom_dialog_report_channel)) {
            return;
        }

        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositiveRC);

        ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.ibDialogCloseRC);
        ibClose.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });

        ReportChannel newChannel = new ReportChannel();
        newChannel.setType(currentChannel.getType());
        newChannel.setIsActive(currentChannel.isActive());
        newChannel.setId(currentChannel.getId());
        newChannel.setPhoneNumber(currentChannel.getPhoneNumber());

        EditText etPhoneNumber = (EditText) dialog.findViewById(R.id.etPhoneNumber);

        etPhoneNumber.setText(newChannel.getPhoneNumber());

        ToggleSwitch tsChannelType = (ToggleSwitch) dialog.findViewById(R.id.bTogReportChannelType);
        // Type 3 shows the first position and any other type shows the second. The listener is
        // attached afterwards, so this initial setting does not change the type; a type other than
        // 3 or 4 is kept unless the user moves the toggle.
        if (newChannel.getType() == 3) {
            tsChannelType.setCheckedTogglePosition(0);
        } else {
            tsChannelType.setCheckedTogglePosition(1);
        }
        // Position 0 stores type 3; position 1 stores type 4.
        tsChannelType.setOnToggleSwitchChangeListener((position, isChecked) -> {
            if (position == 0) {
                newChannel.setType(3);
            } else {
                newChannel.setType(4);
            }
        });

        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegativeRC);
        btnNegative.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });

        // The entered number is copied in only now, so typing without pressing the button changes
        // nothing. The form closes before the user-code prompt appears.
        btnPositive.setOnClickListener(view -> {
            newChannel.setPhoneNumber(etPhoneNumber.getText().toString());
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();

            UserCodeDialog userCodeDialog = new UserCodeDialog(
                    context,
                    userCode -> userCode != null,
                    userCode -> {
                        // The channel is updated by its id on the current panel; on failure the
                        // listener still gets newChannel.
                        NetworkManager.promise(NetworkManager.get().getPhoneNumbersApi().updateReportChannel(userCode, UserSession.getInstance().getCurrentPanel().getId(), newChannel.getId(),
                                newChannel))
                                .done(silentListener::editReportChannelDone)
                                .fail(error -> {
                                    Log.e(TAG, "Failed to edit Report channel", error);
                                    Toast.makeText(context, context.getString(R.string.edit_report_channel_failed), Toast.LENGTH_SHORT).show();
                                    silentListener.editReportChannelDone(newChannel);
                                });
                        return null;
                    });
            userCodeDialog.show();
        });

        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = GlobalMethods.getScreenWidth(context);
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Renames a GPS tracker of the current panel, addressed by the panel's MAC and the tracker's
     * IMEI, reusing the report channel's button ids. The name is written into gpsTracker itself
     * before the request, so the caller's object shows the new name even when the update fails.
     * The listener is called in both cases.
     */
    public void showEditGpsTrackerDialog(Context context, GpsTracker gpsTracker, CallToGpsTrackerInterface silentListener) {
        if (context == null) {
            return;
        }
        if (!initDialogFading(context, R.layout.custom_dialog_gps_tracker)) {
            return;
        }

        Button btnPositive = (Button) dialog.findViewById(R.id.btnPositiveRC);

        ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.ibDialogCloseRC);

        ibClose.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });

        String trackerName = gpsTracker.getName();

        EditText etPhoneNumber = (EditText) dialog.findViewById(R.id.etGpsTrackerName);

        etPhoneNumber.setText(trackerName);

        Button btnNegative = (Button) dialog.findViewById(R.id.btnNegativeRC);
        btnNegative.setOnClickListener(view -> {
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();
        });

        btnPositive.setOnClickListener(view -> {
            gpsTracker.setName(etPhoneNumber.getText().toString());
            GlobalMethods.closeSoftKey(view);
            dialog.dismiss();

            NetworkManager.promise(NetworkManager.get().getGpsTrackersAPI().updateGpsTracker(
                    UserSession.getInstance().getCurrentPanel().getMac(), gpsTracker.getImei(), gpsTracker))
                    .done(silentListener::editGpsTrackerDone)
                    .fail(error -> {
                        Log.e(TAG, "Failed to edit Gps tracker name", error);
                        Toast.makeText(context, "Failed to edit Gps tracker name", Toast.LENGTH_SHORT).show();
                        silentListener.editGpsTrackerDone(gpsTracker);
                    });
        });

        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = GlobalMethods.getScreenWidth(context);
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Fills the user form from a panel user. On save it writes the fields back into that same
     * UserModel and hands it to the listener with 2 for the user-code step. The delete button
     * passes the unchanged user with 0. Nothing is sent to the server here.
     */
    public void editUserOfPanelDialog(Context context, final CallToUsersOfPanelInterface mListener, final UserModel user) {
        if (context == null) {
            return;
        }
        try {
            Resources rc = context.getResources();
            if (!initDialogFading(context, R.layout.custom_dialog_user_of_panel_info)) {
                return;
            }
            ArrayList<TextView> arrValidateEmpty = new ArrayList<>();

            Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);

            ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.ibDialogClose);

            ImageButton ibDelete = (ImageButton) dialog.findViewById(R.id.ibDialogDelete);

            ibClose.setOnClickListener(v -> {
                GlobalMethods.closeSoftKey(v);
                dialog.dismiss();
            });

            // Deleting goes through the listener, with the user object unchanged and 0.
            ibDelete.setOnClickListener(v -> {
                GlobalMethods.closeSoftKey(v);
                dialog.dismiss();
                mListener.openEnterUserCodeDialog(user, 0);
            });

            EditText etNameUser = (EditText) dialog.findViewById(R.id.etUserName);
            etNameUser.setText(user.getName());
            arrValidateEmpty.add(etNameUser);

            EditText etUserCode = (EditText) dialog.findViewById(R.id.etUserCodeCustomDialog);
            // Reset for each edit form, since the singleton keeps the flag from the previous form.
            isUserCodeChangedByUser = false;
            String userCode = user.getUserCode();
            // An empty stored code is shown as six zeros. A code that is not empty is not written
            // into the field.
            if (userCode.isEmpty()) {
                etUserCode.setText("000000");
            }

            // Any focus change, gaining or losing, turns on code validation. On losing focus with
            // text present, the save button is enabled or disabled by the result; an empty field
            // leaves the button as it was.
            etUserCode.setOnFocusChangeListener((view, hasFocus) -> {
                isUserCodeChangedByUser = true;

                if (!hasFocus && !TextUtils.isEmpty(((EditText) view).getText())) {
                    if (!validateUserCode(etUserCode, rc)) {
                        btnPositive.setEnabled(false);
                    } else {
                        btnPositive.setEnabled(true);
                    }
                }
            });

            EditText etPhoneUser = (EditText) dialog.findViewById(R.id.etUserPhone);
            String phoneUser = user.getPhoneNumber();
            // A phone stored as the text "null" or as an empty string leaves the field blank.
            if (!phoneUser.equals("null") && !phoneUser.isEmpty()) {
                etPhoneUser.setText(phoneUser);
            }

            CheckBox cbRemote = (CheckBox) dialog.findViewById(R.id.cbRemote);
            cbRemote.setChecked(user.isRemote());

            EditText etPendant = (EditText) dialog.findViewById(R.id.etPendant);
            // The numeric pendant id is shown as decimal text.
            String pendant = user.getPendantId() + "";
            etPendant.setText(pendant);

            // Same enabling rule as the code field: the button changes only when focus is lost
            // with text present.
            etPendant.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus && !TextUtils.isEmpty(((EditText) view).getText())) {
                    if (!validatePendant(etPendant, rc)) {
                        btnPositive.setEnabled(false);
                    } else {
                        btnPositive.setEnabled(true);
                    }
                }
            });

            cbDisarm = (CheckBox) dialog.findViewById(R.id.cbDisarm);
            cbDisarm.setChecked(user.isDisarm());

            cbStay = (CheckBox) dialog.findViewById(R.id.cbStay);
            cbStay.setChecked(user.isStay());

            // This local box, not the shared field, is the one read on save.
            CheckBox cbArm = (CheckBox) dialog.findViewById(R.id.cbArm);
            cbArm.setChecked(user.isArm());

            CheckBox cbDisarmStay = (CheckBox) dialog.findViewById(R.id.cbDisarmStay);
            cbDisarmStay.setChecked(user.isDisarmStay());

            ((TextView) dialog.findViewById(R.id.tvUpdateUserInfoTitle)).setText(rc.getString(R.string.edit_user));

            MultipleToggleSwitch multipleSwitch = (MultipleToggleSwitch) dialog.findViewById(R.id.multipleToggleSwitchAreas);

            // Four fixed areas; toggle positions 0..3 match these labels.
            ArrayList<String> labels = new ArrayList<>();
            labels.add(rc.getString(R.string.area_title, "1"));
            labels.add(rc.getString(R.string.area_title, "2"));
            labels.add(rc.getString(R.string.area_title, "3"));
            labels.add(rc.getString(R.string.area_title, "4"));
            multipleSwitch.setDividerDrawable(new ColorDrawable(Color.RED));
            multipleSwitch.setLabels(labels);

            // Each stored area value is used as a toggle position, so the user's areas must be
            // zero-based positions within 0..3.
            for (Integer position : user.getAreas()) {
                multipleSwitch.setCheckedTogglePosition(position);
            }

            CheckBox cbChangeHisCode = (CheckBox) dialog.findViewById(R.id.cbChangeHisCode);
            cbChangeHisCode.setChecked(user.canEditHimself());

            CheckBox cbChangeAllCode = (CheckBox) dialog.findViewById(R.id.cbChangeAllCode);
            cbChangeAllCode.setChecked(user.canEditAllUsers());

            Button btnNegative = (Button) dialog
                    .findViewById(R.id.btnNegative);
            btnNegative.setOnClickListener(view -> {
                GlobalMethods.closeSoftKey(view);
                dialog.dismiss();
            });

            btnPositive.setOnClickListener(view -> {
                // All three checks run again because the focus listeners act only on blur. Since
                // && stops at the first failure, a name error hides code and pendant errors until
                // the next press.
                boolean isResult = validIsEmpty(arrValidateEmpty, rc) && validateUserCode(etUserCode, rc) && validatePendant(etPendant, rc);
                if (!isResult) {
                    return;
                }

                // Example: "42" parses to 42. An empty field passes isDigitsOnly, but parseInt
                // throws, which leaves -1.
                int pendantId = -1;
                String mPendantId = etPendant.getText().toString();

                if (TextUtils.isDigitsOnly(mPendantId)) {
                    try {
                        pendantId = Integer.parseInt(mPendantId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Fields are written into the passed user in place, so the caller's object holds
                // the edits once save is pressed.
                user.setName(etNameUser.getText().toString());

                user.setRemote(cbRemote.isChecked());

                user.setStay(cbStay.isChecked());

                user.setDisarm(cbDisarm.isChecked());

                user.setCanEditHimself(cbChangeHisCode.isChecked());

                // Only ids in 0..0xFFFFFE (16777214) are stored; -1 from an empty field keeps the
                // user's previous pendant id.
                if (pendantId > 0xFFFFFE || pendantId < 0) {
                } else {
                    user.setPendantId(pendantId);
                }
                // "000000" is only a placeholder and is never sent as the user code.
                String uc = etUserCode.getText().toString();
                if (!uc.isEmpty() && !uc.equals("000000")) {
                    user.setUserCode(uc);
                }

                user.setPhoneNumber(etPhoneUser.getText().toString());
                user.setDisarmStay(cbDisarmStay.isChecked());
                user.setCanEditAllUsers(cbChangeAllCode.isChecked());
                user.setArm(cbArm.isChecked());
                // The set of checked toggle positions becomes the user's area list, in the set's
                // iteration order.
                Set checkedPositions = multipleSwitch.getCheckedTogglePositions();
                user.setAreas(new ArrayList<>(checkedPositions));
                GlobalMethods.closeSoftKey(view);
                dialog.dismiss();
                // The form is closed before the listener continues with 2.
                mListener.openEnterUserCodeDialog(user, 2);
            });
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            if (dialog.getWindow() != null) {
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = GlobalMethods.getScreenWidth(context);
                dialog.getWindow().setAttributes(lp);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to show edit user of panel", e);
        }
    }

    /**
     * Shows the same user form empty. On save it builds a new UserModel and hands it to the
     * listener with 1 for the user-code step. Here the user code is required along with the name,
     * and code validation is on from the start.
     */
    public void addUserOfPanelDialog(Context context, final CallToUsersOfPanelInterface mListener) {
        if (context == null) {
            return;
        }
        try {
            Resources rc = context.getResources();
            if (!initDialogFading(context, R.layout.custom_dialog_user_of_panel_info)) {
                return;
            }
            ArrayList<TextView> arrValidateEmpty = new ArrayList<>();
            Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);

            ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.ibDialogClose);

            // Close only dismisses; unlike the other buttons it does not hide the keyboard.
            ibClose.setOnClickListener(v -> dialog.dismiss());

            EditText etNameUser = (EditText) dialog.findViewById(R.id.etUserName);
            arrValidateEmpty.add(etNameUser);

            EditText etUserCode = (EditText) dialog.findViewById(R.id.etUserCodeCustomDialog);
            arrValidateEmpty.add(etUserCode);

            // Code checks apply to every entry in this form, so "000000" and codes outside 4..8
            // digits are rejected.
            isUserCodeChangedByUser = true;

            etUserCode.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus && !TextUtils.isEmpty(((EditText) view).getText())) {
                    if (!validateUserCode(etUserCode, rc)) {
                        btnPositive.setEnabled(false);
                    } else {
                        btnPositive.setEnabled(true);
                    }
                }
            });

            EditText etPhoneUser = (EditText) dialog.findViewById(R.id.etUserPhone);

            CheckBox cbRemote = (CheckBox) dialog.findViewById(R.id.cbRemote);

            EditText etPendant = (EditText) dialog.findViewById(R.id.etPendant);

            etPendant.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus && !TextUtils.isEmpty(((EditText) view).getText())) {
                    if (!validatePendant(etPendant, rc)) {
                        btnPositive.setEnabled(false);
                    } else {
                        btnPositive.setEnabled(true);
                    }
                }
            });

            cbDisarm = (CheckBox) dialog.findViewById(R.id.cbDisarm);

            cbStay = (CheckBox) dialog.findViewById(R.id.cbStay);

            cbArm = (CheckBox) dialog.findViewById(R.id.cbArm);

            CheckBox cbDisarmStay = (CheckBox) dialog.findViewById(R.id.cbDisarmStay);

            ((TextView) dialog.findViewById(R.id.tvUpdateUserInfoTitle)).setText(rc.getString(R.string.add_user));

            MultipleToggleSwitch multipleSwitch = (MultipleToggleSwitch) dialog.findViewById(R.id.multipleToggleSwitchAreas);
            ArrayList<String> labels = new ArrayList<>();
            labels.add("Area1");
            labels.add("Area2");
            labels.add("Area3");
            labels.add("Area4");
            multipleSwitch.setDividerDrawable(new ColorDrawable(Color.RED));
            multipleSwitch.setLabels(labels);

            // New users start with the first area checked.
            multipleSwitch.setCheckedTogglePosition(0);

            CheckBox cbChangeHisCode = (CheckBox) dialog.findViewById(R.id.cbChangeHisCode);

            CheckBox cbChangeAllCode = (CheckBox) dialog.findViewById(R.id.cbChangeAllCode);

            Button btnNegative = (Button) dialog
                    .findViewById(R.id.btnNegative);
            btnNegative.setOnClickListener(view -> {
                GlobalMethods.closeSoftKey(view);
                dialog.dismiss();
            });

            btnPositive.setOnClickListener(view -> {
                boolean isResult = validIsEmpty(arrValidateEmpty, rc) && validateUserCode(etUserCode, rc) && validatePendant(etPendant, rc);
                if (!isResult) {
                    return;
                }

                // An empty field makes parseInt throw, leaving -1, which goes to the constructor
                // as is. Otherwise validatePendant has already kept the value within 0..0xFFFFFE.
                int pendant = -1;
                String mPendantId = etPendant.getText().toString();
                if (TextUtils.isDigitsOnly(mPendantId)) {
                    try {
                        pendant = Integer.parseInt(mPendantId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // A null Editable yields an empty phone string.
                String phone = etPhoneUser.getText() != null ? etPhoneUser.getText().toString() : "";

                String userCode = etUserCode.getText().toString();

                // Arguments are positional. The trailing comments name some of them; the unnamed
                // false, -1 and "" values are the same for every new user built here.
                UserModel user = new UserModel(
                        cbRemote.isChecked(), //Remote
                        etNameUser.getText().toString(), //Name
                        false,
                        false,
                        -1,
                        cbStay.isChecked(),
                        cbDisarm.isChecked(),
                        cbChangeHisCode.isChecked(),
                        pendant, // Pendant Id
                        userCode, //User code
                        cbDisarmStay.isChecked(), //Disarm_stay
                        false,
                        "",
                        cbChangeAllCode.isChecked(),
                        cbArm.isChecked(),
                        phone
                );

                // Same area mapping as in the edit form: checked positions become the area list.
                Set checkedPositions = multipleSwitch.getCheckedTogglePositions();
                user.setAreas(new ArrayList<>(checkedPositions));

                GlobalMethods.closeSoftKey(view);
                dialog.dismiss();
                mListener.openEnterUserCodeDialog(user, 1);
            });
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            if (dialog.getWindow() != null) {
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = GlobalMethods.getScreenWidth(context);
                dialog.getWindow().setAttributes(lp);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to show add user of panel", e);
        }
    }

    /**
     * Empty text passes. Otherwise the text must be digits only and at most 8 characters, then lie
     * in 0..0xFFFFFE. Examples: "16777214" passes; "16777215" parses to 0xFFFFFF and fails;
     * "123456789" fails on length before parsing. A failure sets the field error when rc is given.
     */
    private boolean validatePendant(EditText etPendant, Resources rc) {
        if (TextUtils.isEmpty(etPendant.getText())) {
            return true;
        }

        String pendantStr = etPendant.getText().toString();
        // Under nine digits the value always fits in an int.
        if ((pendantStr.length() < 9) && TextUtils.isDigitsOnly(pendantStr)) {
            int pendant = -1;
            try {
                pendant = Integer.parseInt(pendantStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (pendant >= 0 && pendant <= 0xFFFFFE) {
                return true;
            }
        }
        if (rc != null) {
            etPendant.setError(rc.getString(R.string.pendant_vlidate_error));
        }
        return false;
    }

    /**
     * While isUserCodeChangedByUser is false, any code passes. After that, empty passes, "000000"
     * fails with its own error, and any other code needs 4 to 8 digits. Examples: "1234" and
     * "12345678" pass; "123", "12a4" and "123456789" fail. With rc null no error is set, and
     * "000000" then passes the digit rule.
     */
    private boolean validateUserCode(EditText etUserCode, Resources rc) {
        if (!isUserCodeChangedByUser) {
            return true;
        }
        if (etUserCode.getText().toString().length() < 1) {
            return true;
        }
        if (etUserCode.getText().toString().equals("000000") && rc != null) {
            etUserCode.setError(rc.getString(R.string.four_zero_error));
            return false;
        }
        String pendantStr = etUserCode.getText().toString();

        if (TextUtils.isDigitsOnly(pendantStr) && pendantStr.length() >= 4 && pendantStr.length() <= 8) {
            return true;
        }

        if (rc != null) {
            etUserCode.setError(rc.getString(R.string.user_code_invalidate_error));
        }
        return false;
    }

    /**
     * Checks every field without stopping, so each empty one gets its own error; rc must not be
     * null.
     */
    private boolean validIsEmpty(ArrayList<TextView> arrValid, Resources rc) {
        boolean isResult = true;
        for (int i = 0; i < arrValid.size(); i++) {
            if (arrValid.get(i).getText().length() < 1) {
                arrValid.get(i).setError(rc.getString(R.string.emptyField_error));
                isResult = false;
            }
        }
        return isResult;
    }

    /**
     * Asks for one email address, using the sliding style, and hands a valid address to the
     * listener. An invalid one keeps the form open with an error on the field. Nothing is sent
     * from here.
     */
    public void showAddEmailDialog(Context context, CallToNotificationInterface mListener) {
        if (context == null) {
            return;
        }

        try {
            if (!initDialog(context, R
                    .layout.custom_dialog_add_email)) {
                return;
            }
            final EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);

            Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
            btnNegative.setOnClickListener(view -> dialog.dismiss());

            Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
            btnPositive.setOnClickListener(view -> {
                // GlobalMethods.validateEmail decides. On success the keyboard is hidden and the
                // form closed before the listener runs.
                if (!GlobalMethods.validateEmail(etEmail.getText().toString())) {
                    etEmail.setError(context.getString(R.string.user_name_is_require));
                } else {
                    GlobalMethods.closeSoftKey(view);
                    dialog.dismiss();
                    mListener.addNotification(etEmail.getText().toString());
                }
            });

            dialog.show();
        } catch (Throwable e) {
            Log.e(TAG, "Failed to show add email", e);
        }
    }

    /**
     * Prefills the panel's name and passes the new text to the listener; the panel object itself
     * is not changed here. An empty name sets an error and keeps the form open.
     */
    public void showUpdateNamePanelDialog(Context context, CallToPanelsManageInterface mListener, PanelModel
            panel) {
        if (context == null) {
            return;
        }
        try {
            if (!initDialog(context, R
                    .layout.custom_dialog_update_panel_name)) {
                return;
            }

            final EditText etPanelName = (EditText) dialog.findViewById(R.id.etPanelName);
            etPanelName.setText(panel.getName());

            Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
            btnNegative.setOnClickListener(view -> dialog.dismiss());

            Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
            btnPositive.setOnClickListener(view -> {
                EditText[] arrValidateEmpty = {etPanelName};

                if (!GlobalMethods.validateEmptyFields(arrValidateEmpty, context)) {
                    etPanelName.setError(context.getString(R.string.panel_name_is_require));
                } else {
                    GlobalMethods.closeSoftKey(view);
                    dialog.dismiss();

                    mListener.updatePanelName(panel, etPanelName.getText().toString());
                }
            });

            dialog.show();
        } catch (Throwable e) {
            Log.e(TAG, "Failed to show update name panel", e);
        }
    }

    /**
     * Collects a user code and remote password for the current panel while the listener waits for
     * them. OK stores them on the panel with mode 2 and in the session, then ends the wait with
     * the save-in-cloud choice.
     */
    public void showUserCodeRemotePassDialog(Context context, CallToWebParentInterface silentListener) {
        if (context == null) {
            return;
        }
        try {
            if (!initDialog(context, R
                    .layout.custom_dialog_usercode_remotepass)) {
                return;
            }

            final EditText etUserCode = (EditText) dialog.findViewById(R.id.etUserCode);

            final EditText etRemotePass = (EditText) dialog.findViewById(R.id.etRemotePass);

            CheckBox storeInCloud = (CheckBox) dialog.findViewById(R.id.cbSaveInServer);

            Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);

            // The remote password field starts with the panel's stored value.
            if (UserSession.getInstance().getCurrentPanel() != null) {
                etRemotePass.setText(UserSession.getInstance().getCurrentPanel().getRemote_access_password());

            }

            btnPositive.setOnClickListener(view -> {
                // Both fields must be filled. With no current panel, the code still reaches the
                // session's user code.
                if (validateFieldsEmpty(etUserCode, etRemotePass, context)) {
                    if (UserSession.getInstance().getCurrentPanel() != null) {
                        UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode = 2;
                        UserSession.getInstance().getCurrentPanel().externalUserCode = etUserCode.getText().toString();
                        UserSession.getInstance().getCurrentPanel().externalRemotePass = etRemotePass.getText().toString();
                    }
                    UserSession.getInstance().setUserCode(etUserCode.getText().toString());

                    GlobalMethods.closeSoftKey(etUserCode);
                    GlobalMethods.closeSoftKey(etRemotePass);
                    // The first argument, false, ends the wait; the second is the save-in-cloud
                    // checkbox.
                    silentListener.setWaitForUserRemoteSaved(false, storeInCloud.isChecked());
                    dialog.dismiss();
                }
            });

            Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);
            btnNegative.setOnClickListener(view -> {
                // Cancelling resets the panel to mode 0 and clears the stored code and password,
                // and ends the waiting request, which then gives up.
                if (UserSession.getInstance().getCurrentPanel() != null) {
                    UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode = 0;
                    UserSession.getInstance().getCurrentPanel().externalUserCode = "";
                    UserSession.getInstance().getCurrentPanel().externalRemotePass = "";
                }
                GlobalMethods.closeSoftKey(etUserCode);
                GlobalMethods.closeSoftKey(etRemotePass);
                silentListener.setWaitForUserRemoteSaved(false, false);
                dialog.dismiss();
            });
            dialog.show();
            // The keyboard is raised after show, once the code field is on a visible window.
            Util.showKeyboard(etUserCode);

        } catch (Throwable e) {
            Log.e(TAG, "Failed to show user code remote", e);
        }
    }

    /**
     * Offers the next steps after adding a panel: set its location on the map, add a device with
     * the QR scanner, or skip. Every button closes the form first; with a null listener, the
     * buttons only close it.
     */
    public void showAddPanelNextDialog(Context context, CallToMainInterface mListener) {
        if (context == null) {
            return;
        }
        try {
            if (!initDialog(context, R
                    .layout.custom_dialog_add_panel_next)) {
                return;
            }
            Button btnAddLocation = (Button) dialog.findViewById(R.id.btnAddLocation);

            Button btnAddDevice = (Button) dialog.findViewById(R.id.btnAddDevice);

            Button btnSkip = (Button) dialog.findViewById(R.id.btnSkip);

            // Add location.
            btnAddLocation.setOnClickListener(view -> {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.loadMap();
                }
            });

            // Add device.
            btnAddDevice.setOnClickListener(view -> {
                // Close dialog.
                dialog.dismiss();

                // Open scanner.
                if (mListener != null) {
                    mListener.openQRScanner();
                }
            });

            btnSkip.setOnClickListener(view -> {
                dialog.dismiss();
            });

            // Hidden when the listener reports no access to the add-device wizard.
            if (mListener != null && !mListener.canAccessAddDeviceWizard()) {
                btnAddDevice.setVisibility(View.GONE);
            }

            dialog.show();
        } catch (Throwable e) {
            Log.e(TAG, "Failed to show add panel next remote", e);
        }
    }

    /**
     * Checks the user code first and the remote password only when the code is filled, so at most
     * one error shows per press. A null context counts as valid.
     */
    private boolean validateFieldsEmpty(EditText etUserCode, EditText etRemotePass, Context context) {
        if (context == null) {
            return true;
        }
        boolean isResult = true;
        String str = context.getString(R.string.emptyField_error);
        if (etUserCode.length() < 1) {
            etUserCode.setError(str);
            isResult = false;
        } else if (etRemotePass.length() < 1) {
            etRemotePass.setError(str);
            isResult = false;
        }
        return isResult;
    }
}
