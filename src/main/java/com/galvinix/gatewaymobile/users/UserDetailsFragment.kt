/*
 * Shows a form for editing one panel user, or creating one when the passed user has no name, and
 * sends the result over an event bus. The fragment reads a PanelUser from its arguments and fills
 * the widgets from it. Text watchers validate fields as they are typed and write accepted values
 * back into that same object. Every change to the panel first asks for a code through
 * UserCodeDialog, then posts a request event. The answers come back as events handled below, which
 * show toasts and navigate back to the users list. Access-tag learning is a polling loop driven by
 * repeated state events.
 */
package com.galvinix.gatewaymobile.users

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.components.DataRepo
import com.galvinix.gateway.suricataCore.events.EventAddPanelUserDone
import com.galvinix.gateway.suricataCore.events.EventCancelLearnAccessTag
import com.galvinix.gateway.suricataCore.events.EventCreateOrUpdatePanelUser
import com.galvinix.gateway.suricataCore.events.EventDeleteAccessTag
import com.galvinix.gateway.suricataCore.events.EventDeleteAccessTagDone
import com.galvinix.gateway.suricataCore.events.EventDeletePanelUser
import com.galvinix.gateway.suricataCore.events.EventDeletePanelUserDone
import com.galvinix.gateway.suricataCore.events.EventGetAccessTagState
import com.galvinix.gateway.suricataCore.events.EventGetAccessTagStateDone
import com.galvinix.gateway.suricataCore.events.EventGetAccessTagStateFailed
import com.galvinix.gateway.suricataCore.events.EventLearnAccessTag
import com.galvinix.gateway.suricataCore.events.EventUpdatePanelUserDone
import com.galvinix.gateway.suricataCore.events.EventWrongUserCodeSupplied
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.extensions.promise
import com.galvinix.gateway.suricataCore.network.NetworkManager
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gateway.suricataCore.util.ui.UserCodeDialog
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.dialogs.LearnAccessTagDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.llollox.androidtoggleswitch.widgets.MultipleToggleSwitch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subscribes to the event bus only between onStart and onStop, so results that arrive while the
 * fragment is stopped are not delivered here.
 */
class UserDetailsFragment : Fragment() {
    /**
     * Resolved from the root view on each call, so it is only valid after onCreateView has
     * returned a view.
     */
    fun navController(): NavController = Navigation.findNavController(requireView())
    companion object {
        const val TAG = "UserDetailsFragment"
    }

    private lateinit var tgSwitchAreas: MultipleToggleSwitch
    private lateinit var swCanUseRemotePanel: SwitchCompat
    private lateinit var btnSubmit: Button
    private lateinit var btnDeleteUser: Button
    private lateinit var btnAddAccessTag: Button
    private lateinit var btnDeleteAccessTag: Button
    private lateinit var cbCanArm: CheckBox
    private lateinit var cbCanDisarm: CheckBox
    private lateinit var cbCanStayArm: CheckBox
    private lateinit var cbCanStayDisarm: CheckBox
    private lateinit var cbCanChangeHisCode: CheckBox
    private lateinit var cbCanChangeAllCodes: CheckBox
    private lateinit var etUserName: TextInputEditText
    private lateinit var etUserCode: TextInputEditText
    private lateinit var etUserPendantId: TextInputEditText
    private lateinit var etUserPhone: TextInputEditText
    private lateinit var tvAccessTagId: TextView
    private lateinit var llAccessTag: LinearLayout
    private lateinit var pbUserDetails: ProgressBar

    /**
     * Set in onCreate from the argument user and read by every init and validate method to choose
     * between filling fields and leaving them blank.
     */
    private var isNewUser = false

    /**
     * The same object is mutated by the validators and the submit handler, then posted whole in
     * the create, update and delete requests.
     */
    lateinit var user: PanelUser

    /**
     * Holds the learn dialog while the tag state is polled; the poll loop keeps going only while
     * this dialog is showing.
     */
    lateinit var learnAccessTagDlg: LearnAccessTagDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a "user" argument the lateinit user is never set, and the init methods below
        // would then fail when they read it.
        arguments?.let {
            user = it.get("user") as PanelUser
            if(user.name == null)
            {
                isNewUser = true
            }
            Log.d(TAG, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_user_details, container, false)

        // The init calls run in sequence, so the widgets are bound before any listener can fire.
        initView(view)

        return view
    }

