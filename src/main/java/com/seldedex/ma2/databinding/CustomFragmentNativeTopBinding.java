/*
 * Binds the native top screen layout: a ConstraintLayout root holding a toolbar, a nested scroll
 * area, a banner container with its progress bar, a coupon button, two ContentBaseView sections
 * and an SnsView. inflate builds the layout and hands its root to bind. bind resolves the eight
 * ids in the order the fields are declared and either returns an object with all eight set or
 * throws naming the first id it could not find.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.R;

import custom.top.ContentBaseView;
import custom.top.SnsView;

public final class CustomFragmentNativeTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat banner;

  @NonNull
  public final ProgressBar bannerProgress;

  /**
   * contentBase and contentPickupBase are the same view class, told apart only by the ids they are
   * found under.
   */
  @NonNull
  public final ContentBaseView contentBase;

  @NonNull
  public final ContentBaseView contentPickupBase;

  @NonNull
  public final ImageButton couponButton;

  @NonNull
  public final NestedScrollView nestedScroll;

  @NonNull
  public final SnsView sns;

  @NonNull
  public final MaterialToolbar toolBar;

  private CustomFragmentNativeTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat banner, @NonNull ProgressBar bannerProgress,
      @NonNull ContentBaseView contentBase, @NonNull ContentBaseView contentPickupBase,
      @NonNull ImageButton couponButton, @NonNull NestedScrollView nestedScroll,
      @NonNull SnsView sns, @NonNull MaterialToolbar toolBar) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerProgress = bannerProgress;
    this.contentBase = contentBase;
    this.contentPickupBase = contentPickupBase;
    this.couponButton = couponButton;
    this.nestedScroll = nestedScroll;
    this.sns = sns;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFragmentNativeTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFragmentNativeTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, reaches bind. Attaching happens
    // only through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.custom_fragment_native_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFragmentNativeTopBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup jumps past the constructor call with id left at the absent view's id.
    missingId: {
      id = R.id.banner;
      LinearLayoutCompat banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_progress;
      ProgressBar bannerProgress = ViewBindings.findChildViewById(rootView, id);
      if (bannerProgress == null) {
        break missingId;
      }

      // CustomLayoutContentBaseBinding also resolves R.id.content_base and expects a
      // ConstraintLayout there. Here the lookup is confined to this root, and the view found must
      // be a ContentBaseView, or the assignment throws ClassCastException.
      id = R.id.content_base;
      ContentBaseView contentBase = ViewBindings.findChildViewById(rootView, id);
      if (contentBase == null) {
        break missingId;
      }

      id = R.id.content_pickup_base;
      ContentBaseView contentPickupBase = ViewBindings.findChildViewById(rootView, id);
      if (contentPickupBase == null) {
        break missingId;
      }

      id = R.id.coupon_button;
      ImageButton couponButton = ViewBindings.findChildViewById(rootView, id);
      if (couponButton == null) {
        break missingId;
      }

      id = R.id.nested_scroll;
      NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.sns;
      SnsView sns = ViewBindings.findChildViewById(rootView, id);
      if (sns == null) {
        break missingId;
      }

      // CustomFragmentSettingBinding also resolves R.id.tool_bar, each within its own root.
      id = R.id.tool_bar;
      MaterialToolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new CustomFragmentNativeTopBinding((ConstraintLayout) rootView, banner, bannerProgress,
          contentBase, contentPickupBase, couponButton, nestedScroll, sns, toolBar);
    }
    // Example: if banner, banner_progress and content_base are found but content_pickup_base is
    // not, the message names content_pickup_base.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
