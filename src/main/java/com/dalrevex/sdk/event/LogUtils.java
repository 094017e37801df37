/*
 * Turns an event name plus a LogValue into the JSON array string that log uploads send, each array
 * holding one entity stamped with the current time in seconds. One variant also merges extra
 * key/value pairs into the entity's value object.
 */
package com.dalrevex.sdk.event;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUtils {

    public <T extends LogValue> LogEntity<T> generateLogEntity(String event, T value) {
        // Seconds since the epoch, narrowed to int.
        int time = (int) (System.currentTimeMillis() / 1000L);
        return new LogEntity<>(event, time, value);
    }

    public <T extends LogValue> String generateLogEntityList(String event, T value) {
        LogEntity<T> logEntity = generateLogEntity(event, value);
        List<LogEntity> logEntityList = new ArrayList<>();
        logEntityList.add(logEntity);
        // Stays null if Gson throws, and uploadLogs then skips the request as it does for empty
        // content.
        String logs = null;
        try {
            logs = new Gson().toJson(logEntityList);
        } catch (Exception ignore) {
        }
        return logs;

    }

    public <T extends LogValue> String generateLogEntityList(String event, T value, HashMap<String, Object> data) {
        int time = (int) (System.currentTimeMillis() / 1000L);
        LogEntity<T> logEntity = new LogEntity<>(event, time, value);
        JsonObject jsonObject = new Gson().toJsonTree(logEntity).getAsJsonObject();
        if (data != null && !data.isEmpty()) {
            // Relies on the serialized entity carrying its LogValue as a JSON object under
            // "value".
            JsonObject valueObject = jsonObject.get("value").getAsJsonObject();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Values are stored as strings, so an Integer 5 becomes "5" and a null becomes
                // "null"; a key matching an existing LogValue field replaces it.
                valueObject.addProperty(entry.getKey(), entry.getValue() + "");
            }
        }
        JsonArray logEntityList = new JsonArray();
        logEntityList.add(jsonObject);
        return logEntityList.toString();

    }
}
