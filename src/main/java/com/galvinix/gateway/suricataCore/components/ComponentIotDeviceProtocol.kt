/*
 * Talks to a plug device over telnet to answer two event-bus requests: reading its info, and
 * binding it to a name, a Wi-Fi network and a settings uid. Each handler opens a new TelnetClient
 * through telnetRequest, writes commands ending in CRLF, reads text until an "OK" arrives, filters
 * it and parses it into a key/value map. That map is posted back in a Done event. The connection
 * lasts for one callback and is then disconnected. If connecting fails, or anything throws inside
 * telnetRequest, a Done event carrying an empty map is posted instead.
 */
package com.galvinix.gateway.suricataCore.components

import android.os.SystemClock
import android.util.Log
import com.galvinix.gateway.suricataCore.events.EventRequestIotDeviceBind
import com.galvinix.gateway.suricataCore.events.EventRequestIotDeviceBindDone
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfo
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfoDone
import com.galvinix.gateway.suricataCore.util.syncOnWifiOnly
import org.apache.commons.net.telnet.TelnetClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress

class ComponentIotDeviceProtocol : Component() {

    /**
     * BACKGROUND delivery keeps the blocking connect, the reads and the sleeps off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRequestIotInfo) {
        syncOnWifiOnly {
            // IP_ADDRESS and PORT are evaluated here, before telnetRequest's try block, so a
            // malformed gateway.plug setting throws out of this handler and no Done event is
            // posted.
            telnetRequest(IP_ADDRESS, PORT, TIMEOUT) { tc, e ->
                if (tc != null) {
                    Log.i(TAG, "writing to socket: info\n\r")
                    // If anything in this branch throws, telnetRequest catches it and calls this
                    // lambda again with tc null, so the else branch still posts a Done event, with
                    // an empty map.
                    val values = writeCommandForResult(tc, "info")
                    post(EventRequestIotInfoDone(values))
                    "hi".toCharArray().sort()
                } else {
                    post(EventRequestIotInfoDone(HashMap()))
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventRequestIotDeviceBind) {
        syncOnWifiOnly {
            telnetRequest(IP_ADDRESS, PORT, TIMEOUT) { tc, e ->
                if (tc != null) {
                    // Each value passes through singleLine so it stays one command line, and a
                    // null field is sent as the text null; no reply is read between these four
                    // writes.
                    writeCommand(tc, "name ${singleLine(event.name)}")
                    writeCommand(tc, "wifi.ssid ${singleLine(event.wifiSsid)}")
                    writeCommand(tc, "wifi.password ${singleLine(event.wifiPassword)}")
                    writeCommand(tc, "settings.uid ${singleLine(event.settingUid)}")
                    SystemClock.sleep(WAIT_INTERVAL_MS)
                    // readText stops at the first "OK" in the collected text, so res holds
                    // whatever replies had arrived by then, merged into one map.
                    val res = readTextAndParse(tc)
                    SystemClock.sleep(WAIT_INTERVAL_MS)
                    // A failure writing save is only logged, so the Done event still carries res.
                    try {
                        writeCommand(tc, "save")
                    } catch (e: Throwable) {
                        Log.e(TAG, "Bind error ", e)
                    }
                    // After save, 250 ms pass before the result is posted; the connection is
                    // disconnected only once this lambda returns.
                    SystemClock.sleep(250)
                    post(EventRequestIotDeviceBindDone(res))
                } else {
                    post(EventRequestIotDeviceBindDone(HashMap()))
                }
            }
        }
    }

    /**
     * fn receives the connected client, or null and the error when connecting or fn itself throws;
     * in that second case fn may already have run once with the client. The client is disconnected
     * in finally in every case.
     */
    private fun telnetRequest(ip: ByteArray, port: Int, timeout: Int, fn: (TelnetClient?, error: Throwable?) -> Unit) {
        val tc = TelnetClient()
        tc.connectTimeout = timeout
        try {
            tc.connect(InetAddress.getByAddress(ip), port)
            // soTimeout applies to the open socket, so it is set after connect; connectTimeout
            // above bounds only the connect itself.
            tc.soTimeout = timeout
            fn(tc, null)
        } catch (e: Throwable) {
            Log.e(TAG, "Telnet error ", e)
            fn(null, e)

        } finally {
            tc.disconnect()
        }
    }

