/*
 * Plain holder for four attribution strings, each null until it is set.
 */
package com.cytenia.base;

/**
 * The attribution that Adjust gives: network, campaign, adgroup and creative.
 */
public class AdjustAttributionData {
    private String network;
    private String campaign;
    private String adgroup;
    private String creative;

    public String getNetwork() { return network; }
    public void setNetwork(String network) { this.network = network; }
    public String getCampaign() { return campaign; }
    public void setCampaign(String campaign) { this.campaign = campaign; }
    public String getAdgroup() { return adgroup; }
    public void setAdgroup(String adgroup) { this.adgroup = adgroup; }
    public String getCreative() { return creative; }
    public void setCreative(String creative) { this.creative = creative; }

    @Override
    public String toString() {
        // For example, with only network set to "NetA", this gives "network=NetA, campaign=null,
        // adgroup=null, creative=null".
        return "network=" + network + ", campaign=" + campaign + ", adgroup=" + adgroup + ", creative=" + creative;
    }
}
