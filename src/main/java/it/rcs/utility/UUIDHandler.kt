/*
 * Produces a stable device identifier and the hashes and signatures built from it. getUUID prefers
 * the Android ID and falls back to a random UUID stored once in the app's files directory; the
 * result is cached in a field for the life of the process. getHashSku regenerates cntrlcd before
 * hashing the device id, SKU, cntrlcd and HASH_SECRET, so getCntrlcd must be read after that call
 * to get the value used in the hash. generateSignature derives an AES key from a shared key with
 * PBKDF2 and encrypts data with AES-GCM.
 */
package it.rcs.utility

import android.content.Context
import android.provider.Settings
import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object UUIDHandler {

    val HASH_SECRET = "HASH_SECRET_PLACEHOLDER"
    private var mInstallationId: String? = null
    private var mDeviceId: String? = null
    private const val INSTALLATION_ID_FILENAME = "INSTALLATION_ID"
    private const val FILE_MODE_READ_ONLY = "r"
    /**
     * Renames the generated getter on the JVM to cntrlcdValue, because the explicit getCntrlcd()
     * below would otherwise clash with it.
     */
    @get:JvmName("cntrlcdValue")
    var cntrlcd: String? = null
        private set

    fun getCntrlcd(): String? = cntrlcd

    /**
     * Synchronized so two threads cannot both find the file missing and write different UUIDs; the
     * file is written once and read back by later processes, so the id survives restarts.
     */
    @Synchronized
    fun getInstallationId(context: Context): String {
        if (mInstallationId == null) {
            val installationFile = File(context.filesDir, INSTALLATION_ID_FILENAME)
            val id: String
            try {
                if (!installationFile.exists()) {
                    writeInstallationId(installationFile)
                }
                id = readInstallationId(installationFile)
                mInstallationId = id
            } catch (e: java.lang.Exception) {
                // Any IO failure is rethrown unchecked, so callers get no fallback id.
                throw RuntimeException(e)
            }
        }
        return mInstallationId as String
    }

    @Throws(IOException::class)
    private fun readInstallationId(installationFile: File): String {
        val raf = RandomAccessFile(installationFile, FILE_MODE_READ_ONLY)
        // Reads the whole file as the id; casting the length to Int is ample for a 36-character
        // UUID.
        val bytes = ByteArray(raf.length().toInt())
        raf.readFully(bytes)
        raf.close()
        return String(bytes)
    }

    @Throws(IOException::class)
    private fun writeInstallationId(installationFile: File) {
        val out = FileOutputStream(installationFile)
        val id = UUID.randomUUID().toString()
        out.write(id.toByteArray())
        out.close()
    }

    fun getUUID(context: Context): String {
        if (mDeviceId == null) {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // Falls back to the installation id when the Android ID is null, empty or equal to
            // this fixed value in any letter case.
            if (androidId == null || androidId == "" || androidId.equals(
                    "9774d56d682e549c",
                    ignoreCase = true
                )
            ) {
                mDeviceId = getInstallationId(context)
            } else {
                mDeviceId = androidId
            }
        }
        return mDeviceId as String
    }

    /**
     * Joins the two values with a colon and hashes them: deviceId "abc" and secret "s" give the
     * MD5 of "abc:s" in Base64, or null if MD5 is unavailable.
     */
    fun getHash(deviceId: String, secret: String): String? {
        val ret = deviceId + ":" + secret
        return generateMD5Base64(ret)
    }

    fun getHash(
        deviceId: String,
        productId: String,
        cntrlcd: String?,
        secret: String
    ): String {
        // A null cntrlcd is interpolated as the text "null", so the string to hash is still built.
        val ret = "$deviceId:$productId:$cntrlcd:$secret"
        return md5(ret)
    }

    private fun generateMD5Base64(string: String): String? {
        var tempString: String
        var baseString: String? = null
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(string.toByteArray())
            val messageDigest = digest.digest()
            // Base64.DEFAULT breaks lines and ends with a newline; for a 16-byte digest, the text
            // left after the newlines are removed is 24 characters ending in "==".
            baseString = android.util.Base64.encodeToString(messageDigest, android.util.Base64.DEFAULT)

            // Rimuovo il carattere di newline
            tempString = baseString.replace("\n".toRegex(), "")
            baseString = tempString
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Ritorno il valore codificato
        return baseString
    }

    fun getDeviceId(context: Context): String {
        return getUUID(context)
    }

    private fun getHash(url: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(url.toByteArray())
            var messageDigest: StringBuilder? = null
            val pad = "0"
            messageDigest = java.lang.StringBuilder(BigInteger(digest.digest()).abs().toString(16))
            while (messageDigest.length < 32) {
                messageDigest.insert(0, pad)
            }
            return messageDigest.toString()
        } catch (e: NoSuchAlgorithmException) {
            // should never be reached
        }
        return url
    }


    private fun md5(s: String): String {
        val MD5 = "MD5"
        try {
            // Create MD5 Hash
            val digest = MessageDigest
                .getInstance(MD5)
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps a negative byte into 0..255, so byte -1 becomes 255 and
                // "ff"; byte 10 gives "a", padded to "0a". The output is therefore always 32 hex
                // characters.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    fun getHashSku(sku: String, context: Context): String {
        // Regenerates cntrlcd on every call, so each hash carries a fresh value.
        generateCntrlCd()
        return getHash(
            deviceId = getDeviceId(context),
            sku,
            cntrlcd,
            HASH_SECRET
        )
    }

    fun generateCntrlCd() {
        val max = 10000
        val randomInt = Random().nextInt(max)
        // The format is the timestamp, a dash, then a random number from 0 to 9999; a random draw
        // of 42 gives "<timestamp>-42".
        cntrlcd = "${Utility.getCurrentTimeStamp()}-$randomInt"
    }

    /**
     * Returns null for a null or blank key; otherwise it returns Base64 without line breaks of the
     * salt text, IV and ciphertext joined as one string.
     */
    fun generateSignature(sharedKey: String?, data: String): String? {
        if (sharedKey == null || sharedKey.isBlank())
            return null

        val saltRand = "${ByteArray(64)}"
        val key = opensslPbkdf2(saltRand, sharedKey)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")

        val ivPlaceholder = ByteArray(12)
        val encrypted = opensslEncrypt(cipher, ivPlaceholder, key, data)

        val bytes = "${saltRand}${ivPlaceholder.decodeToString()}${encrypted.decodeToString()}"
            .toByteArray()

        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    private fun opensslPbkdf2(salt: String, sharedKey: String): ByteArray {
        val keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
        val keySpec = PBEKeySpec(
            sharedKey.toCharArray(),
            salt.toByteArray(),
            2145,
            256
        )
        // 2145 iterations of HMAC-SHA512 with a 256-bit output length give a 32-byte key, which
        // selects AES-256.
        return keyFactory.generateSecret(keySpec).encoded
    }

    private fun opensslEncrypt(cipher: Cipher, iv: ByteArray, key: ByteArray, data: String): ByteArray {
        val parameterSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), parameterSpec)
        // GCM with a 128-bit tag appends 16 tag bytes, so the output length is the data's byte
        // length plus 16.
        return cipher.doFinal(data.toByteArray())
    }
}
