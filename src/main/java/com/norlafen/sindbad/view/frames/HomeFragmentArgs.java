/*
 * Carries the arguments for the home screen in one untyped map keyed by argument name. fromBundle
 * reads a Bundle, requires "sup_list" and "vendors_list", and fills each absent optional string
 * with its default. toBundle writes the map back and applies the same defaults to absent strings.
 * The Builder takes the two required models up front and accepts optional values through setters,
 * and build copies its map into a new instance. Getters read straight from the map, and equals,
 * hashCode and toString are all driven by the same six keys.
 */
package com.norlafen.sindbad.view.frames;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.norlafen.sindbad.model.CategoryModel;
import com.norlafen.sindbad.model.VendorsModel;

import java.io.Serializable;
import java.util.HashMap;

public class HomeFragmentArgs implements NavArgs {
  /**
   * A key is present only if it was set from a bundle, by the Builder, or copied from another
   * instance. fromBundle always fills all six keys, but an instance made by the Builder may lack
   * the optional ones.
   */
  private final HashMap arguments = new HashMap();

  private HomeFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private HomeFragmentArgs(@NonNull HashMap argumentsMap) {
    // Copies the map's entries, so later setter calls on the Builder do not change this instance.
    // The model objects themselves are shared, not duplicated.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static HomeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    HomeFragmentArgs __result = new HomeFragmentArgs();
    // Set before the model entries are read, so the Bundle unmarshals the app's CategoryModel and
    // VendorsModel classes with this class loader.
    bundle.setClassLoader(HomeFragmentArgs.class.getClassLoader());
    // Optional string: a present but null value throws, while an absent key falls back to "none".
    if (bundle.containsKey("category_id")) {
      String categoryId;
      categoryId = bundle.getString("category_id");
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"category_id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("category_id", categoryId);
    } else {
      __result.arguments.put("category_id", "none");
    }
    // Required: a missing key throws at once, and the remaining arguments are not read.
    if (!bundle.containsKey("sup_list")) {
      throw new IllegalArgumentException("Required argument \"sup_list\" is missing and does not have an android:defaultValue");
    } else {
      // The check is made on the class, not the value, so if CategoryModel implements neither
      // interface it fails the same way for every bundle.
      if (!Parcelable.class.isAssignableFrom(CategoryModel.class) && !Serializable.class.isAssignableFrom(CategoryModel.class)) {
        throw new UnsupportedOperationException(CategoryModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // Read with the untyped get and then cast, so a value of another type under this key fails
      // with ClassCastException.
      CategoryModel supList = (CategoryModel) bundle.get("sup_list");
      if (supList == null) {
        throw new IllegalArgumentException("Argument \"sup_list\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("sup_list", supList);
    }
    String sliderList;
    if (bundle.containsKey("slider_list")) {
      sliderList = bundle.getString("slider_list");
      if (sliderList == null) {
        throw new IllegalArgumentException("Argument \"slider_list\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("slider_list", sliderList);
    } else {
      // An absent "slider_list" defaults to this class-name string rather than "none", and
      // toBundle uses the same string.
      __result.arguments.put("slider_list", "com.norlafen.sindbad.model.SliderModel");
    }
    if (!bundle.containsKey("vendors_list")) {
      throw new IllegalArgumentException("Required argument \"vendors_list\" is missing and does not have an android:defaultValue");
    } else {
      if (!Parcelable.class.isAssignableFrom(VendorsModel.class) && !Serializable.class.isAssignableFrom(VendorsModel.class)) {
        throw new UnsupportedOperationException(VendorsModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      VendorsModel vendorsList = (VendorsModel) bundle.get("vendors_list");
      if (vendorsList == null) {
        throw new IllegalArgumentException("Argument \"vendors_list\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("vendors_list", vendorsList);
    }
    if (bundle.containsKey("clicked_position")) {
      String clickedPosition = bundle.getString("clicked_position");
      if (clickedPosition == null) {
        throw new IllegalArgumentException("Argument \"clicked_position\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("clicked_position", clickedPosition);
    } else {
      __result.arguments.put("clicked_position", "none");
    }
    if (bundle.containsKey("product_id")) {
      String productId = bundle.getString("product_id");
      if (productId == null) {
        throw new IllegalArgumentException("Argument \"product_id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("product_id", productId);
    } else {
      __result.arguments.put("product_id", "none");
    }
    // Example: a bundle holding only sup_list and vendors_list yields category_id,
    // clicked_position and product_id of "none", and slider_list equal to the class-name string.
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getCategoryId() {
    // Returns null for an instance built without this key, because the defaults exist only in
    // fromBundle and toBundle, not in the map.
    return (String) arguments.get("category_id");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public CategoryModel getSupList() {
    return (CategoryModel) arguments.get("sup_list");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getSliderList() {
    return (String) arguments.get("slider_list");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public VendorsModel getVendorsList() {
    return (VendorsModel) arguments.get("vendors_list");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getClickedPosition() {
    return (String) arguments.get("clicked_position");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getProductId() {
    return (String) arguments.get("product_id");
  }

  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes every optional string, using the same defaults as fromBundle, so a receiver reading
    // this bundle always finds those keys.
    if (arguments.containsKey("category_id")) {
      String categoryId = (String) arguments.get("category_id");
      __result.putString("category_id", categoryId);
    } else {
      __result.putString("category_id", "none");
    }
    // A model is written only if its key is present. Every instance made by fromBundle or by
    // either Builder constructor holds both models, so this branch is taken for those instances.
    if (arguments.containsKey("sup_list")) {
      CategoryModel supList = (CategoryModel) arguments.get("sup_list");
      // Parcelable is tried first, and a null value also takes this branch because casting null
      // succeeds. Serializable is used only when the class is not Parcelable.
      if (Parcelable.class.isAssignableFrom(CategoryModel.class) || supList == null) {
        __result.putParcelable("sup_list", Parcelable.class.cast(supList));
      } else if (Serializable.class.isAssignableFrom(CategoryModel.class)) {
        __result.putSerializable("sup_list", Serializable.class.cast(supList));
      } else {
        throw new UnsupportedOperationException(CategoryModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("slider_list")) {
      String sliderList = (String) arguments.get("slider_list");
      __result.putString("slider_list", sliderList);
    } else {
      __result.putString("slider_list", "com.norlafen.sindbad.model.SliderModel");
    }
    if (arguments.containsKey("vendors_list")) {
      VendorsModel vendorsList = (VendorsModel) arguments.get("vendors_list");
      if (Parcelable.class.isAssignableFrom(VendorsModel.class) || vendorsList == null) {
        __result.putParcelable("vendors_list", Parcelable.class.cast(vendorsList));
      } else if (Serializable.class.isAssignableFrom(VendorsModel.class)) {
        __result.putSerializable("vendors_list", Serializable.class.cast(vendorsList));
      } else {
        throw new UnsupportedOperationException(VendorsModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("clicked_position")) {
      String clickedPosition = (String) arguments.get("clicked_position");
      __result.putString("clicked_position", clickedPosition);
    } else {
      __result.putString("clicked_position", "none");
    }
    if (arguments.containsKey("product_id")) {
      String productId = (String) arguments.get("product_id");
      __result.putString("product_id", productId);
    } else {
      __result.putString("product_id", "none");
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    HomeFragmentArgs that = (HomeFragmentArgs) object;
    // Presence and value are compared separately for each key. An instance lacking an optional key
    // is therefore unequal to one holding its default "none", even though both write the same
    // bundle.
    if (arguments.containsKey("category_id") != that.arguments.containsKey("category_id")) {
      return false;
    }
    if (getCategoryId() != null ? !getCategoryId().equals(that.getCategoryId()) : that.getCategoryId() != null) {
      return false;
    }
    if (arguments.containsKey("sup_list") != that.arguments.containsKey("sup_list")) {
      return false;
    }
    if (getSupList() != null ? !getSupList().equals(that.getSupList()) : that.getSupList() != null) {
      return false;
    }
    if (arguments.containsKey("slider_list") != that.arguments.containsKey("slider_list")) {
      return false;
    }
    if (getSliderList() != null ? !getSliderList().equals(that.getSliderList()) : that.getSliderList() != null) {
      return false;
    }
    if (arguments.containsKey("vendors_list") != that.arguments.containsKey("vendors_list")) {
      return false;
    }
    if (getVendorsList() != null ? !getVendorsList().equals(that.getVendorsList()) : that.getVendorsList() != null) {
      return false;
    }
    if (arguments.containsKey("clicked_position") != that.arguments.containsKey("clicked_position")) {
      return false;
    }
    if (getClickedPosition() != null ? !getClickedPosition().equals(that.getClickedPosition()) : that.getClickedPosition() != null) {
      return false;
    }
    if (arguments.containsKey("product_id") != that.arguments.containsKey("product_id")) {
      return false;
    }
    if (getProductId() != null ? !getProductId().equals(that.getProductId()) : that.getProductId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the six values in a fixed order, each step being result = 31*result + hash with
    // null counting as 0. For example, all null gives 31 after the first step and 961 after the
    // second. Only values are mixed in, not whether a key is present.
    int result = 1;
    result = 31 * result + (getCategoryId() != null ? getCategoryId().hashCode() : 0);
    result = 31 * result + (getSupList() != null ? getSupList().hashCode() : 0);
    result = 31 * result + (getSliderList() != null ? getSliderList().hashCode() : 0);
    result = 31 * result + (getVendorsList() != null ? getVendorsList().hashCode() : 0);
    result = 31 * result + (getClickedPosition() != null ? getClickedPosition().hashCode() : 0);
    result = 31 * result + (getProductId() != null ? getProductId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "HomeFragmentArgs{"
        + "categoryId=" + getCategoryId()
        + ", supList=" + getSupList()
        + ", sliderList=" + getSliderList()
        + ", vendorsList=" + getVendorsList()
        + ", clickedPosition=" + getClickedPosition()
        + ", productId=" + getProductId()
        + "}";
  }

  /**
   * Collects arguments before build. The first constructor requires both model arguments, while
   * the optional strings stay absent until their setters are called.
   */
  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull CategoryModel supList, @NonNull VendorsModel vendorsList) {
      // sup_list is checked before vendors_list, so when both are null the error names sup_list.
      if (supList == null) {
        throw new IllegalArgumentException("Argument \"sup_list\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("sup_list", supList);
      if (vendorsList == null) {
        throw new IllegalArgumentException("Argument \"vendors_list\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vendors_list", vendorsList);
    }

    public Builder(@NonNull HomeFragmentArgs original) {
      // Copies the original's map, so setters on this Builder leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    public HomeFragmentArgs build() {
      // The new instance copies the map, so this Builder can be changed and built again without
      // affecting earlier results.
      HomeFragmentArgs result = new HomeFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCategoryId(@NonNull String categoryId) {
      // Each setter rejects null, replaces any earlier value and returns this for chaining.
      if (categoryId == null) {
        throw new IllegalArgumentException("Argument \"category_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("category_id", categoryId);
      return this;
    }

    @NonNull
    public Builder setSupList(@NonNull CategoryModel supList) {
      if (supList == null) {
        throw new IllegalArgumentException("Argument \"sup_list\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("sup_list", supList);
      return this;
    }

    @NonNull
    public Builder setSliderList(@NonNull String sliderList) {
      if (sliderList == null) {
        throw new IllegalArgumentException("Argument \"slider_list\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("slider_list", sliderList);
      return this;
    }

    @NonNull
    public Builder setVendorsList(@NonNull VendorsModel vendorsList) {
      if (vendorsList == null) {
        throw new IllegalArgumentException("Argument \"vendors_list\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vendors_list", vendorsList);
      return this;
    }

    @NonNull
    public Builder setClickedPosition(@NonNull String clickedPosition) {
      if (clickedPosition == null) {
        throw new IllegalArgumentException("Argument \"clicked_position\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("clicked_position", clickedPosition);
      return this;
    }

    @NonNull
    public Builder setProductId(@NonNull String productId) {
      if (productId == null) {
        throw new IllegalArgumentException("Argument \"product_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("product_id", productId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCategoryId() {
      // Like the instance getters, returns null for an optional key that has not yet been set, not
      // its default.
      return (String) arguments.get("category_id");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public CategoryModel getSupList() {
      return (CategoryModel) arguments.get("sup_list");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSliderList() {
      return (String) arguments.get("slider_list");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public VendorsModel getVendorsList() {
      return (VendorsModel) arguments.get("vendors_list");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getClickedPosition() {
      return (String) arguments.get("clicked_position");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getProductId() {
      return (String) arguments.get("product_id");
    }
  }
}
