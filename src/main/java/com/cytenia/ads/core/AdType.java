/*
 * Names the three ad kinds: rewarded video, banner and interstitial.
 */
package com.cytenia.ads.core;

public enum AdType {
    REWARD_VIDEO,
    BANNER,
    INTERSTITIAL
}
