/*
 * A return code plus the saved addresses as FavoriteAddressInfo entries.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /passenger/queryFrequentlyUsedAddrs. */
public class FavoriteAddressResponse {
    public String returnCode;
    public List<FavoriteAddressInfo> list;
}
