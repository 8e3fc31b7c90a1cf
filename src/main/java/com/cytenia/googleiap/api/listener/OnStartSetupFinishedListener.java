/*
 * Callbacks for the connection ZeusGoogleBilling.build starts: success, a response code, or error.
 */
package com.cytenia.googleiap.api.listener;

/**
 * 连接google play的结果
 */
public interface OnStartSetupFinishedListener {
    void onSetupSuccess();

    void onSetupFail(int responseCode);

    void onSetupError();
}
