package com.syrivan.mdvrfms.commonclasses

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5 with a fixed key shared by the app and the server; cipher text travels as Base64.
 */
object Encrypted {
    private val keySpec = SecretKeySpec("Mdvr#Fms@Key2019".toByteArray(), "AES")
    private val ivSpec = IvParameterSpec("Mdvr#Fms@Iv#2019".toByteArray())

    private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, keySpec, ivSpec) }

    @JvmStatic
    fun encryptData(data: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    /**
     * Null gives "". Text that is not cipher text (plain, empty) is returned as it is.
     */
    @JvmStatic
    fun decryptData(data: String?): String = try {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), Charsets.UTF_8)
    } catch (e: Exception) {
        data ?: ""
    }
}
