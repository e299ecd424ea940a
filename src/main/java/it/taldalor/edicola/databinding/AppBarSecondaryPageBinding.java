/*
 * Wraps the app_bar_secondary_page layout, whose AppBarLayout root must contain an ImageView with
 * id icon_back. inflate builds the tree and delegates to bind. bind looks up the icon and throws a
 * NullPointerException naming the id if it is absent; otherwise it stores the root and the icon in
 * the holder.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import it.taldalor.edicola.R;

public final class AppBarSecondaryPageBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ImageView iconBack;

  private AppBarSecondaryPageBinding(@NonNull AppBarLayout rootView,
      @NonNull ImageView iconBack) {
    this.rootView = rootView;
    this.iconBack = iconBack;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarSecondaryPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarSecondaryPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens afterwards through
    // addView. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.app_bar_secondary_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarSecondaryPageBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, the break path is taken only when icon_back is not found, so
    // the message always names that id.
    missingId: {
      id = R.id.icon_back;
      ImageView iconBack = ViewBindings.findChildViewById(rootView, id);
      if (iconBack == null) {
        break missingId;
      }

      return new AppBarSecondaryPageBinding((AppBarLayout) rootView, iconBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
