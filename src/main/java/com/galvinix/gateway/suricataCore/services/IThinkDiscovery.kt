package com.galvinix.gateway.suricataCore.services

import android.util.Log
import com.galvinix.gateway.suricataCore.util.AES
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

/**
 * Broadcasts an AES-encrypted discover command on the camera's Wi-Fi network and gathers the
 * cameras that answer within DISCOVERY_TIMEOUT. Blocks the calling thread until then.
 */
class IThinkDiscovery(private val aesKey: String) {

    fun discover(onDone: (ArrayList<CamDevice>) -> Unit) {
        val devices = arrayListOf<CamDevice>()
        try {
            DatagramSocket().use { socket ->
                socket.broadcast = true
                val request = AES.encrypt(aesKey, "{\"cmd\":\"discover\"}")!!
                socket.send(DatagramPacket(request, request.size, InetAddress.getByName(BROADCAST_ADDRESS), PORT))
                val end = System.currentTimeMillis() + DISCOVERY_TIMEOUT
                val buffer = ByteArray(BUFFER_SIZE)
                while (System.currentTimeMillis() < end) {
                    socket.soTimeout = (end - System.currentTimeMillis()).coerceAtLeast(1).toInt()
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        break
                    }
                    val reply = decryptReply(aesKey, packet.data.copyOf(packet.length)) ?: continue
                    deviceIP = packet.address.hostAddress
                    devices.add(CamDevice(packet.address.hostAddress!!, reply))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Discovery failed", e)
        }
        onDone(devices)
    }
}

/**
 * Replies are AES blocks whose padding is not stripped by AES.decrypt; it is trimmed here.
 */
internal fun decryptReply(aesKey: String, data: ByteArray): String? {
    if (data.isEmpty() || data.size % 16 != 0) return null
    return AES.decrypt(aesKey, data)?.let { String(it, Charsets.UTF_8).trim { c -> c <= ' ' } }
}
