/*
 * Describes the single navigation action from the cart screen to the order destination, carrying
 * one optional string argument under the key "order_item". A caller gets an action from the static
 * factory, may call setOrderItem, and passes it to navigation, which reads getActionId and
 * getArguments.
 */
package com.norlafen.sindbad.view.frames;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.norlafen.sindbad.R;

import java.util.HashMap;

public class CartFragmentDirections {
  private CartFragmentDirections() {
  }

  @NonNull
  public static ActionCartFragmentToNavigationOrder actionCartFragmentToNavigationOrder() {
    return new ActionCartFragmentToNavigationOrder();
  }

  public static class ActionCartFragmentToNavigationOrder implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionCartFragmentToNavigationOrder() {
    }

    @NonNull
    public ActionCartFragmentToNavigationOrder setOrderItem(@NonNull String orderItem) {
      if (orderItem == null) {
        throw new IllegalArgumentException("Argument \"order_item\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("order_item", orderItem);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // When setOrderItem was never called, the bundle still carries "order_item" as "none", so
      // the receiving screen always finds the key.
      if (arguments.containsKey("order_item")) {
        String orderItem = (String) arguments.get("order_item");
        __result.putString("order_item", orderItem);
      } else {
        __result.putString("order_item", "none");
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getOrderItem() {
      // Returns null rather than "none" when setOrderItem was never called, because the default is
      // applied only when the bundle is built.
      return (String) arguments.get("order_item");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionCartFragmentToNavigationOrder that = (ActionCartFragmentToNavigationOrder) object;
      // Checks whether the key is present before comparing values, so an action with no order item
      // differs from one whose value was set.
      if (arguments.containsKey("order_item") != that.arguments.containsKey("order_item")) {
        return false;
      }
      if (getOrderItem() != null ? !getOrderItem().equals(that.getOrderItem()) : that.getOrderItem() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: with no order item, the first step gives 31*1+0 = 31 and the next gives 31*31
      // plus the action id, that is 961 plus the id.
      result = 31 * result + (getOrderItem() != null ? getOrderItem().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionCartFragmentToNavigationOrder(actionId=" + getActionId() + "){"
          + "orderItem=" + getOrderItem()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_cartFragment_to_navigation_order;
    }
  }
}
