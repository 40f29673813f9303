/*
 * Binds a ZonesApi as a two-int function that returns the unexecuted getZone Retrofit call,
 * passing both ints in order.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.network.services.ZonesApi
import kotlin.jvm.internal.FunctionReferenceImpl
import retrofit2.Call

internal class ZoneByIdRef(api: ZonesApi) : (Int, Int) -> Call<Zone>, FunctionReferenceImpl(
    2,
    api,
    ZonesApi::class.java,
    "getZone",
    "getZone(II)Lretrofit2/Call;",
    0
) {
    override fun invoke(p1: Int, p2: Int): Call<Zone> = base(p1, p2)
    /**
     * The cast relies on the receiver being the api handed to the super constructor.
     */
    private fun base(p1: Int, p2: Int): Call<Zone> =
        (this.receiver as ZonesApi).getZone(p1, p2)
}
