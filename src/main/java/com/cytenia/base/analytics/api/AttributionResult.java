/*
 * An immutable network and campaign pair; both are set once in the constructor and only read
 * afterwards.
 */
package com.cytenia.base.analytics.api;

/**
 * The user's source as attributed by Adjust.
 */
public class AttributionResult {
    private final String network;
    private final String campaign;

    public AttributionResult(String network, String campaign) {
        this.network = network;
        this.campaign = campaign;
    }

    public String getNetwork() {
        return network;
    }

    public String getCampaign() {
        return campaign;
    }
}
