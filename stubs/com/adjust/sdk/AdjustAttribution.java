// Stand-in for the Adjust SDK's attribution (com.adjust.sdk.AdjustAttribution).
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;

    public AdjustAttribution(String network, String campaign, String adgroup, String creative) {
        this.network = network;
        this.campaign = campaign;
        this.adgroup = adgroup;
        this.creative = creative;
    }

    @Override
    public String toString() {
        return "tt:" + network + " cp:" + campaign + " ag:" + adgroup + " cr:" + creative;
    }
}
