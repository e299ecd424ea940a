/*
 * Binds the fragment_favorites_articles layout, whose root is a RelativeLayout, so getRoot and the
 * constructor are typed to RelativeLayout. bind resolves seven views in declaration order and
 * stores them in final fields: four ImageButtons, an error TextView, the favorites RecyclerView
 * and a bottom RelativeLayout. If any of them is missing, bind aborts with an exception naming it.
 * The two inflate overloads only create the tree and delegate to bind.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentFavoritesArticlesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnPause;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final RecyclerView favoritesList;

  /**
   * Shares the RelativeLayout type with the root but is a separate view, found inside the root by
   * the toolbar_bottom ID.
   */
  @NonNull
  public final RelativeLayout toolbarBottom;

  /**
   * Called only from bind after all seven lookups succeed, so none of the public fields can be
   * null.
   */
  private FragmentFavoritesArticlesBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnClose,
      @NonNull ImageButton btnForward, @NonNull ImageButton btnPause,
      @NonNull TextView errorMessage, @NonNull RecyclerView favoritesList,
      @NonNull RelativeLayout toolbarBottom) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnForward = btnForward;
    this.btnPause = btnPause;
    this.errorMessage = errorMessage;
    this.favoritesList = favoritesList;
    this.toolbarBottom = toolbarBottom;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoritesArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's XML layout_ attributes are not turned into layout params
    // here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoritesArticlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the root; attaching is done by addView below,
    // which needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_favorites_articles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoritesArticlesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first null. If only toolbar_bottom is missing, the six earlier lookups
    // succeed, id becomes R.id.toolbar_bottom, and the message names that ID.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_pause;
      ImageButton btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.favorites_list;
      RecyclerView favoritesList = ViewBindings.findChildViewById(rootView, id);
      if (favoritesList == null) {
        break missingId;
      }

      id = R.id.toolbar_bottom;
      RelativeLayout toolbarBottom = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBottom == null) {
        break missingId;
      }

      // The root must really be a RelativeLayout; another root type throws ClassCastException
      // here.
      return new FragmentFavoritesArticlesBinding((RelativeLayout) rootView, btnBack, btnClose,
          btnForward, btnPause, errorMessage, favoritesList, toolbarBottom);
    }
    // Reached only by a break, so id is the ID that failed to resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
