/*
 * Parses the slot configuration JSON into a list of Slot objects as soon as it is constructed,
 * relying on BaseConfig for the raw response, result code, message and parsed flag.
 */
package com.cydelor.service.slot;

import com.melnetor.util.Trace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.service.BaseConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SlotConfigResponse  extends BaseConfig {

    private List<Slot> slots = new ArrayList<Slot>();


    protected SlotConfigResponse(String resposne){
        super(resposne);

        parse();
    }


    @Override
    protected void parse() {
        // Skips work when already parsed or when there is no response text, leaving slots as an
        // empty list.
        if (parsed || responseJson == null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            resultCode = jsonObject.getInt("rc");

            // A nonzero rc logs the server message and returns without setting parsed.
            if (resultCode != 0){
                message = jsonObject.getString("message");
                Trace.error("SlotConfigResponse", message);
                return;
            }

            if (jsonObject.has("spread")){
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the List<Slot> element type at runtime so Gson
                // builds Slot objects; without a spread key the list stays empty.
                slots = gson.fromJson(jsonObject.get("spread").toString(), new TypeToken<List<Slot>>(){}.getType());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A JSONException also reaches this line, so a malformed response counts as parsed.
        parsed = true;
    }


    public List<Slot> getSlots() {
        return slots;
    }
}
