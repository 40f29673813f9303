/*
 * Turns login-related event-bus requests into calls on LoginManager or the auth API, and answers
 * most of them with a Done event. Password change, recovery and sign-up map a successful promise
 * to a true result, and a failure to false with its error. Auto-login, started by an explicit
 * request or by a successful fingerprint scan, goes through the shared tryAutoLogin. The login
 * handler stores or clears the remembered password, which EventRequestData later hands back as the
 * saved credentials.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventChangePassword
import com.galvinix.gateway.suricataCore.events.EventChangePasswordDone
import com.galvinix.gateway.suricataCore.events.EventFingerPrintScanDone
import com.galvinix.gateway.suricataCore.events.EventLoadSavedPanel
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRecoverPassDone
import com.galvinix.gateway.suricataCore.events.EventRecoverPassword
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.events.EventSignUpDone
import com.galvinix.gateway.suricataCore.events.EventTryAutoLogin
import com.galvinix.gateway.suricataCore.events.EventTryAutoLoginDone
import com.galvinix.gateway.suricataCore.events.EventTryLogin
import com.galvinix.gateway.suricataCore.events.EventTrySignUp
import com.galvinix.gateway.suricataCore.extensions.promise
import com.galvinix.gateway.suricataCore.login.LoginManager
import com.galvinix.gateway.suricataCore.network.NetworkManager
import com.galvinix.gateway.suricataCore.network.model.request.ChangePasswordRequest
import com.galvinix.gateway.suricataCore.network.model.request.ResetPasswordRequest
import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs
import com.galvinix.gateway.suricataCore.persistence.Prefs
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ComponentLogin : Component() {

    companion object {
        val TAG = "ComponentLogin"
    }

    /**
     * Only DataType.LoginCreds is handled; other types, and the case with no account, post
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRequestData) {
        when (event.type) {
            DataType.LoginCreds -> {
                if (LoginManager.get().hasAccount()) {
                    // The password is whatever EventTryLogin last stored, which is empty when
                    // remembering was turned off.
                    val creds = LoginManager.LoginCreds(LoginManager.get().account().name, EncryptedPrefs.Str.PASSWORD.get())
                    // Posted sticky, so a subscriber that registers later still receives the last
                    // credentials.
                    postSticky(EventReceivedData(DataType.LoginCreds, creds))
                }
            }
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventChangePassword) {
        // newPassword fills both the second and the third request arguments.
        promise(NetworkManager.get().authApi.changePassword(ChangePasswordRequest(event.oldPassword, event.newPassword, event.newPassword)))
                .done { response ->
                    if (response == null) {
                        post(EventChangePasswordDone(false, null, null))
                    } else {
                        post(EventChangePasswordDone(true, response))

                    }
                }.fail { error ->
                    post(EventChangePasswordDone(false, null, error))
                }
    }

    /**
     * Runs on the main thread; LoginManager.login is not awaited here, and this handler posts no
     * result itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventTryLogin) {
        // The selected panel is reset to -1 before every login attempt, whether or not the attempt
        // succeeds.
        Prefs.Int.SELECTED_PANEL_ID.set(-1)
        // The password is saved only when asked; otherwise any earlier saved password is
        // overwritten with an empty string.
        if (event.rememberPassword) {
            EncryptedPrefs.Str.PASSWORD.set(event.password)
        } else {
            EncryptedPrefs.Str.PASSWORD.set("")
        }
        LoginManager.get().login(event.userName, event.password);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventTrySignUp) {
        LoginManager.get().signUp(event.email, event.pass, event.passRetype, event.fName, event.lName)
                .done {
                    post(EventSignUpDone(true))
                }.fail { error ->
                    post(EventSignUpDone(false, error))
                }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestPasswordRecovery(event: EventRecoverPassword) {
        // The response body is ignored, so any successful call posts true.
        promise(NetworkManager.get().authApi.resetPassword(ResetPasswordRequest(event.email)))
                .done { response ->
                    post(EventRecoverPassDone(true))
                }.fail { error ->
                    post(EventRecoverPassDone(false, error))
                }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFingerPrintComplete(event: EventFingerPrintScanDone) {
        // A failed scan posts nothing from here.
        if (event.isSuccess) {
            tryAutoLogin()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventTryAutoLogin) {
        tryAutoLogin();
    }

    /**
     * Shared by the fingerprint and auto-login handlers. On success, TryAutoLoginDone(true) is
     * posted before EventLoadSavedPanel; on failure, only TryAutoLoginDone(false) is posted.
     */
    fun tryAutoLogin() {
        LoginManager.get().refreshTokenIfNeededAsync().done {
            post(EventTryAutoLoginDone(true))
            post(EventLoadSavedPanel())
        }.fail {
            post(EventTryAutoLoginDone(false))
        }
    }


}
