/*
 * Contract for a swipe-capable adapter: a per-position swipe layout id and a data refresh.
 */
package com.valmetor.gbpassenger.swipe;

public interface SwipeItemProvider {

    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
