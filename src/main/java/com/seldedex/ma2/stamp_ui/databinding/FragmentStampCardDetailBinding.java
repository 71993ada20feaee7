/*
 * Gives typed access to the views of the stamp card detail fragment layout, so callers do not have
 * to look up each child by id themselves. An instance is obtained either through one of the
 * inflate overloads, which inflate the layout and then delegate, or by passing an already inflated
 * root straight to bind. bind is the single place that builds the object: it resolves every
 * required child by id, in declaration order, and constructs the binding only if all of them are
 * found. The root view must be a LinearLayout, because bind casts it to that type. All fields are
 * final, so a binding keeps pointing at the same view tree for its whole life.
 */
package com.seldedex.ma2.stamp_ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.seldedex.ma2.stamp_ui.R;
import com.seldedex.ma2.view.NautilusActionButtonLWide;
import com.seldedex.ma2.view.NautilusListStateView;

public final class FragmentStampCardDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final NautilusActionButtonLWide buttonCheckIn;
    @NonNull
    public final CardView cardViewStamp;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView imageViewHeader;
    @NonNull
    public final ImageView imageViewInformation;
    @NonNull
    public final NautilusListStateView listStateView;
    @NonNull
    public final RecyclerView recyclerPrize;
    @NonNull
    public final RecyclerView recyclerStamp;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final TextView textViewPeriod;
    @NonNull
    public final TextView textViewPrizeExchangeEnable;
    @NonNull
    public final TextView textViewPrizeHeader;
    @NonNull
    public final TextView textViewTitle;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final View viewButtonShadow;
    @NonNull
    public final FrameLayout viewButtons;
    @NonNull
    public final ConstraintLayout viewStampContainer;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null before calling here.
     */
    private FragmentStampCardDetailBinding(@NonNull LinearLayout rootView,
        @NonNull NautilusActionButtonLWide buttonCheckIn, @NonNull CardView cardViewStamp,
        @NonNull ConstraintLayout container, @NonNull View divider,
        @NonNull ImageView imageViewHeader, @NonNull ImageView imageViewInformation,
        @NonNull NautilusListStateView listStateView, @NonNull RecyclerView recyclerPrize,
        @NonNull RecyclerView recyclerStamp, @NonNull NestedScrollView scrollView,
        @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView textViewPeriod,
        @NonNull TextView textViewPrizeExchangeEnable, @NonNull TextView textViewPrizeHeader,
        @NonNull TextView textViewTitle, @NonNull MaterialToolbar toolbar,
        @NonNull View viewButtonShadow, @NonNull FrameLayout viewButtons,
        @NonNull ConstraintLayout viewStampContainer) {
      this.rootView = rootView;
      this.buttonCheckIn = buttonCheckIn;
      this.cardViewStamp = cardViewStamp;
      this.container = container;
      this.divider = divider;
      this.imageViewHeader = imageViewHeader;
      this.imageViewInformation = imageViewInformation;
      this.listStateView = listStateView;
      this.recyclerPrize = recyclerPrize;
      this.recyclerStamp = recyclerStamp;
      this.scrollView = scrollView;
      this.swipeRefresh = swipeRefresh;
      this.textViewPeriod = textViewPeriod;
      this.textViewPrizeExchangeEnable = textViewPrizeExchangeEnable;
      this.textViewPrizeHeader = textViewPrizeHeader;
      this.textViewTitle = textViewTitle;
      this.toolbar = toolbar;
      this.viewButtonShadow = viewButtonShadow;
      this.viewButtons = viewButtons;
      this.viewStampContainer = viewStampContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
      // Returns the same root object on every call; it is never re-inflated.
      return rootView;
    }

    @NonNull
    public static FragmentStampCardDetailBinding inflate(@NonNull LayoutInflater inflater) {
      // A null parent with attachToParent false means nothing is attached and the root's XML
      // layout params are not resolved against any parent.
      return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStampCardDetailBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // The layout is always inflated with attach set to false, even when the caller asks to
      // attach. Inflating with true would return the parent rather than the layout root, and bind
      // would then search and cast the wrong view. Attaching is therefore done by hand afterwards.
      // If attachToParent is true, parent must not be null, or addView fails with a
      // NullPointerException.
      View root = inflater.inflate(R.layout.fragment_stamp_card_detail, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      // Inflation and attaching do not check the children; bind does that, so a layout that lacks
      // a required id fails here.
      return bind(root);
    }

    /**
     * Each step sets id, searches the descendants of rootView for that id, and stops at the first
     * view that is not found. Example: if the layout lacks image_view_header, the buttons, card,
     * container and divider are found first. The image_view_header lookup then returns null and
     * triggers the break, so the remaining views are never searched, and the thrown message names
     * image_view_header.
     */
    @NonNull
    public static FragmentStampCardDetailBinding bind(@NonNull View rootView) {
      // Declared outside the labeled block so that the failure path after the block can still read
      // the id of the lookup that failed.
      int id;
      // A break out of this block skips the constructor call and goes straight to the error
      // handling below. The block is only left normally through the return, so reaching the code
      // after it always means a view was missing.
      missingId: {
        id = R.id.button_check_in;
        NautilusActionButtonLWide buttonCheckIn = ViewBindings.findChildViewById(rootView, id);
        if (buttonCheckIn == null) {
          break missingId;
        }

        id = R.id.card_view_stamp;
        CardView cardViewStamp = ViewBindings.findChildViewById(rootView, id);
        if (cardViewStamp == null) {
          break missingId;
        }

        id = R.id.container;
        ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container == null) {
          break missingId;
        }

        id = R.id.divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
          break missingId;
        }

        id = R.id.image_view_header;
        ImageView imageViewHeader = ViewBindings.findChildViewById(rootView, id);
        if (imageViewHeader == null) {
          break missingId;
        }

        id = R.id.image_view_information;
        ImageView imageViewInformation = ViewBindings.findChildViewById(rootView, id);
        if (imageViewInformation == null) {
          break missingId;
        }

        id = R.id.list_state_view;
        NautilusListStateView listStateView = ViewBindings.findChildViewById(rootView, id);
        if (listStateView == null) {
          break missingId;
        }

        id = R.id.recycler_prize;
        RecyclerView recyclerPrize = ViewBindings.findChildViewById(rootView, id);
        if (recyclerPrize == null) {
          break missingId;
        }

        id = R.id.recycler_stamp;
        RecyclerView recyclerStamp = ViewBindings.findChildViewById(rootView, id);
        if (recyclerStamp == null) {
          break missingId;
        }

        id = R.id.scroll_view;
        NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) {
          break missingId;
        }

        id = R.id.swipe_refresh;
        SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
        if (swipeRefresh == null) {
          break missingId;
        }

        id = R.id.text_view_period;
        TextView textViewPeriod = ViewBindings.findChildViewById(rootView, id);
        if (textViewPeriod == null) {
          break missingId;
        }

        id = R.id.text_view_prize_exchange_enable;
        TextView textViewPrizeExchangeEnable = ViewBindings.findChildViewById(rootView, id);
        if (textViewPrizeExchangeEnable == null) {
          break missingId;
        }

        id = R.id.text_view_prize_header;
        TextView textViewPrizeHeader = ViewBindings.findChildViewById(rootView, id);
        if (textViewPrizeHeader == null) {
          break missingId;
        }

        id = R.id.text_view_title;
        TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
        if (textViewTitle == null) {
          break missingId;
        }

        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
          break missingId;
        }

        id = R.id.view_button_shadow;
        View viewButtonShadow = ViewBindings.findChildViewById(rootView, id);
        if (viewButtonShadow == null) {
          break missingId;
        }

        id = R.id.view_buttons;
        FrameLayout viewButtons = ViewBindings.findChildViewById(rootView, id);
        if (viewButtons == null) {
          break missingId;
        }

        id = R.id.view_stamp_container;
        ConstraintLayout viewStampContainer = ViewBindings.findChildViewById(rootView, id);
        if (viewStampContainer == null) {
          break missingId;
        }

        // The cast assumes the layout's top-level element is a LinearLayout. A root of any other
        // type throws ClassCastException here, after all child lookups have already succeeded.
        return new FragmentStampCardDetailBinding((LinearLayout) rootView, buttonCheckIn,
            cardViewStamp, container, divider, imageViewHeader, imageViewInformation, listStateView,
            recyclerPrize, recyclerStamp, scrollView, swipeRefresh, textViewPeriod,
            textViewPrizeExchangeEnable, textViewPrizeHeader, textViewTitle, toolbar,
            viewButtonShadow, viewButtons, viewStampContainer);
      }
      // getResourceName turns the numeric id into its full package:type/entry name, which makes
      // the message readable. It throws Resources.NotFoundException if the id is unknown to these
      // resources.
      String missingId = rootView.getResources().getResourceName(id);
      // Throwing here means callers never receive a binding with null fields, which is what the
      // @NonNull annotations on every field rely on.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
