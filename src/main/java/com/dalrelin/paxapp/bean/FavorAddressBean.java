/*
 * Holds a list of saved addresses whose equality is decided by poiId alone; this class has no
 * parser of its own.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

public class FavorAddressBean {

    public String returnCode;
    public List<ListEntity> list;

    public static class ListEntity {

        public String poiId;
        public int addrId;

        /**
         * Two entries with the same poiId are equal even if their addrId differs, so a set keeps
         * one entry per place.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null){
                return false;
            }else if (this == o) {
                return true;
            } else if (o instanceof ListEntity) {
                return ((ListEntity) o).poiId.equals(poiId);
            } else {
                return false;
            }

        }

        /**
         * Hashes poiId, with 0 for null, matching the one field equals compares.
         */
        @Override
        public int hashCode() {
            return poiId == null ? 0 : poiId.hashCode();
        }
    }
}
