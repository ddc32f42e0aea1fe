/*
 * Declares an empty callback type with no members.
 */
package com.rendalia.selfie.statictemplate.cloud

interface CloudCallback {

}
