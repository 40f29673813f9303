/*
 * Encrypts strings and decrypts byte arrays with AES-128. Each call first stores its secret as the
 * object's current key, then builds a cipher from that key. Any failure prints a message and
 * returns null.
 */
package com.galvinix.gateway.suricataCore.util

import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AES {
    private var key: ByteArray? = null
    private var secretKey: SecretKeySpec? = null

    /**
     * The key is the raw UTF-8 bytes of the string, with no hashing, so a 16-character ASCII
     * secret gives the 16 bytes AES-128 needs.
     */
    fun setKey(myKey: String) {
        try {
            key = myKey.toByteArray(Charset.forName("UTF-8"))
            secretKey = SecretKeySpec(key, "AES")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun encrypt(secret: String, strToEncrypt: String): ByteArray? {
        try {
            setKey(secret)
            val cipher =
                Cipher.getInstance("AES_128/ECB/PKCS5Padding")
            // If the secret's UTF-8 form is not 16 bytes long, init throws and encrypt returns
            // null.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            return cipher.doFinal(strToEncrypt.toByteArray(Charset.forName("UTF-8")))
        } catch (e: Exception) {
            println("Error while encrypting: $e")
        }
        return null
    }

    fun decrypt(secret: String, strToDecrypt: ByteArray): ByteArray? {
        try {
            setKey(secret)
            // NoPadding strips nothing, so every decrypted byte is returned, and input that is not
            // a multiple of 16 bytes makes doFinal throw and return null.
            val cipher = Cipher.getInstance("AES_128/ECB/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            return cipher.doFinal(strToDecrypt)
        } catch (e: Exception) {
            println("Error while decrypting: $e")
        }
        return null
    }
}
