// Stand-in for AppLovin MAX's MaxAdViewAdListener (banner events).
package com.applovin.mediation;

/**
 * Declares no onAdExpanded or onAdCollapsed, unlike AppLovin MAX's banner listener.
 */
public interface MaxAdViewAdListener extends MaxAdListener {
}
