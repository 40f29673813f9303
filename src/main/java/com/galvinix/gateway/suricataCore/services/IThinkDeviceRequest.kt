package com.galvinix.gateway.suricataCore.services

import com.galvinix.gateway.suricataCore.util.AES
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Sends one AES-encrypted command to a discovered camera and hands its decrypted answer to
 * success, or a reason to failure. Blocks the calling thread until the answer or REQUEST_TIMEOUT.
 */
class IThinkDeviceRequest(private val aesKey: String) {

    fun send(device: CamDevice, command: String, data: String? = null, success: (String) -> Unit, failure: (String) -> Unit) {
        val reply = try {
            DatagramSocket().use { socket ->
                socket.soTimeout = REQUEST_TIMEOUT
                val request = AES.encrypt(aesKey, "{\"cmd\":\"$command\"" + (data?.let { ",\"data\":$it" } ?: "") + "}")!!
                socket.send(DatagramPacket(request, request.size, InetAddress.getByName(device.ip), PORT))
                val packet = DatagramPacket(ByteArray(BUFFER_SIZE), BUFFER_SIZE)
                socket.receive(packet)
                decryptReply(aesKey, packet.data.copyOf(packet.length))
            }
        } catch (e: Exception) {
            failure(e.message ?: e.toString())
            return
        }
        if (reply == null) failure("Unreadable answer") else success(reply)
    }
}
