/*
 * Binds a layout whose views are inflated straight into a parent the caller supplies, rather than
 * under a root of their own. inflate adds the layout's views to parent and then binds against
 * parent, so getRoot returns that parent, typed only as View. The seven children, two
 * ConstraintLayouts, a RecyclerView, a title, an empty-state text, a more container and a progress
 * bar, are resolved in a fixed order, and bind throws naming the first one it cannot find.
 */
package com.seldedex.ma2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldedex.ma2.R;

public final class CustomLayoutContentBaseBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, because the root is whatever parent the caller
   * passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout base;

  @NonNull
  public final RecyclerView content;

  @NonNull
  public final ConstraintLayout contentBase;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout more;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView title;

  private CustomLayoutContentBaseBinding(@NonNull View rootView, @NonNull ConstraintLayout base,
      @NonNull RecyclerView content, @NonNull ConstraintLayout contentBase,
      @NonNull TextView emptyText, @NonNull LinearLayout more, @NonNull ProgressBar progress,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.base = base;
    this.content = content;
    this.contentBase = contentBase;
    this.emptyText = emptyText;
    this.more = more;
    this.progress = progress;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * No overload builds this layout detached; a parent is always required.
   */
  @NonNull
  public static CustomLayoutContentBaseBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a message naming parent, so a null parent never reaches the inflate and bind
    // calls below.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent whenever parent is non-null, so the new views
    // become children of parent and the returned view is not needed.
    inflater.inflate(R.layout.custom_layout_content_base, parent);
    // bind receives parent itself, so the lookups search everything under parent, including any
    // children it held before this call.
    return bind(parent);
  }

  @NonNull
  public static CustomLayoutContentBaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.base;
      ConstraintLayout base = ViewBindings.findChildViewById(rootView, id);
      if (base == null) {
        break missingId;
      }

      id = R.id.content;
      RecyclerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_base;
      ConstraintLayout contentBase = ViewBindings.findChildViewById(rootView, id);
      if (contentBase == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.more;
      LinearLayout more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any view class is accepted as the root.
      return new CustomLayoutContentBaseBinding(rootView, base, content, contentBase, emptyText,
          more, progress, title);
    }
    // Example: if base and content are found but content_base is not, id holds R.id.content_base
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
