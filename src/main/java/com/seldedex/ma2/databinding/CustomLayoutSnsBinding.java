/*
 * Binds a LinearLayout root holding five ImageButtons and exposes each button as a public field.
 * inflate builds the layout and bind resolves the five ids in alphabetical order, throwing on the
 * first one it cannot find.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.R;

public final class CustomLayoutSnsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton facebook;

  @NonNull
  public final ImageButton instagram;

  @NonNull
  public final ImageButton line;

  @NonNull
  public final ImageButton twitter;

  @NonNull
  public final ImageButton youtube;

  private CustomLayoutSnsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton facebook,
      @NonNull ImageButton instagram, @NonNull ImageButton line, @NonNull ImageButton twitter,
      @NonNull ImageButton youtube) {
    this.rootView = rootView;
    this.facebook = facebook;
    this.instagram = instagram;
    this.line = line;
    this.twitter = twitter;
    this.youtube = youtube;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomLayoutSnsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomLayoutSnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so that it, not parent, is what bind receives. The
    // addView branch needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_layout_sns, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomLayoutSnsBinding bind(@NonNull View rootView) {
    int id;
    // Example: if only youtube is absent, the four earlier lookups succeed, the last one breaks
    // out, and the message names youtube.
    missingId: {
      id = R.id.facebook;
      ImageButton facebook = ViewBindings.findChildViewById(rootView, id);
      if (facebook == null) {
        break missingId;
      }

      id = R.id.instagram;
      ImageButton instagram = ViewBindings.findChildViewById(rootView, id);
      if (instagram == null) {
        break missingId;
      }

      id = R.id.line;
      ImageButton line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.twitter;
      ImageButton twitter = ViewBindings.findChildViewById(rootView, id);
      if (twitter == null) {
        break missingId;
      }

      id = R.id.youtube;
      ImageButton youtube = ViewBindings.findChildViewById(rootView, id);
      if (youtube == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout and throws ClassCastException for
      // any other class.
      return new CustomLayoutSnsBinding((LinearLayout) rootView, facebook, instagram, line, twitter,
          youtube);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
