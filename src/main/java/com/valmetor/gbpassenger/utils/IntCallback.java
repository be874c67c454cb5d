/*
 * Single-method callback that hands one int result back to the caller.
 */
package com.valmetor.gbpassenger.utils;

public interface IntCallback {
    void onResult(int result);
}
