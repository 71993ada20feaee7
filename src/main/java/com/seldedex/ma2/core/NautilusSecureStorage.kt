/*
 * Encrypts each value with AES-GCM under one 256-bit key created on first use. Each value is
 * stored as Base64 of a random 12-byte IV followed by ciphertext and tag in one preferences file,
 * and the Base64 key lives in another. getString splits the IV back off the front, so both methods
 * rely on the same layout and constants.
 */
package com.seldedex.ma2.core

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The SDK's stored values (such as the PID), kept AES-GCM encrypted in shared preferences with a
 * key made on first use. A value that no longer decrypts raises [NautilusCryptoException].
 */
internal class NautilusSecureStorage(context: Context) {
    private val values = context.getSharedPreferences("ma2_secure_storage", Context.MODE_PRIVATE)
    private val keys = context.getSharedPreferences("ma2_secure_key", Context.MODE_PRIVATE)

    /**
     * Reused from the key preferences when present; otherwise a new key is generated and saved,
     * and every value written later is encrypted under it.
     */
    private val key: SecretKey by lazy {
        keys.getString(KEY_NAME, null)?.let { SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES") }
            ?: KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                keys.edit().putString(KEY_NAME, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
            }
    }

    fun getString(name: String): String? {
        // An absent entry returns null instead of throwing.
        val stored = values.getString(name, null) ?: return null
        return try {
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
            // Decrypts everything after the IV; GCM checks the tag here, so a changed key or
            // altered bytes fail.
            String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
        } catch (e: Exception) {
            throw NautilusCryptoException("stored value \"$name\" can't be read back", e)
        }
    }

    fun putString(name: String, value: String) {
        // A fresh random IV for each write keeps GCM from reusing a nonce under the same key.
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        val encrypted = iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        values.edit().putString(name, Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply()
    }

    private companion object {
        const val KEY_NAME = "key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val TAG_BITS = 128
    }
}
