/*
 * Requests user ids from the backend through HttpRequester and unwraps the reply with UserIdReply,
 * so callers get the bare id on success. Failure codes reach the caller as HttpRequester gives
 * them: -1 for no answer, otherwise the HTTP status. This class adds -2 when the reply has no
 * readable id.
 */
package com.cytenia.base;

import android.text.TextUtils;

import com.cytenia.base.common.net.HttpRequester;
import com.cytenia.base.common.net.RequestCallback;
import com.cytenia.base.common.net.request.RequestParams;
import com.cytenia.base.common.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for user ids. Its answer is {"userId": ..., "serverTime": ms}; the server
 * time feeds DateUtils. Callbacks run on TaskExecutor's thread.
 */
public class UserIdRequester {
    static final String PATH_USER_ID = "/user/id";
    static final String PATH_USER_ID_BY_SOURCE = "/user/source";

    /**
     * The id for this device.
     */
    public static void fetchUserId(RequestParams params, RequestCallback callback) {
        HttpRequester.post(PATH_USER_ID, params, new UserIdReply(callback));
    }

    /**
     * The id for the pair (userId, source).
     */
    public static void fetchUserIdBySource(String userId, String source, RequestCallback callback) {
        // The body carries the settings' app key along with the given pair; SdkParams.init must
        // have run, or appKey is sent as "".
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", SdkParams.getAppkey());
        params.put("userId", userId);
        params.put("source", source);
        HttpRequester.post(PATH_USER_ID_BY_SOURCE, new RequestParams(params), new UserIdReply(callback));
    }

    // Takes the user id out of the reply; a reply without one is a failure.
    private static final class UserIdReply implements RequestCallback {
        private final RequestCallback callback;

        UserIdReply(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(int code, String message) {
            callback.onFailure(code, message);
        }

        @Override
        public void onSuccess(String result) {
            String userId;
            try {
                JSONObject json = new JSONObject(result);
                // Only a positive serverTime updates DateUtils, so a missing or zero value leaves
                // the clock as it was.
                if (json.optLong("serverTime") > 0) {
                    DateUtils.setServerTime(json.optLong("serverTime"));
                }
                userId = json.optString("userId", "");
            } catch (JSONException e) {
                // Text that is not JSON, such as an HTML page served with status 200, ends up
                // here.
                callback.onFailure(-2, "bad reply: " + e.getMessage());
                return;
            }
            // Example: {"userId": "", "serverTime": 5} updates DateUtils to 5 but still fails with
            // -2.
            if (TextUtils.isEmpty(userId)) {
                callback.onFailure(-2, "no userId in reply");
            } else {
                callback.onSuccess(userId);
            }
        }
    }
}
