/*
 * Single-method callback that hands an untyped result object to its caller.
 */
package com.valmetor.gbpassenger.utils;

public interface ResultCallback {

    void result(Object t);

}
