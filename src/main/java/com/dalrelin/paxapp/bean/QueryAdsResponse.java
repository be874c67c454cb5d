/*
 * Server answer for ads: image entries in imgList and polled ads in pollAds.
 */
package com.dalrelin.paxapp.bean;

import java.util.ArrayList;

public class QueryAdsResponse {
    public ArrayList<AdImaListEntity> imgList;
    public ArrayList<PollAds> pollAds;

    /**
     * Has no fields, so each parsed entry stays empty.
     */
    public static class PollAds {
    }
}
