/*
 * Binds an OutputsApi as a function that takes a panel id and returns the unexecuted
 * getOutputsForPanel Retrofit call.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.services.OutputsApi
import kotlin.jvm.internal.FunctionReferenceImpl
import retrofit2.Call

/**
 * The arity 1 and the bound api given here must agree with invoke's single parameter and with the
 * cast in base.
 */
internal class GetPanelOutputsRef(api: OutputsApi) : (Int) -> Call<List<Output>>, FunctionReferenceImpl(
    1,
    api,
    OutputsApi::class.java,
    "getOutputsForPanel",
    "getOutputsForPanel(I)Lretrofit2/Call;",
    0
) {
    override fun invoke(panelId: Int): Call<List<Output>> = base(panelId)
    private fun base(panelId: Int): Call<List<Output>> =
        (this.receiver as OutputsApi).getOutputsForPanel(panelId)
}
