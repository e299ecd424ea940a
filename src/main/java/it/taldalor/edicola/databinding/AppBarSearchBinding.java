/*
 * Holds typed references to the views of the app_bar_search layout, so callers use fields instead
 * of repeated id lookups. Both inflate overloads build the view tree and pass it to bind. bind
 * looks up the five required child views by id in a fixed order and builds a holder whose
 * references cannot change. The root must be an AppBarLayout, or the final cast throws
 * ClassCastException. If a required child is absent, bind throws a NullPointerException that names
 * the first missing id.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import it.taldalor.edicola.R;

public final class AppBarSearchBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final RelativeLayout advContainer;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton imgLogo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout toolbarItemsContainer;

  private AppBarSearchBinding(@NonNull AppBarLayout rootView,
      @NonNull RelativeLayout advContainer, @NonNull ImageButton btnBack,
      @NonNull ImageButton imgLogo, @NonNull Toolbar toolbar,
      @NonNull RelativeLayout toolbarItemsContainer) {
    this.rootView = rootView;
    this.advContainer = advContainer;
    this.btnBack = btnBack;
    this.imgLogo = imgLogo;
    this.toolbar = toolbar;
    this.toolbarItemsContainer = toolbarItemsContainer;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes from the XML are not turned into layout params,
    // and the root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params for the root, and the root is
    // attached explicitly afterwards, so bind always receives the inflated root. If attachToParent
    // is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.app_bar_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id that failed.
    // For example, if btn_back is missing, id is R.id.btn_back at the throw, and the adv_container
    // found earlier is discarded.
    missingId: {
      id = R.id.adv_container;
      RelativeLayout advContainer = ViewBindings.findChildViewById(rootView, id);
      if (advContainer == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageButton imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_items_container;
      RelativeLayout toolbarItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarItemsContainer == null) {
        break missingId;
      }

      return new AppBarSearchBinding((AppBarLayout) rootView, advContainer, btnBack, imgLogo,
          toolbar, toolbarItemsContainer);
    }
    // getResourceName turns the int id into its package:type/name form, so the message names the
    // view instead of printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
