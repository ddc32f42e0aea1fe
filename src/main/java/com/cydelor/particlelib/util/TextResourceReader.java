/*
 * Loads text from an app's raw resources or assets into a single String, reading line by line with
 * the platform default charset. Both methods end each line with '\n', so the result ends with a
 * newline even if the source did not, and any failure is logged and turned into a null return.
 */
package com.cydelor.particlelib.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextResourceReader {
    private static final String TAG = "bz_TextResourceReader";

    /**
     * Read the contents of the raw resource into a string
     * @param context
     * @param resourceId
     */
    public static String readStringFromResource(
            Context context,
            int resourceId) {
        StringBuilder body = new StringBuilder();
        // try-with-resources closes the resource stream whether reading succeeds or fails; closing
        // the outer readers is not needed for that.
        try (InputStream inputStream =
                    context.getResources().openRawResource(resourceId)) {
            InputStreamReader inputStreamReader =
                    new InputStreamReader(inputStream);
            BufferedReader bufferedReader =
                    new BufferedReader(inputStreamReader);
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                // Line breaks are rebuilt as '\n', so "a\r\nb" is returned as "a\nb\n".
                body.append('\n');
            }
        } catch (Throwable e) {
            // This resolves to BZLogUtil.e(String, Throwable), so TAG is logged as the message
            // under the "bz_" tag, and only when logging is on.
            BZLogUtil.e(TAG, e);
            return null;
        }
        return body.toString();
    }

    /**
     * Read the contents of the asset file into a string
     * @param context
     * @param assetPath
     */
    public static String readStringFromAssets(
            Context context,
            String assetPath) {
        StringBuilder body = new StringBuilder();
        // The path is relative to the assets folder; a missing asset throws inside the try and
        // leads to a null result.
        try (InputStream inputStream =
                    context.getAssets().open(assetPath)) {
            InputStreamReader inputStreamReader =
                    new InputStreamReader(inputStream);
            BufferedReader bufferedReader =
                    new BufferedReader(inputStreamReader);
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        } catch (Throwable e) {
            BZLogUtil.e(TAG, e);
            return null;
        }
        return body.toString();
    }
}
