/*
 * Turns the service's JSON answer into a success flag, a message and a list of items; the generic
 * parse creates the response by reflection from the given type and builds each "data" element with
 * itemType's constructor that takes a JSONObject.
 */
package cn.melrenia.qjm.api.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON answer of the service: {"success":1 or 0, "message":..., "data":[items]}.
 */
public class ApiResponse<T> {
    private boolean success;
    private String message;
    private final List<T> data = new ArrayList<>();

    public static ApiResponse parse(String json) throws Exception {
        return parse(ApiResponse.class, null, json);
    }

    /** Reads the answer as the given type; each data item is built by itemType's JSONObject constructor. */
    public static <T> ApiResponse<T> parse(Class<? extends ApiResponse> type, Class<T> itemType, String json) throws Exception {
        // A null or blank answer gives null rather than an error, so callers must check for null.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        // The given type needs a public no-argument constructor for newInstance to work.
        ApiResponse<T> response = type.newInstance();
        response.success = object.optInt("success") == 1;
        response.message = object.optString("message");
        JSONArray array = object.optJSONArray("data");
        // With a null itemType, as in the one-argument parse, the data list stays empty even when
        // the answer has items.
        for (int i = 0; itemType != null && array != null && i < array.length(); i++) {
            response.data.add(itemType.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
        }
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
