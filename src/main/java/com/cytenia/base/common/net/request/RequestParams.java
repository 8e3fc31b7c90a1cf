/*
 * Holds a request's named parameters and turns them into a single JSON object string for the
 * request body.
 */
package com.cytenia.base.common.net.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A request's parameters, sent as one JSON object.
 */
public class RequestParams {
    private final Map<String, Object> params;

    public RequestParams(Map<String, Object> params) {
        // Copies the map, so later changes made by the caller don't change these parameters; a
        // null map gives an empty set.
        this.params = params != null ? new HashMap<>(params) : new HashMap<>();
    }

    /**
     * Null values are left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // JSONObject rejects some values, such as non-finite doubles, and that failure
            // surfaces unchecked, so callers need no JSONException handling.
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
