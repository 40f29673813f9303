/*
 * Adapts Retrofit calls into jdeferred promises, publishes their outcomes on the app's event bus,
 * and adds small View, hex, SparseArray, date and share helpers. A request helper builds a Call
 * from the current panel id and item or paging values, promise() enqueues it, and sendData or
 * sendDataWithoutPanelId wraps the result. On success those wrappers run the cache lambda and post
 * a sticky EventReceivedData; on null they post a plain event; on failure they post the error and
 * log it. The returned promise then settles with the same value or error. Panel-scoped results are
 * published only if the panel still matches the selected panel in Prefs.
 */
@file:JvmName("ExtensionsKt")

package com.galvinix.gateway.suricataCore.extensions

import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.SparseArray
import android.view.View
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.components.DataRepo
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.network.DeferredCallback
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.persistence.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject
import retrofit2.Call

/**
 * Enqueues at once, so the result arrives asynchronously through DeferredCallback; a Retrofit Call
 * runs only once, so each Call can back only one promise.
 */
fun <T> Call<T>.promise(): Promise<T, Throwable, Void?> {
    val callback = DeferredCallback<T>()
    enqueue(callback)
    return callback.promise()
}

fun View.visible() = visible(true)

/**
 * False uses GONE, so the view also gives up its layout space.
 */
