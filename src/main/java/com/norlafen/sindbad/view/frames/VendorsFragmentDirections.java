/*
 * Builds the navigation directions that leave the vendors screen: one to the products screen
 * carrying a "product_id" String, and one to the cart screen with no arguments. Each direction
 * pairs an action id from R with a Bundle that a NavController can consume. The products action
 * collects its argument in a HashMap through a chained setter and converts it to a Bundle in
 * getArguments.
 */
package com.norlafen.sindbad.view.frames;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.norlafen.sindbad.R;

import java.util.HashMap;

public class VendorsFragmentDirections {
  /**
   * Only the static factories are offered, so no instance is ever needed.
   */
  private VendorsFragmentDirections() {
  }

  @NonNull
  public static ActionVendorsFragmentToProductsFragment actionVendorsFragmentToProductsFragment() {
    return new ActionVendorsFragmentToProductsFragment();
  }

  @NonNull
  public static NavDirections actionVendorsFragmentToCartFragment() {
    // ActionOnlyNavDirections supplies an empty argument Bundle, since this route takes no
    // arguments.
    return new ActionOnlyNavDirections(R.id.action_vendorsFragment_to_cartFragment);
  }

  @SuppressWarnings("unchecked")
  public static class ActionVendorsFragmentToProductsFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Created only through actionVendorsFragmentToProductsFragment, with product_id unset.
     */
    private ActionVendorsFragmentToProductsFragment() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ActionVendorsFragmentToProductsFragment setProductId(@NonNull String productId) {
      if (productId == null) {
        throw new IllegalArgumentException("Argument \"product_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_id", productId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // A direction never given a product id still sends "none", so the destination always finds
      // the key.
      if (arguments.containsKey("product_id")) {
        __result.putString("product_id", (String) arguments.get("product_id"));
      } else {
        __result.putString("product_id", "none");
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_vendorsFragment_to_productsFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getProductId() {
      // Returns null until setProductId is called, unlike getArguments, which substitutes "none".
      return (String) arguments.get("product_id");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionVendorsFragmentToProductsFragment that = (ActionVendorsFragmentToProductsFragment) object;
      if (arguments.containsKey("product_id") != that.arguments.containsKey("product_id")) {
        return false;
      }
      if (getProductId() != null ? !getProductId().equals(that.getProductId()) : that.getProductId() != null) {
        return false;
      }
      // The action id is compared as well as the argument, so both must match for equality.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getProductId() != null ? getProductId().hashCode() : 0);
      // With product_id unset, the result is 31 * (31 * 1 + 0) + actionId, which is 961 plus the
      // action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionVendorsFragmentToProductsFragment(actionId=" + getActionId() + "){"
          + "productId=" + getProductId()
          + "}";
    }
  }
}
