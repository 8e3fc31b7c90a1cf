/*
 * Receives one request's result: a code and message on failure, or the response body on success.
 */
package com.cytenia.base.common.net;

public interface RequestCallback {
    void onFailure(int code, String message);

    void onSuccess(String result);
}
