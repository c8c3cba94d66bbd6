/*
 * Stand-in for the Chartboost SDK's delegate: the callbacks the app overrides.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    boolean shouldDisplayInterstitial(String location);

    boolean shouldDisplayRewardedVideo(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    void didFailToLoadMoreApps(String location, CBError.CBImpressionError error);

    void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);

    void didFailToRecordClick(String location, CBError.CBClickError error);

    void didDisplayInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didCacheRewardedVideo(String location);

    void didDisplayRewardedVideo(String location);

    void didDismissRewardedVideo(String location);

    void didCloseRewardedVideo(String location);

    void didClickRewardedVideo(String location);

    void didCompleteRewardedVideo(String location, int reward);

    void willDisplayVideo(String location);
}
