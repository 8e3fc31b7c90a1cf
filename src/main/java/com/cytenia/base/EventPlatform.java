/*
 * Names the two analytics platforms that events can be sent to.
 */
package com.cytenia.base;

public enum EventPlatform {
    FACEBOOK,
    FIREBASE
}
