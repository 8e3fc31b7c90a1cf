/*
 * Builds AttributionResult values whose network and campaign getters never return null, whatever
 * the caller passes.
 */
package com.cytenia.base;

import com.cytenia.base.analytics.api.AttributionResult;

public class AttributionResultFactory {
    /**
     * Null network or campaign become "".
     */
    public static AttributionResult create(String network, String campaign) {
        return new AttributionResult(network == null ? "" : network, campaign == null ? "" : campaign);
    }
}
