/*
 * Binds the app_bar_issue_reader layout, an AppBarLayout root with a toolbar, two containers and
 * seven image buttons, into one object of typed fields. inflate creates the tree and always routes
 * its root through bind. bind checks ten ids one after another and builds the binding only when
 * every view is present. A single absent view ends the lookups and raises a NullPointerException
 * carrying that view's resource name.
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

public final class AppBarIssueReaderBinding implements ViewBinding {
  /**
   * Top-level view, handed back by getRoot as an AppBarLayout.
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
  public final ImageButton btnSearch;

  @NonNull
  public final ImageButton btnSummary;

  @NonNull
  public final ImageButton btnThumb;

  /**
   * A LinearLayout looked up under buttons_container. A view of another class under that id fails
   * the assignment cast in bind.
   */
  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final ImageButton imgLogo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout toolbarItemsContainer;

  private AppBarIssueReaderBinding(@NonNull AppBarLayout rootView,
      @NonNull RelativeLayout advContainer, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnBookmark, @NonNull ImageButton btnSearch,
      @NonNull ImageButton btnSummary, @NonNull ImageButton btnThumb,
      @NonNull LinearLayout buttonsContainer, @NonNull ImageButton imgLogo,
      @NonNull Toolbar toolbar, @NonNull RelativeLayout toolbarItemsContainer) {
    this.rootView = rootView;
    this.advContainer = advContainer;
    this.btnBack = btnBack;
    this.btnBookmark = btnBookmark;
    this.btnSearch = btnSearch;
    this.btnSummary = btnSummary;
    this.btnThumb = btnThumb;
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
  public static AppBarIssueReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the new root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarIssueReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches. The addView below does, which makes a non-null parent a
    // precondition of attachToParent being true.
    View root = inflater.inflate(R.layout.app_bar_issue_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarIssueReaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting the id last looked up.
    int id;
    // The order of the ids below fixes which view is reported when several are missing. With both
    // btn_search and btn_thumb absent, the break fires at btn_search, because btn_thumb is looked
    // up later.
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

      id = R.id.btn_search;
      ImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_summary;
      ImageButton btnSummary = ViewBindings.findChildViewById(rootView, id);
      if (btnSummary == null) {
        break missingId;
      }

      id = R.id.btn_thumb;
      ImageButton btnThumb = ViewBindings.findChildViewById(rootView, id);
      if (btnThumb == null) {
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
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_items_container;
      RelativeLayout toolbarItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarItemsContainer == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The cast requires the layout root to be an
      // AppBarLayout.
      return new AppBarIssueReaderBinding((AppBarLayout) rootView, advContainer, btnBack,
          btnBookmark, btnSearch, btnSummary, btnThumb, buttonsContainer, imgLogo, toolbar,
          toolbarItemsContainer);
    }
    // id still holds the id whose lookup failed, so the message names exactly that view in
    // package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
