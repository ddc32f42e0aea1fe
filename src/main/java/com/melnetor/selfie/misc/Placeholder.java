/*
 * Declares an empty public class that has no declared members.
 */
package com.melnetor.selfie.misc;

public class Placeholder {
}
