package com.valmetor.gbpassenger.common;

import com.amap.api.location.AMapLocation;
import com.valmetor.gbpassenger.PaxApp;

/**
 * Shared constants, grouped as objects with one accessor per value: A$ broadcast and service
 * actions, C$ current state, K$ service paths, P$ request codes and result extras.
 */
public final class C {

    private C() {
    }

    /** Actions of broadcasts and service starts; sender and receiver use the same accessor. */
    public static final class A$ {
        public static final A$ MODULE$ = new A$();

        private A$() {
        }

        public String MAKE_ORDER_AIR_PUSH() {
            return "com.dalrelin.paxapp.action.make_order_air_push";
        }

        public String MAKE_ORDER_HISTORY() {
            return "com.dalrelin.paxapp.action.make_order_history";
        }

        public String START_LOC() {
            return "com.dalrelin.paxapp.action.start_loc";
        }

        public String NEW_LOCATION() {
            return "com.dalrelin.paxapp.action.new_location";
        }
    }

    public static final class C$ {
        public static final C$ MODULE$ = new C$();

        private C$() {
        }

        /** The latest location fix, or null before the first one. */
        public AMapLocation lastPosition() {
            return PaxApp.instance.currentLocation;
        }
    }

    /** Service paths, appended to PassengerUtils.serviceUrl after a "/". */
    public static final class K$ {
        public static final K$ MODULE$ = new K$();

        private K$() {
        }

        public String citys() {
            return "passenger/citys";
        }
    }

    public static final class P$ {
        public static final P$ MODULE$ = new P$();

        private P$() {
        }

        /** Request code of the cancel-reason screen; the pending and ordering screens close on it. */
        public int CANCEL_CLOSE() {
            return 117;
        }

        /** Extra holding the coupon picked on ChooseGiftCouponActivity. */
        public String PICK_CP_RESULT() {
            return "pick_coupon_result";
        }
    }
}
