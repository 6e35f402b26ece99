/*
 * Holds one bridge message and converts it to and from the JSON the page exchanges: parseMessages
 * turns a JSON array into messages, and toJson writes one message as an object.
 */
package com.lantavo.spark.dpweb;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    public String callbackId;
    public String responseId;
    public String responseData;
    public String data;
    public String handlerName;

    /**
     * Never returns null. Input that is not a JSON array gives an empty list, and a non-object
     * element stops parsing and keeps the messages read before it. Missing keys stay null, so
     * [{"handlerName":"h","data":"x"}] yields one message with handlerName h, data x and the other
     * fields null.
     */
    public static ArrayList parseMessages(String messageJSON) {
        ArrayList parsedMessages = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(messageJSON);

            for (int i = 0; i < jsonArray.length(); i++) {
                Message m = new Message();
                JSONObject object = jsonArray.getJSONObject(i);
                m.handlerName = object.has("handlerName") ? object.getString("handlerName") : null;
                m.callbackId = object.has("callbackId") ? object.getString("callbackId") : null;
                m.responseData = object.has("responseData") ? object.getString("responseData") : null;
                m.responseId = object.has("responseId") ? object.getString("responseId") : null;
                m.data = object.has("data") ? object.getString("data") : null;
                parsedMessages.add(m);
            }
        } catch (JSONException e) {
        }
        return parsedMessages;
    }

    /** The JSON the page's bridge script reads; unset fields are left out. */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("callbackId", callbackId);
            object.put("responseId", responseId);
            object.put("responseData", responseData);
            object.put("data", data);
            object.put("handlerName", handlerName);
        } catch (JSONException e) {
        }
        return object.toString();
    }

}
