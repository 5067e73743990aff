/*
 * Encrypts and decrypts single texts with one fixed key and IV, turning the ciphertext into
 * unwrapped Base64 for form fields and back again. enc and dec are inverses: dec(enc(s)) gives s
 * back.
 */
package com.kt.ktmyr.data

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256 (CBC, PKCS#5 padding) of the texts the app exchanges with its server, as Base64. The
 * server uses the same key. A null text stays null.
 */
object aes256 {
    private const val secretKey = "ktmyr.setting.widget.aes256.key!"
    /**
     * The key text is 32 characters, so its bytes make a 256-bit key. The IV is its first 16
     * characters, the block size that CBC needs.
     */
    private val key = SecretKeySpec(secretKey.toByteArray(), "AES")
    private val iv = IvParameterSpec(secretKey.substring(0, 16).toByteArray())

    fun enc(str: String?): String? {
        if (str == null) return null
        // A Cipher keeps state between init and doFinal, so each call builds its own and
        // concurrent calls never share one.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)
        return Base64.encodeToString(cipher.doFinal(str.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun dec(str: String?): String? {
        if (str == null) return null
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        // This throws on text that is not Base64 or does not decrypt; MainActivity and WidgetUtil
        // catch that around their calls.
        return String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), Charsets.UTF_8)
    }
}