    private fun writeCommandForResult(tc: TelnetClient, command: String): HashMap<String, String> {
        writeCommand(tc.outputStream, command)
        SystemClock.sleep(WAIT_INTERVAL_MS)
        return readTextAndParse(tc)
    }

    private fun readTextAndParse(tc: TelnetClient): HashMap<String, String> {
        var str = readText(tc.inputStream)
        Log.i(TAG, "received data : $str")
        return parseIotResponse(str)
    }

    private fun writeCommand(tc: TelnetClient, command: String) {
        writeCommand(tc.outputStream, command)
    }

    private fun singleLine(value: Any?): String {
        // Dropping CR and LF keeps a value from ending its command early and starting another;
        // e.g. "home\r\nsave" becomes "homesave".
        return value.toString().filter { it != '\r' && it != '\n' }
    }

    private fun writeCommand(outputStream: OutputStream, command: String) {
        // Every command ends in CRLF, and Kotlin's toByteArray encodes it as UTF-8.
        var command1 = "$command\r\n"
        outputStream.write(command1.toByteArray());
        outputStream.flush()
    }

    private fun readText(inputStream: InputStream): String {
        val builder = StringBuilder()
        do {
            var buff = ByteArray(64)
            val count = inputStream.read(buff)
            // the end of the stream: the plug hung up before its "OK"
            if (count < 0) break
            // Decodes only the count bytes read this time, not the whole 64-byte buffer.
            var inS = String(buff, 0, count)
            builder.append(inS)
            Log.i(TAG, "received raw data : $inS")
            // an answer may come in several reads, its "OK" split between two
        } while (!builder.contains("OK"))
        Log.i(TAG, "received raw collected data : $builder")
        val inputStr = builder.toString()
        // Keeps letters, digits, whitespace, '_', '-' and '.', and drops everything else, such as
        // ':' or '='; the OK marker survives and later becomes a key with an empty value.
        val temp = inputStr.filterTo(StringBuilder()) { it.isLetterOrDigit() || it.isWhitespace() || it == '_' || it == '-' || it == '\n' || it == '\r' || it == '.' }.toString()
        Log.i(TAG, "raw collected data : $temp")
        return temp
    }

    private fun parseIotResponse(res: String?): HashMap<String, String> {
        // Removing CR leaves lines split on LF alone; e.g. "name plug-1\r\nOK\r\n" gives
        // name=plug-1, OK="" and, from the trailing empty line, ""="". Lines that split on spaces
        // into three or more parts, including "a  b" with two spaces, are dropped.
        val res = res?.replace("\r", "")
        val response = HashMap<String, String>()
        res?.split("\n")?.forEach { responseLine ->
            responseLine.split(" ").apply {
                if (size == 1) response[get(0)] = ""
                else if (size == 2) response[get(0)] = get(1)
            }
        }
        return response
    }

    companion object {
        const val TAG = "ComponentIotDeviceProto"
        /**
         * SystemClock.sleep(0) returns at once, so the waits around reads add no delay.
         */
        const val WAIT_INTERVAL_MS = 0L
        /**
         * Milliseconds, used both as the connect timeout and as the socket timeout.
         */
        const val TIMEOUT = 10000
        // The setting "gateway.plug" (host:port) points the plug's address elsewhere, e.g. at a
        // stand-in on this machine; without it the given address stays.
        val PORT get() = System.getProperty("gateway.plug")?.substringAfterLast(':')?.toInt() ?: 23
        /**
         * Both getters re-read gateway.plug on each access: the part before the last ':' is
         * resolved with InetAddress.getByName, and the part after it must parse as an Int, e.g.
         * host:2323 gives port 2323. Without the setting, the fixed four-byte address and port 23
         * are used.
         */
        val IP_ADDRESS get() = System.getProperty("gateway.plug")?.let { InetAddress.getByName(it.substringBeforeLast(':')).address } ?: byteArrayOf(-64, -88, 123, 1)
        const val URL = "http://192.168.123.1:23"
    }
}
