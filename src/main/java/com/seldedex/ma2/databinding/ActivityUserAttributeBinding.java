/*
 * Holds typed references to the eleven child views of the user attribute screen and its
 * ConstraintLayout root, so callers read fields instead of looking ids up again. An instance comes
 * from inflate, which builds the layout and passes its root to bind, or from calling bind directly
 * on a root that already exists. bind resolves the ids in a fixed order and either returns an
 * object with every field set or throws, so a constructed binding never holds a null view.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.seldedex.ma2.R;
import com.seldedex.ma2.view.NautilusSpinnerGroup;

/**
 * Instances are immutable: every field is final and is set once by the private constructor, and
 * only bind calls that constructor.
 */
public final class ActivityUserAttributeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a ConstraintLayout rather than a
   * plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonWrapper;

  @NonNull
  public final Button cancelUserAttributeButton;

  @NonNull
  public final LinearLayout editUserInfoContainer;

  @NonNull
  public final LinearLayout enqueteContainer;

  @NonNull
  public final MaterialButton registerUserAttributeButton;

  @NonNull
  public final Spinner spinnerBirthMonth;

  @NonNull
  public final Spinner spinnerBirthYear;

  @NonNull
  public final ScrollView textContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final NautilusSpinnerGroup userGenderSpinnerGroup;

  @NonNull
  public final NautilusSpinnerGroup userPrefectureSpinnerGroup;

  /**
   * Private, so an instance can only come out of bind after all eleven lookups have returned
   * non-null.
   */
  private ActivityUserAttributeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonWrapper, @NonNull Button cancelUserAttributeButton,
      @NonNull LinearLayout editUserInfoContainer, @NonNull LinearLayout enqueteContainer,
      @NonNull MaterialButton registerUserAttributeButton, @NonNull Spinner spinnerBirthMonth,
      @NonNull Spinner spinnerBirthYear, @NonNull ScrollView textContainer,
      @NonNull MaterialToolbar toolbar, @NonNull NautilusSpinnerGroup userGenderSpinnerGroup,
      @NonNull NautilusSpinnerGroup userPrefectureSpinnerGroup) {
    this.rootView = rootView;
    this.buttonWrapper = buttonWrapper;
    this.cancelUserAttributeButton = cancelUserAttributeButton;
    this.editUserInfoContainer = editUserInfoContainer;
    this.enqueteContainer = enqueteContainer;
    this.registerUserAttributeButton = registerUserAttributeButton;
    this.spinnerBirthMonth = spinnerBirthMonth;
    this.spinnerBirthYear = spinnerBirthYear;
    this.textContainer = textContainer;
    this.toolbar = toolbar;
    this.userGenderSpinnerGroup = userGenderSpinnerGroup;
    this.userPrefectureSpinnerGroup = userPrefectureSpinnerGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserAttributeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach request, so the returned root has no parent and gets no
    // layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAttributeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so LayoutInflater returns the inflated root
    // itself rather than parent, while parent still supplies matching layout params. With true,
    // the call would return parent and bind would receive parent instead of this layout's root.
    View root = inflater.inflate(R.layout.activity_user_attribute, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAttributeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup below breaks out of this labelled block at the first absent view, leaving id set
    // to that view's id. The return inside runs only when all eleven views are found.
    missingId: {
      // Setting id before each lookup is what lets the error path report which view was absent.
      id = R.id.button_wrapper;
      // The lookup's return type is inferred from the variable, so a view of another class under
      // this id fails with ClassCastException at this assignment.
      LinearLayout buttonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (buttonWrapper == null) {
        break missingId;
      }

      id = R.id.cancel_user_attribute_button;
      Button cancelUserAttributeButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelUserAttributeButton == null) {
        break missingId;
      }

      id = R.id.edit_user_info_container;
      LinearLayout editUserInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (editUserInfoContainer == null) {
        break missingId;
      }

      id = R.id.enquete_container;
      LinearLayout enqueteContainer = ViewBindings.findChildViewById(rootView, id);
      if (enqueteContainer == null) {
        break missingId;
      }

      id = R.id.register_user_attribute_button;
      MaterialButton registerUserAttributeButton = ViewBindings.findChildViewById(rootView, id);
      if (registerUserAttributeButton == null) {
        break missingId;
      }

      id = R.id.spinner_birth_month;
      Spinner spinnerBirthMonth = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBirthMonth == null) {
        break missingId;
      }

      id = R.id.spinner_birth_year;
      Spinner spinnerBirthYear = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBirthYear == null) {
        break missingId;
      }

      id = R.id.text_container;
      ScrollView textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_gender_spinner_group;
      NautilusSpinnerGroup userGenderSpinnerGroup = ViewBindings.findChildViewById(rootView, id);
      if (userGenderSpinnerGroup == null) {
        break missingId;
      }

      id = R.id.user_prefecture_spinner_group;
      NautilusSpinnerGroup userPrefectureSpinnerGroup = ViewBindings.findChildViewById(rootView, id);
      if (userPrefectureSpinnerGroup == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityUserAttributeBinding((ConstraintLayout) rootView, buttonWrapper,
          cancelUserAttributeButton, editUserInfoContainer, enqueteContainer,
          registerUserAttributeButton, spinnerBirthMonth, spinnerBirthYear, textContainer, toolbar,
          userGenderSpinnerGroup, userPrefectureSpinnerGroup);
    }
    // Example: if the first three views are found but enquete_container is not, id still holds
    // R.id.enquete_container, and the message ends with the full resource name, in the form
    // package:id/enquete_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
