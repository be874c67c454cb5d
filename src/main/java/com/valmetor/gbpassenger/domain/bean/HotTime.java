/*
 * An empty class with no fields or methods that holds no state.
 */
package com.valmetor.gbpassenger.domain.bean;

public class HotTime {
}
