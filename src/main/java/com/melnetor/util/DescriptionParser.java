package com.melnetor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the parameter a shop package carries in its description, such as the collage id
 * "f_3_12" of a collage package: the description is a JSON object holding it under "parameter",
 * or the parameter itself when it is not JSON.
 */
public class DescriptionParser {

    private final String description;

    public DescriptionParser(String description) {
        this.description = description;
    }

    /**
     * Null for a null description, "" when the JSON has no parameter.
     */
    public String parse() {
        if (description == null) {
            return null;
        }
        try {
            return new JSONObject(description).optString("parameter");
        } catch (JSONException e) {
            return description;
        }
    }
}
