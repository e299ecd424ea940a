/*
 * Binds the app_bar_main layout, an AppBarLayout root with five icon views, so callers reach each
 * of them through a typed field. inflate builds the tree and hands its root to bind. bind finds
 * icon_back, icon_drawer, icon_logo, icon_share and profile_button in that order. It returns the
 * binding only when all five are present; otherwise it throws an exception naming the first one
 * missing.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import it.taldalor.edicola.R;

public final class AppBarMainBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ImageView iconBack;

  @NonNull
  public final ImageView iconDrawer;

  /**
   * Typed as AppCompatImageView, unlike the plain ImageView fields, so the view under icon_logo
   * must be that class or a subclass.
   */
  @NonNull
  public final AppCompatImageView iconLogo;

  /**
   * Typed as ImageButton, so the view under icon_share must be an ImageButton. Any other class
   * fails the cast in bind.
   */
  @NonNull
  public final ImageButton iconShare;

  @NonNull
  public final ImageView profileButton;

  private AppBarMainBinding(@NonNull AppBarLayout rootView, @NonNull ImageView iconBack,
      @NonNull ImageView iconDrawer, @NonNull AppCompatImageView iconLogo,
      @NonNull ImageButton iconShare, @NonNull ImageView profileButton) {
    this.rootView = rootView;
    this.iconBack = iconBack;
    this.iconDrawer = iconDrawer;
    this.iconLogo = iconLogo;
    this.iconShare = iconShare;
    this.profileButton = profileButton;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false yield a detached root without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done only by the addView below, so a non-null parent is needed when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting the id last looked up.
    int id;
    // Five lookups in a fixed order. For example, if icon_logo is missing, icon_back and
    // icon_drawer are found, the break fires with id set to R.id.icon_logo, and icon_share and
    // profile_button are never searched.
    missingId: {
      id = R.id.icon_back;
      ImageView iconBack = ViewBindings.findChildViewById(rootView, id);
      if (iconBack == null) {
        break missingId;
      }

      id = R.id.icon_drawer;
      ImageView iconDrawer = ViewBindings.findChildViewById(rootView, id);
      if (iconDrawer == null) {
        break missingId;
      }

      id = R.id.icon_logo;
      AppCompatImageView iconLogo = ViewBindings.findChildViewById(rootView, id);
      if (iconLogo == null) {
        break missingId;
      }

      id = R.id.icon_share;
      ImageButton iconShare = ViewBindings.findChildViewById(rootView, id);
      if (iconShare == null) {
        break missingId;
      }

      id = R.id.profile_button;
      ImageView profileButton = ViewBindings.findChildViewById(rootView, id);
      if (profileButton == null) {
        break missingId;
      }

      // The cast requires an AppBarLayout root. It is reached only when every lookup above
      // returned a view.
      return new AppBarMainBinding((AppBarLayout) rootView, iconBack, iconDrawer, iconLogo, iconShare,
          profileButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
