/*
 * Binds an OutputsApi as a two-int function that returns the unexecuted getOutput Retrofit call
 * for those arguments.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.services.OutputsApi
import kotlin.jvm.internal.FunctionReferenceImpl
import retrofit2.Call

internal class OutputByIdRef(api: OutputsApi) : (Int, Int) -> Call<Output>, FunctionReferenceImpl(
    2,
    api,
    OutputsApi::class.java,
    "getOutput",
    "getOutput(II)Lretrofit2/Call;",
    0
) {
    /**
     * Both ints reach getOutput in the same order, so swapping them at a call site changes the
     * request.
     */
    override fun invoke(p1: Int, p2: Int): Call<Output> = base(p1, p2)
    private fun base(p1: Int, p2: Int): Call<Output> =
        (this.receiver as OutputsApi).getOutput(p1, p2)
}