infix fun View.visible(isVisible: Boolean) {
    this.visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * True uses INVISIBLE, which hides the view but keeps its layout space.
 */
fun View.invisible(isInvisible: Boolean) {
    this.visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
}

/**
 * Half opacity is the only visual cue; isEnabled stops touch handling.
 */
fun View.disabled(isDisabled: Boolean) {
    this.alpha = if (isDisabled) 0.5f else 1.0f
    this.isEnabled = !isDisabled
}

/**
 * If App.get() or its eventBus is null, the event is dropped without notice.
 */
fun post(event: Any?) {
    App.get()?.eventBus?.post(event)
}

fun postSticky(event: Any?) {
    App.get()?.eventBus?.postSticky(event)
}

/**
 * A null result is posted non-sticky and skips the cache; non-null data is cached before the
 * sticky post, so subscribers and later registrants see the cached state.
 */
fun <T> Promise<T, Throwable, Void?>.sendDataWithoutPanelId(dataType: DataType, cache: (T) -> Unit = {}): Promise<T, Throwable, Void?> {
    val deferred = DeferredObject<T, Throwable, Void?>()
    done { data ->
        if (data == null) {
            post(EventReceivedData(dataType, data))
        } else {
            cache(data)
            postSticky(EventReceivedData(dataType, data))
        }
        // Resolving after posting means chained done handlers run after the bus has been notified.
        deferred.resolve(data)
    }.fail { error ->
        post(EventReceivedData(dataType, error))
        Log.e("Send Data Error", "Failed to send data", error)
        deferred.reject(error)
    }

    return deferred.promise()
}

/**
 * Both this and the Call.promise() extension compile to a static promise(Call), so a distinct JVM
 * name avoids the clash; the same applies to sendDataOf.
 */
@JvmName("promiseOf")
fun <T> promise(call: Call<T>): Promise<T, Throwable, Void?> = call.promise()

@JvmName("sendDataOf")
fun <T> sendData(promise: Promise<T, Throwable, Void?>, panelId: Int, dataType: DataType, cache: (T) -> Unit = {}) =
    promise.sendData(panelId, dataType, cache)

fun <T> Promise<T, Throwable, Void?>.sendData(panelId: Int, dataType: DataType, cache: (T) -> Unit = {}): Promise<T, Throwable, Void?> {
    val deferred = DeferredObject<T, Throwable, Void?>()

    // Results are only published when they belong to the selected panel (or no panel is selected yet)
    done { data ->
        if (panelId == Prefs.Int.SELECTED_PANEL_ID.get() || !Prefs.Int.SELECTED_PANEL_ID.isInitialized()) {
            if (data == null) {
                post(EventReceivedData(dataType, data))
            } else {
                cache(data)
                postSticky(EventReceivedData(dataType, data))
            }
        }
        deferred.resolve(data)
    }.fail { error ->
        if (panelId == Prefs.Int.SELECTED_PANEL_ID.get() || !Prefs.Int.SELECTED_PANEL_ID.isInitialized()) {
            post(EventReceivedData(dataType, error))
            Log.e("Send Data Error", "Failed to send data", error)
        }
        deferred.reject(error)
    }

    return deferred.promise()
}

fun currentPanel() = DataRepo.get().currentPanel

fun currentPanelData() = DataRepo.get().currentPanelData()

/**
 * Without a current panel id no Call is built and no event is posted; the caller just gets an
 * already rejected promise.
 */
fun <T> requestByPanelId(event: EventRequestData, request: (Int) -> Call<T>, cache: (T) -> Unit = {}): Promise<T, Throwable, Void?> {
    return currentPanel()?.id?.let { panelId ->
        request(panelId).promise().sendData(panelId, event.type, cache)
    } ?: run {
        DeferredObject<T, Throwable, Void?>().apply {
            reject(Throwable("No panel id set"))
        }.promise()
    }
}

fun <T> requestWithoutPanelId(event: EventRequestData, request: () -> Call<T>, cache: (T) -> Unit = {}): Promise<T, Throwable, Void?> {
    return request().promise().sendDataWithoutPanelId(event.type, cache)
}

/**
 * Int and String overloads differ only in the item id type passed to request.
 */
fun <T> requestByCurrentPanelAndItemId(event: EventRequestData, itemId: Int, request: (Int, Int) -> Call<T>, cache: (T) -> Unit = {}): Promise<T, Throwable, Void?> {
    return currentPanel()?.id?.let { panelId ->
        request(panelId, itemId).promise().sendData(panelId, event.type, cache)
    } ?: run {
        DeferredObject<T, Throwable, Void?>().apply {
            reject(Throwable("No panel id set"))
        }.promise()
    }
}

fun <T> requestByCurrentPanelAndItemId(event: EventRequestData, itemId: String, request: (Int, String) -> Call<T>, cache: (T) -> Unit = {}): Promise<T, Throwable, Void?> {
    return currentPanel()?.id?.let { panelId ->
        request(panelId, itemId).promise().sendData(panelId, event.type, cache)
    } ?: run {
        DeferredObject<T, Throwable, Void?>().apply {
            reject(Throwable("No panel id set"))
        }.promise()
    }
}

/**
 * Does nothing and returns nothing when there is no panel or no pagingInfo; the trailing request
 * argument is always null.
 */
fun <T> requestPaginatedData(event: EventRequestData, cache: ArrayList<T>?, request: (Int, Int, Int, String?) -> Call<PaginatedResponse<T>>) {
    currentPanel()?.id?.let { panelId ->
        event.pagingInfo?.let { pagingInfo ->
            request(panelId, pagingInfo.page, pagingInfo.pageSize, null).promise().sendData(panelId, event.type) {
                // A page with no previous link is the first page, so the cache is replaced; later
                // pages append to it.
                if (it.previous == null) {
                    cache?.clear()
                }
                // Null results append nothing rather than failing.
                cache?.addAll(it.results ?: arrayListOf<T>())
            }
        }
    }
}

fun <T> requestPaginatedDataWithoutPanelId(event: EventRequestData, cache: ArrayList<T>?, request: (Int, Int, String?) -> Call<PaginatedResponse<T>>) {
    event.pagingInfo?.let { pagingInfo ->
        request(pagingInfo.page, pagingInfo.pageSize, null).promise().sendDataWithoutPanelId(event.type) {
            if (it.previous == null) {
                cache?.clear()
            }
            cache?.addAll(it.results ?: arrayListOf<T>())
        }
    }
}

fun <T> requestPaginatedDataByItemId(event: EventRequestData, cache: ArrayList<T>?, itemId: Int, request: (Int, Int, Int, Int, String?) -> Call<PaginatedResponse<T>>) {
    currentPanel()?.id?.let { panelId ->
        event.pagingInfo?.let { pagingInfo ->
            request(panelId, itemId, pagingInfo.page, pagingInfo.pageSize, null).promise().sendData(panelId, event.type) {
                if (it.previous == null) {
                    cache?.clear()
                }
                cache?.addAll(it.results ?: arrayListOf<T>())
            }
        }
    }
}

fun <T> requestPaginatedDataByItemId(event: EventRequestData, cache: ArrayList<T>?, itemId: String, request: (Int, String, Int, Int, String?) -> Call<PaginatedResponse<T>>) {
    currentPanel()?.id?.let { panelId ->
        event.pagingInfo?.let { pagingInfo ->
            request(panelId, itemId, pagingInfo.page, pagingInfo.pageSize, null).promise().sendData(panelId, event.type) {
                if (it.previous == null) {
                    cache?.clear()
                }
                cache?.addAll(it.results ?: arrayListOf<T>())
            }
        }
    }
}

/**
 * Posts non-sticky only if useCache is set, a collection is non-empty (non-collections always
 * pass), and the event is unpaged or asks for page 1.
 */
fun <T> postCachedData(event: EventRequestData, getFromCache: () -> T?) {
    getFromCache()?.let { data ->
        if (event.useCache && (data !is Collection<*> || !data.isEmpty()) && (event.pagingInfo == null || event.pagingInfo.page == 1)) {
            post(EventReceivedData(event.type, data))
        }
    }
}

private val hexArray = "0123456789ABCDEF".toCharArray()
/**
 * Masking with 0xFF removes sign extension: byte -81 becomes 175, giving 'A' from 175 ushr 4 = 10
 * and 'F' from 175 and 15 = 15.
 */
fun ByteArray.toHexString(): String {
    val hexChars = CharArray(this.size * 2)
    for (j in this.indices) {
        val v = this[j].toInt() and 0xFF
        hexChars[j * 2] = hexArray[v ushr 4]
        hexChars[j * 2 + 1] = hexArray[v and 0x0F]
    }
    return String(hexChars)
}

/**
 * Keys are dropped; values come out in index order, which for SparseArray is ascending key order.
 */
fun <E> SparseArray<E>.toArrayList(): MutableList<E> {
    val list = ArrayList<E>(size())
    if (size() > 0) {
        (0 until size()).forEach {
            list.add(valueAt(it))
        }
    }
    return list
}

/**
 * Builds a new SimpleDateFormat per call, since that class is not thread-safe. parse throws
 * ParseException on unparsable text rather than returning null. The default pattern has no zone
 * field, so the text is read as UTC.
 */
fun String.toDate(dateFormat: String = "yyyy-MM-dd'T'HH:mm:ss", timeZone: TimeZone = TimeZone.getTimeZone("UTC")): Date? {
    val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
    parser.timeZone = timeZone
    return parser.parse(this)
}

/**
 * Defaults to the device zone, unlike toDate's UTC default, so parsing then formatting shifts the
 * time to local time.
 */
fun Date.formatTo(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
    val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
    formatter.timeZone = timeZone
    return formatter.format(this)
}

fun Context.sendShareIntent(text: String) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, text)
        type = "text/plain"
    }
    // Starts the intent directly without a chooser; if no app handles ACTION_SEND, startActivity
    // throws ActivityNotFoundException.
    startActivity(sendIntent)
}
