package com.galvinix.gateway.suricataCore.util.base64

/**
 * java.util.Base64's decoder shape, on android.util.Base64 so it runs below API 26 too.
 */
object Base64 {
    fun getDecoder(): Decoder = Decoder

    object Decoder {
        fun decode(src: String): ByteArray = android.util.Base64.decode(src, android.util.Base64.DEFAULT)
    }
}