    private fun initView(view: View) {

        pbUserDetails = view.findViewById(R.id.pbUserDetails)

        // The validators that the watchers call set btnSubmit.isEnabled, but btnSubmit is bound
        // last in initSubmit; watchers only fire on edits made after this sequence finishes.
        initUserName(view)
        initUserCode(view)
        initUserPhone(view)
        initUserType(view)
        initUserPendant(view)
        initUserOptions(view)
        initAreas(view)
        initUserPermissions(view)
        initAccessTag(view)
        initSubmit(view)
        initDelete(view)

    }

    private fun initUserName(view: View)
    {
        etUserName = view.findViewById(R.id.etUserName)

        // For an existing user the floating hint is turned off and the stored name is shown.
        // setText runs before the watcher is added, so it does not trigger validation.
        if(!isNewUser)
        {
            val textFieldUserName: TextInputLayout =
                view.findViewById(R.id.textFieldUserName)
            textFieldUserName.isHintEnabled = false


            etUserName.setText(user.name)
        }

        etUserName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Validation runs on every keystroke, so an accepted name is copied into user.name
                // as it is typed, even if the form is never submitted.
                validateUserName(s.toString())
            }
        })


    }

    /**
     * On empty input, sets an error on the field and returns false without touching user.name or
     * the submit button. Otherwise it stores the name and re-enables submit.
     */
    private fun validateUserName(name: String): Boolean {
        if (name.isEmpty()) {
            etUserName.error = requireContext().getString(R.string.error_empty)
            return false
        }
        user.name = name
        btnSubmit.isEnabled = true
        return true
    }

    private fun initUserCode(view: View) {
        etUserCode = view.findViewById(R.id.etUserCode)

        if(!isNewUser)
        {
            val textFieldUserCode: TextInputLayout =
                view.findViewById(R.id.textFieldUserCode)
            textFieldUserCode.isHintEnabled = false


            // This text is set before the watcher is attached, so isUserCodeChangedByUser stays
            // false until the person edits the field.
            etUserCode.setText("000000")
        }

        etUserCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Marks the code as touched, so from then on validateUserCode checks the field
                // instead of accepting it unchanged.
                isUserCodeChangedByUser = true
                validateUserCode(s.toString())
            }
        })

    }

    private var isUserCodeChangedByUser = false
    /**
     * For an existing user whose code field was never edited, returns true and leaves
     * user.userCode as it came in. In every other case the text is checked before it is stored.
     */
    private fun validateUserCode(code: String?): Boolean {
        if(!isUserCodeChangedByUser && !isNewUser){
            return true
        }
        // The exact text "000000" is rejected like an empty field, so a touched code for an
        // existing user must be changed to something else.
        if (code == null || code.isEmpty() || code == "000000") {
            etUserCode.error = requireContext().getString(R.string.error_empty)
            return false
        }
        // The code must be 4 to 8 digits. "123" fails on length, "12a4" fails isDigitsOnly, and
        // "1234" passes and is stored.
        if(!TextUtils.isDigitsOnly(code) || code.length < 4 || code.length > 8)
        {
            etUserCode.error = requireContext().getString(R.string.user_code_invalidate_error)
            return false
        }
        btnSubmit.isEnabled = true
        user.userCode = code
        return true
    }

    private fun initUserPhone(view: View) {
        etUserPhone = view.findViewById(R.id.etUserPhone)

        if(!isNewUser)
        {
            val textFieldUserPhone: TextInputLayout =
                view.findViewById(R.id.textFieldPhone)
            textFieldUserPhone.isHintEnabled = false

            val phone = user.phoneNumber
            // The phone is shown only when it is non-null, not the literal text "null" and not
            // empty. Otherwise the field is left blank.
            if(phone != null && phone != "null" && phone.isNotEmpty())
            {
                etUserPhone.setText(phone)
            }
        }
    }

    private fun initUserType(view: View) {
        swCanUseRemotePanel = view.findViewById(R.id.swCanUseRemotePanel)

        if(!isNewUser)
        {
            // For an existing user the flag must be non-null, or the !! throws.
            swCanUseRemotePanel.isChecked = user.remote!!
        }

    }

    private fun initUserPendant(view: View) {
        etUserPendantId = view.findViewById(R.id.etUserPendantId)

        if(!isNewUser)
        {
            val textFieldUserPendant: TextInputLayout =
                view.findViewById(R.id.textFieldUserPendantId)
            textFieldUserPendant.isHintEnabled = false

            // A pendant id is shown only when pendants are allowed and the id is neither null nor
            // 0.
            if(user.pendantAllow)
            {
                val pendantId = user.pendantId
                if(pendantId != null && pendantId != 0)
                    etUserPendantId.setText(user.pendantId.toString())
            }

        }

        etUserPendantId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                validatePendantId(s.toString())
            }
        })

    }

    /**
     * Empty input is accepted and stored as pendantId 0, which initUserPendant treats as no
     * pendant.
     */
    private fun validatePendantId(id: String) : Boolean{
        if(id.isEmpty()) {
            user.pendantId = 0
            btnSubmit.isEnabled = true
            return true
        }

        // Nine or more characters, or any non-digit, fail before parsing, so toIntOrNull below
        // only ever sees up to eight digits.
        if (id.length >= 9 || !TextUtils.isDigitsOnly(id)){
            etUserPendantId.error = requireContext().getString(R.string.pendant_vlidate_error)
            return false
        }
        val intId = id.toIntOrNull()
        // The upper bound is 0xfffffe, which is 16777214: "16777214" is stored, while "16777215"
        // sets the error and returns false.
        if (intId == null || intId > 0xfffffe) {
            etUserPendantId.error = requireContext().getString(R.string.pendant_vlidate_error)
            return false
        }
        user.pendantId = intId
        btnSubmit.isEnabled = true
        return true
    }

    private fun initUserOptions(view: View) {
        cbCanArm = view.findViewById(R.id.cbCanArm)
        cbCanDisarm = view.findViewById(R.id.cbCanDisarm)
        cbCanStayArm = view.findViewById(R.id.cbCanStayArm)
        cbCanStayDisarm = view.findViewById(R.id.cbCanStayDisarm)

        // Existing users must have all four arm and disarm flags set, since each one is unwrapped
        // with !!.
        if(!isNewUser) {
            cbCanArm.isChecked = user.arm!!
            cbCanDisarm.isChecked = user.disarm!!
            cbCanStayArm.isChecked = user.stay!!
            cbCanStayDisarm.isChecked = user.disarmStay!!
        }
    }

    /**
     * Builds four toggle entries labelled with the area string plus 1 to 4. Their checked
     * positions are what submit stores in user.areas.
     */
    private fun initAreas(view: View) {
        tgSwitchAreas = view.findViewById(R.id.tgSwitchAreas)

        val entries = ArrayList<String>()
        entries.add(requireContext().getString(R.string.area) + " 1")
        entries.add(requireContext().getString(R.string.area) + " 2")
        entries.add(requireContext().getString(R.string.area) + " 3")
        entries.add(requireContext().getString(R.string.area) + " 4")

        tgSwitchAreas.setEntries(entries)

        val selectedAreas = ArrayList<Int>()
        if(!isNewUser)
        {
            // Copies the stored areas into the checked positions. When an existing user has null
            // areas, or the user is new, only position 0 is checked.
            user.areas?.let {
                var i = 0
                for (area in it) {
                    selectedAreas.add(user.areas!![i])
                    i++
                }
            } ?: run {
                selectedAreas.add(0)
            }
        } else
        {
            selectedAreas.add(0)
        }

        tgSwitchAreas.checkedPositions = selectedAreas
    }

    private fun initUserPermissions(view: View) {
        cbCanChangeHisCode = view.findViewById(R.id.cbCanChangeHisCode)
        cbCanChangeAllCodes = view.findViewById(R.id.cbCanChangeAllCodes)


        if(!isNewUser)
        {
            cbCanChangeHisCode.isChecked = user.canEditHimself!!
            cbCanChangeAllCodes.isChecked = user.canEditAllUsers!!
        }
    }

    /**
     * The access-tag section is shown only for existing users. For a new user the tag widgets stay
     * unbound, and the tag handlers below then rely on this section never having been shown.
     */
    private fun initAccessTag(view: View)
    {
        llAccessTag = view.findViewById(R.id.llAccessTag)

        if(!isNewUser)
        {
            llAccessTag.visibility = View.VISIBLE
            tvAccessTagId = view.findViewById(R.id.tvAccessTagId)
            btnAddAccessTag = view.findViewById(R.id.btnAddAccessTag)
            btnDeleteAccessTag = view.findViewById(R.id.btnDeleteAccessTag)

            val accessTagId = user.accessTagId
            // A null id, the text "null", or a string of sixteen zeros all leave the id text unset
            // and disable the delete button.
            if(accessTagId == null || accessTagId == "null" || accessTagId == "0000000000000000")
            {
                btnDeleteAccessTag.isEnabled = false
            } else
            {
                tvAccessTagId.text = accessTagId
                btnDeleteAccessTag.isEnabled = true
            }

            // The dialog accepts any non-null code. Its callback starts learning and opens the
            // dialog that drives the polling in the EventGetAccessTagStateDone handler.
            btnAddAccessTag.setOnClickListener {
                UserCodeDialog(requireContext(), { code-> code != null },
                    {
                        post(EventLearnAccessTag(it, user.id!!))
                        // The dialog is created only here; the handlers below that a wrong code
                        // or a failure also reaches check that it exists.
                        learnAccessTagDlg = LearnAccessTagDialog(requireContext())
                        learnAccessTagDlg.show()
                    }).show()

            }

            btnDeleteAccessTag.setOnClickListener {
                // The progress bar is shown once a code is entered. It is hidden again by
                // EventDeleteAccessTagDone or EventWrongUserCodeSupplied.
                UserCodeDialog(requireContext(), { code-> code != null },
                        {
                         pbUserDetails.visibility = View.VISIBLE
                         post(EventDeleteAccessTag(it, user.id!!))
                        }).show()


            }


        } else
        {
            llAccessTag.visibility = View.GONE
        }
    }

    /**
     * Submitting checks the fields again, copies every widget into user, and then asks for a code
     * before posting a single create-or-update request.
     */
    private fun initSubmit(view: View)
    {
        btnSubmit = view.findViewById(R.id.btnSubmit)

        btnSubmit.setOnClickListener {
            // The && stops at the first failure, so after a bad name the code and pendant checks
            // are skipped, and their errors stay unset until the name passes.
            if(validateUserName(etUserName.text.toString()) && validateUserCode(etUserCode.text.toString()) && validatePendantId(etUserPendantId.text.toString()))
            {
                btnSubmit.isEnabled = true
                user.phoneNumber = etUserPhone.text.toString()
                user.remote = swCanUseRemotePanel.isChecked
                user.arm = cbCanArm.isChecked
                user.disarm = cbCanDisarm.isChecked
                user.stay = cbCanStayArm.isChecked
                user.disarmStay = cbCanStayDisarm.isChecked
                user.canEditHimself = cbCanChangeHisCode.isChecked
                user.canEditAllUsers = cbCanChangeAllCodes.isChecked
                // The areas list is taken straight from the toggle's checked positions, which
                // replaces whatever the user held before.
                user.areas = tgSwitchAreas.checkedPositions

                // Nothing is sent if the dialog is dismissed. The outcome arrives as
                // EventUpdatePanelUserDone or EventAddPanelUserDone.
                UserCodeDialog(requireContext(), { code-> code != null },
                    {
                        post(EventCreateOrUpdatePanelUser(it, user))
                    }).show()


            } else
            {
                btnSubmit.isEnabled = false
            }

        }
    }

    private fun initDelete(view: View)
    {
        btnDeleteUser = view.findViewById(R.id.btnDeleteUser)
        if(isNewUser)
        {
            btnDeleteUser.text = requireContext().getString(R.string.cancel)
        }

        // For a new user this button reads as cancel and only navigates back. For an existing user
        // it asks for a code and posts a delete, and the EventDeletePanelUserDone handler returns
        // to the list on success.
        btnDeleteUser.setOnClickListener {

            if(isNewUser)
                navController().navigate(R.id.usersFragment)
            else{
                UserCodeDialog(requireContext(), { code-> code != null },
                {
                    post(EventDeletePanelUser(it, user))
                }).show()
            }

        }
    }


    //*********************************************************************************************************
    // Event handlers
    //*********************************************************************************************************

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventUpdatePanelUserDone)
    {
        // A null error means success: a toast is shown and the users list is opened. Otherwise
        // only a failure toast is shown and the form stays, so the person can try again.
        if(event.error == null)
        {
           requireContext().getString(R.string.updated_user_details).toastShort()
            navController().navigate(R.id.usersFragment)
        } else
        {
            requireContext().getString(R.string.failed_update_user).toastShort()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventAddPanelUserDone)
    {
        if(event.error == null)
        {
            requireContext().getString(R.string.added_new_user).toastShort()
            navController().navigate(R.id.usersFragment)

        } else
        {
            requireContext().getString(R.string.failed_add_new_user).toastShort()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDeletePanelUserDone)
    {
        if(event.error == null)
        {
            requireContext().getString(R.string.success).toastShort()
            navController().navigate(R.id.usersFragment)
        } else
        {
            requireContext().getString(R.string.failed).toastShort()
        }
    }

    /**
     * Handles one step of the tag-learning loop. Once the tag is learned, the user is fetched
     * again to read the new tag id. A "stopped" state ends the loop with a timeout toast. Any
     * other state polls again while the dialog is showing, or cancels learning once it has been
     * closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventGetAccessTagStateDone)
    {
        val isLearned = event.isLearned
        val state = event.state

        if(isLearned)
        {
            // Requires a current panel and a user id; both are unwrapped with !!, so either being
            // null throws before the request is made.
            NetworkManager.get().internalUsersApi.getUserOfPanel(DataRepo.get().currentPanel?.id!!, user.id!!)
                    .promise()
                    .done {
                        pbUserDetails.visibility = View.INVISIBLE
                        learnAccessTagDlg.dismiss()
                        tvAccessTagId.text = it.accessTagId
                        user.accessTagId = it.accessTagId
                        btnDeleteAccessTag.isEnabled = true

                    }
                    .fail {
                        Log.e(TAG, "error getting user data", it)
                        pbUserDetails.visibility = View.INVISIBLE
                        learnAccessTagDlg.dismiss()
                    }
            // These run as soon as the request is started, not when it completes, so the success
            // toast appears even if the fetch later fails.
            user.isAccessTagUser = true
            requireContext().getString(R.string.added_access_tag).toastShort()
        } else if (state == "stopped") {
            pbUserDetails.visibility = View.INVISIBLE
            learnAccessTagDlg.dismiss()
            requireContext().getString(R.string.server_request_timeout_error).toastShort()
        }
        else {
            if(learnAccessTagDlg.isShowing)
            {
                // Waits 100 ms and then asks for the state again. The answer re-enters this
                // handler, which keeps the loop going until learning succeeds, stops, or the
                // dialog is closed.
                object : CountDownTimer(100, 100) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        post(EventGetAccessTagState(event.userId))
                    }
                }.start()
            } else
            {
                // If the dialog was closed while learning was still pending, learning is cancelled
                // instead of polled, which ends the loop.
                post(EventCancelLearnAccessTag(event.userId))
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDeleteAccessTagDone)
    {
        // Hides the progress bar that the delete-tag click showed, whether or not the delete
        // worked.
        pbUserDetails.visibility = View.INVISIBLE
        if(event.error == null)
        {
            requireContext().getString(R.string.deleted_access_tag).toastShort()
            tvAccessTagId.text = ""
            btnDeleteAccessTag.isEnabled = false
        } else
        {
            requireContext().getString(R.string.failed_delete_access_tag).toastShort()
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread instead of running it inside the post call,
     * so the handler runs after the poster's current work finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventWrongUserCodeSupplied)
    {
        pbUserDetails.visibility = View.INVISIBLE
        // The dialog is dismissed only if it is showing, since a wrong code can also come from the
        // submit, delete or tag-delete flows, before any dialog was made.
        if(::learnAccessTagDlg.isInitialized && learnAccessTagDlg.isShowing)
        {
            learnAccessTagDlg.dismiss()
        }
        requireContext().getString(R.string.error_usercode_wrong).toastShort()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventGetAccessTagStateFailed)
    {
        pbUserDetails.visibility = View.INVISIBLE
        // The isInitialized check keeps a failure that arrives before any learn dialog exists from
        // throwing on the lateinit field.
        if(::learnAccessTagDlg.isInitialized && learnAccessTagDlg.isShowing)
        {
            learnAccessTagDlg.dismiss()
        }
        requireContext().getString(R.string.failed_add_access_tag).toastShort()
    }

    //*********************************************************************************************************
    // End Event handlers
    //*********************************************************************************************************

    //*********************************************************************************************************
    // EventBus registration
    //*********************************************************************************************************

    override fun onStart() {
        // Registering in onStart pairs with unregistering in onStop, so handlers that touch views
        // run only while the fragment is visible.
        super.onStart()
        registerSubscribers()
    }

    override fun onStop() {
        // Unregistering before super.onStop stops further events from reaching the handlers while
        // the fragment stops.
        unRegisterSubscribers()
        super.onStop()
    }

    private fun registerSubscribers() {
        // The isRegistered check keeps a repeated onStart from registering twice. If App.get() or
        // its eventBus is null, the comparison is false and nothing is registered.
        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
            Log.i(TAG, "${this::class.java.simpleName} - register")
        }
    }

    private fun unRegisterSubscribers() {
        if (App.get()?.eventBus?.isRegistered(this) == true) {
            App.get()?.eventBus?.unregister(this)
            Log.i(TAG, "${this::class.java.simpleName} - unregister")
        }
    }

    //*********************************************************************************************************
    // EventBus registration end
    //*********************************************************************************************************
}
