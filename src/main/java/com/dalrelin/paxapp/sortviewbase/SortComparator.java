package com.dalrelin.paxapp.sortviewbase;

import com.dalrelin.paxapp.bean.CityBean.CityEntity;

import java.util.Comparator;

/**
 * Orders cities by their index letter only, so a stable sort keeps the earlier order within a
 * letter.
 */
public class SortComparator implements Comparator<CityEntity> {
    @Override
    public int compare(CityEntity a, CityEntity b) {
        return a.letter.compareTo(b.letter);
    }
}
