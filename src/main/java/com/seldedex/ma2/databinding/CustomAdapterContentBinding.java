/*
 * Binds a card item layout, a CardView root holding an ImageView and a ConstraintLayout, and
 * exposes both children as public fields after bind has found them.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.R;

public final class CustomAdapterContentBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView image;

  /**
   * The field is named layout_2 but is filled from R.id.layout.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  private CustomAdapterContentBinding(@NonNull CardView rootView, @NonNull ImageView image,
      @NonNull ConstraintLayout layout2) {
    this.rootView = rootView;
    this.image = image;
    this.layout_2 = layout2;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomAdapterContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomAdapterContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the card itself, not parent, is returned. The optional addView
    // then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_adapter_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomAdapterContentBinding bind(@NonNull View rootView) {
    int id;
    // Stops at the first of the two ids not found. id then holds that id, and the exception below
    // names it.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.layout;
      ConstraintLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      // rootView must be a CardView, or this cast throws ClassCastException.
      return new CustomAdapterContentBinding((CardView) rootView, image, layout2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
