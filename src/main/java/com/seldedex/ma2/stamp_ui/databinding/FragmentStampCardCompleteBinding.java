/*
 * Wraps the views of the stamp card completion layout. inflate builds the layout from the resource
 * and passes the root to bind. bind looks up each required child by id and returns a binding that
 * holds them. Callers use getRoot to place the FrameLayout root, and the public fields to reach
 * the constraint layout, close button and image without further lookups.
 */
package com.seldedex.ma2.stamp_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.stamp_ui.R;

/**
 * Holds typed references to the views of fragment_stamp_card_complete. bind throws when a view is
 * missing.
 */
public final class FragmentStampCardCompleteBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout constraint;
    @NonNull
    public final ImageButton imageButtonClose;
    @NonNull
    public final ImageView imageViewComplete;

    private FragmentStampCardCompleteBinding(@NonNull FrameLayout rootView,
        @NonNull ConstraintLayout constraint, @NonNull ImageButton imageButtonClose,
        @NonNull ImageView imageViewComplete) {
      this.rootView = rootView;
      this.constraint = constraint;
      this.imageButtonClose = imageButtonClose;
      this.imageViewComplete = imageViewComplete;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    @NonNull
    public static FragmentStampCardCompleteBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStampCardCompleteBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The view is inflated without attaching, so bind runs on it alone; when an attach is asked
      // for, it is done by hand below.
      View root = inflater.inflate(R.layout.fragment_stamp_card_complete, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    @NonNull
    public static FragmentStampCardCompleteBinding bind(@NonNull View rootView) {
      int id;
      // Each lookup stores its id before searching, so a break leaves id naming the first view
      // that was not found. The checks run in the order constraint, close button, image.
      missingId: {
        id = R.id.constraint;
        ConstraintLayout constraint = ViewBindings.findChildViewById(rootView, id);
        if (constraint == null) {
          break missingId;
        }

        id = R.id.image_button_close;
        ImageButton imageButtonClose = ViewBindings.findChildViewById(rootView, id);
        if (imageButtonClose == null) {
          break missingId;
        }

        id = R.id.image_view_complete;
        ImageView imageViewComplete = ViewBindings.findChildViewById(rootView, id);
        if (imageViewComplete == null) {
          break missingId;
        }

        // The root is cast to FrameLayout, so a root of any other type throws ClassCastException.
        return new FragmentStampCardCompleteBinding((FrameLayout) rootView, constraint,
            imageButtonClose, imageViewComplete);
      }
      // Reached only through a break; the message names the resource of the missing id.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
