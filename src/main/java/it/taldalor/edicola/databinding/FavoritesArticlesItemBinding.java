/*
 * Gives typed access to the favorites_articles_item layout: two text views and an image inside a
 * LinearLayout root. inflate builds the tree, optionally attaches it to the parent, and passes it
 * to bind. bind looks up favorite_description, favorite_title and item_icon in that order, and
 * throws a NullPointerException with the name of the first one not found. The resulting holder
 * keeps final references to the root and the three children.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FavoritesArticlesItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView favoriteDescription;

  @NonNull
  public final TextView favoriteTitle;

  @NonNull
  public final ImageView itemIcon;

  private FavoritesArticlesItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView favoriteDescription, @NonNull TextView favoriteTitle,
      @NonNull ImageView itemIcon) {
    this.rootView = rootView;
    this.favoriteDescription = favoriteDescription;
    this.favoriteTitle = favoriteTitle;
    this.itemIcon = itemIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesArticlesItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout attributes on the root LinearLayout are not applied, so a
    // caller that adds this root to a container supplies the layout params itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesArticlesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and attaching happens explicitly through
    // addView. A true flag combined with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.favorites_articles_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesArticlesItemBinding bind(@NonNull View rootView) {
    int id;
    // favorite_description is checked before favorite_title, so if both are missing the message
    // names favorite_description.
    missingId: {
      id = R.id.favorite_description;
      TextView favoriteDescription = ViewBindings.findChildViewById(rootView, id);
      if (favoriteDescription == null) {
        break missingId;
      }

      id = R.id.favorite_title;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails with ClassCastException at this
      // cast.
      return new FavoritesArticlesItemBinding((LinearLayout) rootView, favoriteDescription,
          favoriteTitle, itemIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
