/*
 * The one-time init work passed to InitDispatcher.register.
 */
package com.cytenia.base;

public interface InitCallback {
    void onInit();
}
