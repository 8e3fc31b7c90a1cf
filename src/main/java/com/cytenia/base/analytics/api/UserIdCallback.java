/*
 * Receives a user id on success, or a numeric code and a message on failure.
 */
package com.cytenia.base.analytics.api;

public interface UserIdCallback {
    void onSuccess(String userId);

    void onFailed(int code, String message);
}
