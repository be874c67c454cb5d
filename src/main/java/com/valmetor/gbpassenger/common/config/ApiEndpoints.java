/*
 * Holds one shared, stateless set of relative service paths. The constructor is private, so
 * callers reach the getters through INSTANCE. Each getter returns a fixed string with no leading
 * slash, and every path sits under "passenger/".
 */
package com.valmetor.gbpassenger.common.config;

/**
 * Paths of the service calls whose names are kept in one place; each is appended to
 * PassengerUtils.serviceUrl after a "/".
 */
public final class ApiEndpoints {
    /**
     * The only instance; the getters keep no state, so this one object can be shared freely.
     */
    public static final ApiEndpoints INSTANCE = new ApiEndpoints();

    private ApiEndpoints() {
    }

    public String getAdPath() {
        return "passenger/queryAdByType";
    }

    public String getOrderPath() {
        return "passenger/order";
    }

    public String getOtherOrderPath() {
        return "passenger/otherOrder";
    }

    public String getBusinessOrderPath() {
        return "passenger/businessOrder";
    }

    public String getServiceOrderPath() {
        return "passenger/serviceOrder";
    }

    public String getBusinessServiceOrderPath() {
        return "passenger/businessServiceOrder";
    }

    public String getBookingOrderPath() {
        return "passenger/bookingOrder";
    }

    public String getOrderDetailPath() {
        return "passenger/orderDetail";
    }

    public String getOrderListPath() {
        return "passenger/orderList";
    }

    public String getDoormanPayPath() {
        return "passenger/doormanPay";
    }

    public String getOrderOptionsPath() {
        return "passenger/orderOptions";
    }

    /**
     * The path segment is "checkUpdate", so the getter's name and the path read differently.
     */
    public String getUpdateCheckPath() {
        return "passenger/checkUpdate";
    }
}
