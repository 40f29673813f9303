package com.galvinix.gateway.suricataCore.login

import android.accounts.Account
import android.accounts.AccountManager
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.EventLoginDone
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.extensions.promise
import com.galvinix.gateway.suricataCore.network.NetworkManager
import com.galvinix.gateway.suricataCore.network.model.request.SignUpRequest
import com.galvinix.gateway.suricataCore.network.model.response.LoginResponse
import com.galvinix.gateway.suricataCore.network.model.response.SignUpResponse
import com.galvinix.gateway.suricataCore.util.asyncPromise
import java.io.IOException
import org.jdeferred.Promise

/**
 * Signs the user in with the OAuth password grant and keeps the session in one system account of
 * ACCOUNT_TYPE: its access token, refresh token and expiry. The password itself is not kept here.
 */
class LoginManager private constructor() {

    data class LoginCreds(val name: String, val password: String?)

    /**
     * The token sent as Bearer with every request; the app may also set one it got itself.
     */
    var accessToken: String? = null

    private val accountManager: AccountManager
        get() = AccountManager.get(App.get())

    fun hasAccount(): Boolean = accountManager.getAccountsByType(ACCOUNT_TYPE).isNotEmpty()

    fun account(): Account = accountManager.getAccountsByType(ACCOUNT_TYPE).first()

    /**
     * Posts EventLoginDone: success once the tokens are kept, else with the error (a wrong
     * password is an HTTP 4xx answer).
     */
    fun login(userName: String, password: String) {
        NetworkManager.get().authApi.login(userName, password, GRANT_TYPE_PASSWORD, CLIENT_ID, CLIENT_SECRET).promise()
            .done { response ->
                // One signed-in user at a time: an earlier account is replaced.
                accountManager.getAccountsByType(ACCOUNT_TYPE).forEach { accountManager.removeAccountExplicitly(it) }
                val account = Account(userName, ACCOUNT_TYPE!!)
                accountManager.addAccountExplicitly(account, null, null)
                saveTokens(account, response)
                post(EventLoginDone(true))
            }.fail { error ->
                post(EventLoginDone(false, error))
            }
    }

    fun signUp(email: String, pass: String, passRetype: String, fName: String, lName: String): Promise<SignUpResponse, Throwable, Void?> {
        return NetworkManager.get().authApi.register(SignUpRequest(email, pass, passRetype, email, lName, fName)).promise()
    }

    /**
     * Resolves with a valid access token, refreshed first if it has expired; rejects when there is
     * no signed-in account or the refresh is refused.
     */
    fun refreshTokenIfNeededAsync(): Promise<String, Throwable, Void?> = asyncPromise {
        if (!refreshTokenIfNeededSync()) throw IllegalStateException("No valid session")
        accessToken!!
    }

    /**
     * Returns whether a valid access token is held afterwards. Without an account there is nothing
     * to refresh, and the token set by the app (if any) stays as it is.
     */
    @Synchronized
    fun refreshTokenIfNeededSync(): Boolean {
        if (!hasAccount()) return accessToken != null
        val account = account()
        if (accessToken == null) {
            accessToken = accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE)
        }
        val expiresAt = accountManager.getUserData(account, EXPIRES_AT)?.toLongOrNull() ?: 0
        if (accessToken != null && System.currentTimeMillis() < expiresAt) return true
        return refreshTokenSync()
    }

    /**
     * Trades the kept refresh token for new tokens; returns whether that worked.
     */
    @Synchronized
    fun refreshTokenSync(): Boolean {
        if (!hasAccount()) return false
        val account = account()
        val refreshToken = accountManager.getUserData(account, REFRESH_TOKEN) ?: return false
        val response = try {
            NetworkManager.get().authApi.refreshToken(refreshToken).execute()
        } catch (e: IOException) {
            return false
        }
        val body = response.body()
        if (!response.isSuccessful || body == null) return false
        saveTokens(account, body)
        return true
    }

    private fun saveTokens(account: Account, response: LoginResponse) {
        accessToken = response.accessToken
        accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, response.accessToken)
        accountManager.setUserData(account, REFRESH_TOKEN, response.refreshToken)
        accountManager.setUserData(account, EXPIRES_AT, (System.currentTimeMillis() + response.expiresIn * 1000L).toString())
    }

    companion object {
        private const val GRANT_TYPE_PASSWORD = "password"
        // The same placeholder client as the Basic header of the refresh request.
        private const val CLIENT_ID = "CLIENT_ID"
        private const val CLIENT_SECRET = "CLIENT_SECRET"
        private const val AUTH_TOKEN_TYPE = "access"
        private const val REFRESH_TOKEN = "refresh_token"
        private const val EXPIRES_AT = "expires_at"

        /**
         * The app's own account type, its package name; null before the app has started.
         */
        val ACCOUNT_TYPE: String?
            get() = App.get()?.packageName

        private var instance: LoginManager? = null

        @Synchronized
        fun get(): LoginManager {
            return instance ?: LoginManager().also { instance = it }
        }
    }
}
