/*
 * Extracts the HTML of the first ad that carries a Base64 pubContent field from a JSON response
 * holding an ads array.
 */
package com.fentalix.sdk;

import android.text.TextUtils;
import android.util.Base64;

import com.cydelor.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdContentParser {

    /**
     * Returns null for empty input, for a missing or empty ads array, or when no entry has
     * pubContent; only the first match is decoded, so two ads that both have pubContent yield the
     * first one's HTML.
     */
    public String parseContent(String content) {
        String html = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("ads")) {
                    JSONArray array = json.getJSONArray("ads");
                    if (null != array && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ad = array.getJSONObject(i);
                            if (ad.has("pubContent")) {
                                byte[] pubContent = Base64.decode(ad.getString("pubContent"), Base64.DEFAULT);
                                html = new String(pubContent);
                                Logger.debug(html);
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // 解析异常原样抛给调用方
                throw AdContentParser.<RuntimeException>sneakyThrow(e);
            }
        }
        return html;
    }

    /**
     * Rethrows a checked exception as unchecked: the cast to T is erased, so the original
     * JSONException reaches callers without being wrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
