/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.dalrelin.paxapp.bean;

public class MultiReservationOrder {
}
