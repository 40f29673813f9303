/*
 * Wraps a LocksApi as a no-argument function that builds the getAccessRequests Retrofit call when
 * invoked; the call comes back unexecuted, so the caller decides when to run it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.AccessRequestsResponse
import com.galvinix.gateway.suricataCore.network.services.LocksApi
import kotlin.jvm.internal.FunctionReferenceImpl
import retrofit2.Call

internal class AccessRequestsRef(api: LocksApi) : () -> Call<AccessRequestsResponse>, FunctionReferenceImpl(
    0,
    api,
    LocksApi::class.java,
    "getAccessRequests",
    "getAccessRequests()Lretrofit2/Call;",
    0
) {
    override fun invoke(): Call<AccessRequestsResponse> = base()
    /**
     * The receiver is the api handed to the super constructor, which is why this cast holds.
     */
    private fun base(): Call<AccessRequestsResponse> =
        (this.receiver as LocksApi).getAccessRequests()
}
