/*
 * Binds the icon and label of the bottom_bar_button layout, which is inflated directly into a
 * parent given by the caller. inflate attaches the layout to that parent and then runs bind on the
 * parent. The icon and text are therefore searched for below the parent, and the binding's root is
 * the parent itself. bind throws a NullPointerException naming the first id that cannot be found.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class BottomBarButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView bottomBarButtonIcon;

  @NonNull
  public final TextView bottomBarButtonText;

  private BottomBarButtonBinding(@NonNull View rootView, @NonNull ImageView bottomBarButtonIcon,
      @NonNull TextView bottomBarButtonText) {
    this.rootView = rootView;
    this.bottomBarButtonIcon = bottomBarButtonIcon;
    this.bottomBarButtonText = bottomBarButtonText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomBarButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      // The @NonNull annotation does not stop a null at run time. This check fails early with a
      // named message before inflate is reached.
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.bottom_bar_button, parent);
    // findChildViewById searches below the view it is given. If several buttons are inflated into
    // one parent, these lookups can land on the views of a button added earlier.
    return bind(parent);
  }

  @NonNull
  public static BottomBarButtonBinding bind(@NonNull View rootView) {
    int id;
    // The icon is checked before the text, so if both are missing the message names
    // bottom_bar_button_icon.
    missingId: {
      id = R.id.bottom_bar_button_icon;
      ImageView bottomBarButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarButtonIcon == null) {
        break missingId;
      }

      id = R.id.bottom_bar_button_text;
      TextView bottomBarButtonText = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarButtonText == null) {
        break missingId;
      }

      return new BottomBarButtonBinding(rootView, bottomBarButtonIcon, bottomBarButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
