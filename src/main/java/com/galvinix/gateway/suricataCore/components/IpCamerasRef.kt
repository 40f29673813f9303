/*
 * Binds an IpCamerasApi as a four-argument function that forwards three ints and an optional
 * string unchanged to getCameras, returning the unexecuted paginated Retrofit call.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.services.IpCamerasApi
import kotlin.jvm.internal.FunctionReferenceImpl
import retrofit2.Call

internal class IpCamerasRef(api: IpCamerasApi) : (Int, Int, Int, String?) -> Call<PaginatedResponse<IpCamera>>,
    FunctionReferenceImpl(
        4,
        api,
        IpCamerasApi::class.java,
        "getCameras",
        "getCameras(IIILjava/lang/String;)Lretrofit2/Call;",
        0
    ) {
    /**
     * Arguments pass positionally, so their order must match getCameras, and the arity 4 given
     * above must match this parameter count.
     */
    override fun invoke(
        p1: Int,
        p2: Int,
        p3: Int,
        p4: String?
    ): Call<PaginatedResponse<IpCamera>> =
        (this.receiver as IpCamerasApi).getCameras(
            p1,
            p2,
            p3,
            p4
        )
}
