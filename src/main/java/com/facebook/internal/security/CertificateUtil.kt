/*
 * Computes a SHA-1 fingerprint of each signing certificate of the running app, Base64-encodes each
 * one and joins them with colons. A missing package or an unavailable SHA-1 algorithm yields an
 * empty string instead of an exception.
 */
package com.facebook.internal.security

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object CertificateUtil {
    const val DELIMITER = ":"

    @JvmStatic
    fun getCertificateHash(ctx: Context): String {
        return try {
            val pkgName = ctx.packageName
            val flags = PackageManager.GET_SIGNATURES
            val info = ctx.packageManager.getPackageInfo(pkgName, flags)
            val signatures = info.signatures
            var hash = ""
            val md = MessageDigest.getInstance("SHA1")
            val sb = StringBuilder()
            for (element in signatures!!) {
                md.update(element.toByteArray())
                // digest() also resets the digest, so each signature is hashed on its own rather
                // than folded into the previous ones.
                val signatureBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                sb.append(signatureBase64)
                sb.append(DELIMITER)
            }
            if (sb.isNotEmpty()) {
                // Drops the trailing delimiter, so signatures A and B give A:B rather than A:B:
                // and no signatures give an empty string.
                sb.setLength(sb.length - 1)
            }
            hash = sb.toString()
            hash
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
