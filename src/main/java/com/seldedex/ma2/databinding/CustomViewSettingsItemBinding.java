/*
 * Wraps the inflated settings row layout: a ConstraintLayout with a required arrow image and a
 * required text view. inflate creates the view tree and passes it to bind, which looks up both
 * children, casts the top view and stores the references in an immutable holder returned to the
 * caller.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.R;

public final class CustomViewSettingsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageViewArrow;

  /**
   * Refers to the same view as rootView, since bind passes that view for both arguments.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView textItemName;

  private CustomViewSettingsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageViewArrow, @NonNull ConstraintLayout root,
      @NonNull AppCompatTextView textItemName) {
    this.rootView = rootView;
    this.imageViewArrow = imageViewArrow;
    this.root = root;
    this.textItemName = textItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, using parent only for layout params, then attaches by hand, so a non-null
    // parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.custom_view_settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewSettingsItemBinding bind(@NonNull View rootView) {
    // Leaving the block means a required child view is missing.
    int id;
    missingId: {
      // Children are checked in this order and id is overwritten before each lookup, so if both
      // are absent the exception names image_view_arrow, not text_item_name.
      id = R.id.image_view_arrow;
      AppCompatImageView imageViewArrow = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrow == null) {
        break missingId;
      }

      // A cast, not a lookup: the top view itself must be a ConstraintLayout, or a
      // ClassCastException is thrown.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.text_item_name;
      AppCompatTextView textItemName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textItemName == null) {
        break missingId;
      }

      return new CustomViewSettingsItemBinding((ConstraintLayout) rootView, imageViewArrow, root,
          textItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
