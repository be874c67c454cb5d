/*
 * Tracks the open/closed state of swipeable list rows by adapter position: one selected position
 * in Single mode, or a set in Multiple mode. bindView hooks each SwipeLayout once with an
 * ItemSwipeListener and a SwipeStateSync. The listener updates the model as the user opens or
 * closes a row, and the callback reapplies the model when the layout restores its state. When a
 * row view is reused for another position, only the stored positions change. openItem and
 * closeItem edit the model directly and ask the adapter to refresh.
 */
package com.valmetor.gbpassenger.utils;

import android.view.View;

import com.valmetor.gbpassenger.swipe.SwipeItemProvider;
import com.valmetor.gbpassenger.utils.SelectionModes.Selection;
import com.valmetor.gbpassenger.views.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SwipeItemManager {
 private Selection choiceMode = Selection.Single;

 /**
  * Marks "no selection" in Single mode; closeItem and closeAllItems use the same -1.
  */
 public final int invalidPosition = -1;
 protected int selectedPosition = invalidPosition;
 protected Set<Integer> selectedPositions = new HashSet<Integer>();
 protected SwipeItemProvider adapter;
 /**
  * Holds every layout bound so far, not only open ones; closeAllExcept and closeAllItems close the
  * layouts in this set.
  */
 protected Set<SwipeLayout> openLayouts = new HashSet<SwipeLayout>();

 public SwipeItemManager(SwipeItemProvider adapter) {
  if (adapter == null) {
   throw new IllegalArgumentException("SwipeAdapterInterface can not be null");
  }
  this.adapter = adapter;
 }

 public Selection getChoiceMode() {
  return choiceMode;
 }

 /**
  * Switching mode resets both selection stores and the tracked layouts.
  */
 public void setChoiceMode(Selection mode) {
  choiceMode = mode;
  selectedPositions.clear();
  openLayouts.clear();
  selectedPosition = invalidPosition;
 }

 public void bindView(View target, int position,boolean isFocus) {
  int resourceId = adapter.getSwipeLayoutResourceId(position);
  SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(resourceId);
     swipeLayout.setFocus(isFocus);
  if (swipeLayout == null) {
   throw new IllegalStateException("can not find SwipeLayout in target view");
  }
  // The tag, keyed by the resource id, marks a layout that is already hooked. Reused views only
  // get their positions updated, so listeners are not added twice.
  if (swipeLayout.getTag(resourceId) == null) {
   SwipeStateSync swipeState = new SwipeStateSync(position);
   ItemSwipeListener swipeListener = new ItemSwipeListener(position);
   swipeLayout.addSwipeListener(swipeListener);
   swipeLayout.addStateCallback(swipeState);
   swipeLayout.setTag(resourceId, new SwipeHolder(position, swipeListener, swipeState));
   openLayouts.add(swipeLayout);
  } else {
   SwipeHolder swipeHolder = (SwipeHolder) swipeLayout.getTag(resourceId);
   swipeHolder.listener.setPosition(position);
   swipeHolder.stateListener.setPosition(position);
   swipeHolder.position = position;
  }
 }

 public void openItem(int position) {
  if (choiceMode == Selection.Multiple) {
   if (!selectedPositions.contains(position)) {
    selectedPositions.add(position);
   }
  } else {
   selectedPosition = position;
  }
  adapter.notifyDatasetChanged();
 }

 public void closeItem(int position) {
  if (choiceMode == Selection.Multiple) {
   selectedPositions.remove(position);
  } else {
   if (selectedPosition == position) {
    selectedPosition = -1;
   }
  }
  adapter.notifyDatasetChanged();
 }

 public void closeAllExcept(SwipeLayout layout) {
  for (SwipeLayout s : openLayouts) {
   if (s != layout) {
    s.close();
   }
  }
 }

 public void closeAllItems() {
  if (choiceMode == Selection.Multiple) {
   selectedPositions.clear();
  } else {
   selectedPosition = -1;
  }
  for (SwipeLayout s : openLayouts) {
   s.close();
  }
 }

 public void removeOpenLayout(SwipeLayout layout) {
  openLayouts.remove(layout);
 }

 /**
  * In Single mode the list always has exactly one entry, which is -1 when nothing is open.
  */
 public List<Integer> getSelectedItems() {
  if (choiceMode == Selection.Multiple) {
   return new ArrayList<Integer>(selectedPositions);
  } else {
   return Collections.singletonList(selectedPosition);
  }
 }

 public List<SwipeLayout> getOpenLayouts() {
  return new ArrayList<SwipeLayout>(openLayouts);
 }

 public boolean isOpen(int position) {
  if (choiceMode == Selection.Multiple) {
   return selectedPositions.contains(position);
  } else {
   return selectedPosition == position;
  }
 }

 /**
  * Stored in the layout's tag so that a rebind can reach the same listener and callback.
  */
 class SwipeHolder {
  ItemSwipeListener listener;
  SwipeStateSync stateListener;
  int position;

  SwipeHolder(int position, ItemSwipeListener listener, SwipeStateSync stateListener) {
   this.listener = listener;
   this.stateListener = stateListener;
   this.position = position;
  }
 }

 class ItemSwipeListener extends SwipeListenerAdapter {
  private int position;

  ItemSwipeListener(int position) {
   this.position = position;
  }

  /**
   * In Single mode, closing any row clears the selection, whichever position was stored.
   */
  @Override public void onClose(SwipeLayout layout) {
   if (choiceMode == Selection.Multiple) {
    selectedPositions.remove(position);
   } else {
    selectedPosition = invalidPosition;
   }
  }

  /**
   * Closing the other rows as the drag starts keeps at most one row open in Single mode.
   */
  @Override public void onStartOpen(SwipeLayout layout) {
   if (choiceMode == Selection.Single) {
    closeAllExcept(layout);
   }
  }

  @Override public void onOpen(SwipeLayout layout) {
   if (choiceMode == Selection.Multiple) {
    selectedPositions.add(position);
   } else {
    closeAllExcept(layout);
    selectedPosition = position;
   }
  }

  public void setPosition(int position) {
   this.position = position;
  }
 }

 class SwipeStateSync implements SwipeLayout.SwipeStateCallback {
  private int position;

  SwipeStateSync(int position) {
   this.position = position;
  }

  public void setPosition(int position) {
   this.position = position;
  }

  // Applies the remembered open/closed state to the layout without animation
  @Override public void restoreState(SwipeLayout layout) {
   if (isOpen(position)) {
       layout.open(false, false);
   } else {
       layout.close(false, false);
   }
  }
 }
}
