/* Stand-in for Firebase Performance's FirebasePerfUrlConnection (a Google service, not rebuilt):
   instrument hands the connection back unchanged, so requests go out as the code made them. */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
