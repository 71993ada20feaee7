/*
 * Wraps the inflated settings header layout, whose top view is a ConstraintLayout holding one
 * required text view. inflate creates the view tree and passes it to bind; bind can also be called
 * directly on an existing view, and it checks for the child, casts the top view and returns the
 * holder.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.R;

public final class CustomViewSettingsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind passes the one root view for both arguments.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatTextView textItemName;

  private CustomViewSettingsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull AppCompatTextView textItemName) {
    this.rootView = rootView;
    this.root = root;
    this.textItemName = textItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomViewSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomViewSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build matching layout params; attaching happens
    // separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.custom_view_settings_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomViewSettingsHeaderBinding bind(@NonNull View rootView) {
    // Leaving the block means a required child view is missing.
    int id;
    missingId: {
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.text_item_name;
      AppCompatTextView textItemName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (textItemName == null) {
        break missingId;
      }

      return new CustomViewSettingsHeaderBinding((ConstraintLayout) rootView, root, textItemName);
    }
    // Reached only when the text_item_name lookup returned null; id still holds that resource, so
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
