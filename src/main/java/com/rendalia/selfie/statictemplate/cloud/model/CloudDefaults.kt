/*
 * Declares CloudDefaults, an empty class with no members.
 */
package com.rendalia.selfie.statictemplate.cloud.model

class CloudDefaults
