/*
 * Receives the AttributionResult when attribution finishes.
 */
package com.cytenia.base.analytics.api;

public interface UserSourceAttributeListener {
    void attributeFinish(AttributionResult result);
}
