/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, where bytesToHex turns each of
 * the 16 digest bytes into two characters.
 */
package com.cydelor.baseevent

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Md5Utils {

    companion object{

        private fun bytesToHex(bytes: ByteArray): String {
            val hex = StringBuilder()

            for (b in bytes) {
                // Masking turns a signed byte into 0..255, so -1 becomes 255 and prints "ff".
                val value = b.toInt() and 0xFF

                // toHexString drops leading zeros, so 0x0a would print "a" without this pad.
                if (value < 0x10) {
                    hex.append("0")
                }
                hex.append(Integer.toHexString(value))
            }
            return hex.toString()
        }


        fun md5(str: String): String {
            var md5Data: ByteArray? = null
            try {
                val digest = MessageDigest.getInstance("MD5")
                digest.reset()
                // Kotlin's toByteArray encodes as UTF-8 by default.
                digest.update(str.toByteArray())
                md5Data = digest.digest()
                return bytesToHex(md5Data)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                // An empty string signals that MD5 was unavailable.
                return ""
            }
        }
    }
}
