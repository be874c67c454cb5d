/*
 * The order and each car entry carry an orderNo and a status of their own. Amounts, times and
 * flags are all held as strings.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /passenger/chartered/getCharteredOrderList_V3_0: the main order and its cars. */
public class CharteredOrder {
    public String returnCode;
    public CharteredOrderEntity charteredOrder;
    public List<CharteredCarListEntity> charteredCarList;

    public static class CharteredOrderEntity {
        public String orderNo;
        public String orderType;
        public String status;
        public String bookingTime;
        public String bookingStartAddr;
        public String amount;
        /**
         * depositTotal and actualPayAmount are separate strings next to amount; nothing here
         * derives one from another.
         */
        public String depositTotal;
        public String actualPayAmount;
    }

    /**
     * One entry per car of the order, with its driver, car group and plate.
     */
    public static class CharteredCarListEntity {
        public String orderId;
        public String orderNo;
        public String status;
        public String driverId;
        public String driverName;
        public String driverPhone;
        public String groupName;
        public String licensePlates;
        /** "0" while not rated. */
        public String isAppraisal;
    }
}
