/*
 * Empty implementations of every SwipeLayout.SwipeListener callback, so a subclass such as
 * ItemSwipeListener overrides only the events it needs.
 */
package com.valmetor.gbpassenger.utils;

import com.valmetor.gbpassenger.views.SwipeLayout;

public class SwipeListenerAdapter implements SwipeLayout.SwipeListener {
 @Override public void onStartOpen(SwipeLayout layout) {
 }

 @Override public void onOpen(SwipeLayout layout) {
 }

 @Override public void onStartClose(SwipeLayout layout) {
 }

 @Override public void onClose(SwipeLayout layout) {
 }

 @Override public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
 }

 @Override public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
 }
}
