/*
 * Carries the two navigation arguments a vendors screen receives: a required VendorsModel under
 * "vendors_list" and a String under "clicked_position". Values live in one untyped HashMap keyed
 * by those bundle keys. fromBundle reads a Bundle into that map, the getters cast entries back
 * out, and toBundle writes them out again. The nested Builder fills its own map and hands it to
 * the private constructor, so args come either from an incoming Bundle or from code before
 * navigating.
 */
package com.norlafen.sindbad.view.frames;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.norlafen.sindbad.model.VendorsModel;

import java.io.Serializable;
import java.util.HashMap;

public class VendorsFragmentArgs implements NavArgs {
  /**
   * Keyed by the same strings used in the Bundle, so fromBundle, toBundle and the getters agree on
   * names; it holds no entry for an argument that was never supplied.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private VendorsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private VendorsFragmentArgs(HashMap argumentsMap) {
    // Copies the entries rather than keeping the caller's map, so a Builder changed after build()
    // leaves this object as it was.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static VendorsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    VendorsFragmentArgs __result = new VendorsFragmentArgs();
    // Lets the Bundle unmarshal VendorsModel with the app's class loader; without it, reading a
    // custom Parcelable or Serializable class can fail with a class-not-found error.
    bundle.setClassLoader(VendorsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("vendors_list")) {
      // The branch depends on the declared type VendorsModel, not on the stored value; a type that
      // is neither kind is rejected before anything is read.
      if (Parcelable.class.isAssignableFrom(VendorsModel.class) || Serializable.class.isAssignableFrom(VendorsModel.class)) {
        VendorsModel vendorsList = (VendorsModel) bundle.get("vendors_list");
        if (vendorsList == null) {
          throw new IllegalArgumentException("Argument \"vendors_list\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("vendors_list", vendorsList);
      } else {
        throw new UnsupportedOperationException(VendorsModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"vendors_list\" is missing and does not have an android:defaultValue");
    }
    // Optional argument: an absent key falls back to "none", but a key present with a null value
    // is rejected rather than defaulted.
    if (bundle.containsKey("clicked_position")) {
      String clickedPosition = bundle.getString("clicked_position");
      if (clickedPosition == null) {
        throw new IllegalArgumentException("Argument \"clicked_position\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("clicked_position", clickedPosition);
    } else {
      __result.arguments.put("clicked_position", "none");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public VendorsModel getVendorsList() {
    // The cast is unchecked; it holds because fromBundle and the Builder only ever store a
    // VendorsModel under this key.
    return (VendorsModel) arguments.get("vendors_list");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getClickedPosition() {
    // Returns null when the object came from a Builder whose setClickedPosition was never called,
    // since only fromBundle fills in the "none" default.
    return (String) arguments.get("clicked_position");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("vendors_list")) {
      VendorsModel vendorsList = (VendorsModel) arguments.get("vendors_list");
      // Parcelable wins when VendorsModel is both kinds; a null value also lands here, because
      // casting null succeeds whatever the type implements.
      if (Parcelable.class.isAssignableFrom(VendorsModel.class) || vendorsList == null) {
        __result.putParcelable("vendors_list", (Parcelable) Parcelable.class.cast(vendorsList));
      } else if (Serializable.class.isAssignableFrom(VendorsModel.class)) {
        __result.putSerializable("vendors_list", (Serializable) Serializable.class.cast(vendorsList));
      } else {
        throw new UnsupportedOperationException(VendorsModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // Writes "none" when unset, so a Bundle from toBundle always carries clicked_position, and
    // fromBundle reading it back sees the same default.
    if (arguments.containsKey("clicked_position")) {
      __result.putString("clicked_position", (String) arguments.get("clicked_position"));
    } else {
      __result.putString("clicked_position", "none");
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
    VendorsFragmentArgs that = (VendorsFragmentArgs) object;
    // Key presence is compared before the values themselves, for both arguments in turn.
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Uses only the values, which equal objects share; for example, two null values give 31 * (31
    // * 1 + 0) + 0 = 961.
    result = 31 * result + (getVendorsList() != null ? getVendorsList().hashCode() : 0);
    result = 31 * result + (getClickedPosition() != null ? getClickedPosition().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VendorsFragmentArgs{"
        + "vendorsList=" + getVendorsList()
        + ", clickedPosition=" + getClickedPosition()
        + "}";
  }

  @SuppressWarnings("unchecked")
  public static class Builder {
    /**
     * Starts with only vendors_list; clicked_position stays absent until setClickedPosition is
     * called, and toBundle then reports it as "none".
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull VendorsModel vendorsList) {
      if (vendorsList == null) {
        throw new IllegalArgumentException("Argument \"vendors_list\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("vendors_list", vendorsList);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull VendorsFragmentArgs original) {
      // Copies the entries, so setters on this Builder do not alter the original args; the
      // VendorsModel object itself is shared.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public VendorsFragmentArgs build() {
      VendorsFragmentArgs result = new VendorsFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setVendorsList(@NonNull VendorsModel vendorsList) {
      if (vendorsList == null) {
        throw new IllegalArgumentException("Argument \"vendors_list\" is marked as non-null but was passed a null value.");
      }
      // Replaces any earlier value for the key; returning this lets calls be chained before
      // build().
      this.arguments.put("vendors_list", vendorsList);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Builder setClickedPosition(@NonNull String clickedPosition) {
      if (clickedPosition == null) {
        throw new IllegalArgumentException("Argument \"clicked_position\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("clicked_position", clickedPosition);
      return this;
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
  }
}
