/*
 * Binds the app_bar_article layout, whose root is an AppBarLayout, exposing the toolbar, its two
 * containers and seven image buttons as typed fields. The inflate overloads build the tree and
 * pass its root to bind. bind resolves ten children by id in a fixed order and throws, naming the
 * first absent one, if any is missing. Every field is final and set once in the private
 * constructor, so a binding mirrors the tree it was created from.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import it.taldalor.edicola.R;

public final class AppBarArticleBinding implements ViewBinding {
  /**
   * The layout's top view. getRoot returns it typed as AppBarLayout, so callers need no cast.
   */
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final RelativeLayout advContainer;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnBookmark;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final ImageButton btnTextSize;

  @NonNull
  public final ImageButton btnTextToSpeech;

  @NonNull
  public final LinearLayout buttonsContainer;

  /**
   * Declared as an ImageButton, so the view under img_logo must be an ImageButton or a subclass of
   * it.
   */
  @NonNull
  public final ImageButton imgLogo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout toolbarItemsContainer;

  private AppBarArticleBinding(@NonNull AppBarLayout rootView,
      @NonNull RelativeLayout advContainer, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnBookmark, @NonNull ImageButton btnShare,
      @NonNull ImageButton btnTextSize, @NonNull ImageButton btnTextToSpeech,
      @NonNull LinearLayout buttonsContainer, @NonNull ImageButton imgLogo,
      @NonNull Toolbar toolbar, @NonNull RelativeLayout toolbarItemsContainer) {
    this.rootView = rootView;
    this.advContainer = advContainer;
    this.btnBack = btnBack;
    this.btnBookmark = btnBookmark;
    this.btnShare = btnShare;
    this.btnTextSize = btnTextSize;
    this.btnTextToSpeech = btnTextToSpeech;
    this.buttonsContainer = buttonsContainer;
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
  public static AppBarArticleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is created detached and without a container's
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Attaching is done by the addView below, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.app_bar_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarArticleBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting the id last looked up.
    int id;
    // Ten lookups run in field order, and the first null breaks out with id still set to that
    // view's id. For example, with btn_share missing, btn_back and btn_bookmark are found, id
    // becomes R.id.btn_share, and the later six ids are never searched.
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

      id = R.id.btn_bookmark;
      ImageButton btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btn_text_size;
      ImageButton btnTextSize = ViewBindings.findChildViewById(rootView, id);
      if (btnTextSize == null) {
        break missingId;
      }

      id = R.id.btn_text_to_speech;
      ImageButton btnTextToSpeech = ViewBindings.findChildViewById(rootView, id);
      if (btnTextToSpeech == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageButton imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Each result is cast to its variable's type on assignment, so a view of another class under
      // toolbar raises ClassCastException rather than the missing-view error.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_items_container;
      RelativeLayout toolbarItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarItemsContainer == null) {
        break missingId;
      }

      // Reached only when all ten views exist. The root must be an AppBarLayout for this cast to
      // succeed.
      return new AppBarArticleBinding((AppBarLayout) rootView, advContainer, btnBack, btnBookmark,
          btnShare, btnTextSize, btnTextToSpeech, buttonsContainer, imgLogo, toolbar,
          toolbarItemsContainer);
    }
    // getResourceName gives the package:id/name form of the last id tried, for instance one ending
    // in :id/btn_share in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
