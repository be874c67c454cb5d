package com.dalrelin.paxapp.sortviewbase;

import com.dalrelin.paxapp.bean.CityBean.CityEntity;

import java.util.Comparator;

/**
 * Orders cities by their lowercased pinyin, e.g. "beijing" before "shanghai".
 */
public class PinyinComparator implements Comparator<CityEntity> {
    @Override
    public int compare(CityEntity a, CityEntity b) {
        return a.citySpell.compareTo(b.citySpell);
    }
}
