/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.rendalia.selfie.statictemplate.cloud.model;

public class CloudPlaceholder {
}
