// Stand-in for the Tapjoy SDK's TJSetUserIDListener.
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
