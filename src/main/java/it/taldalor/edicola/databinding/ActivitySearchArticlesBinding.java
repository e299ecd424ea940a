/*
 * Wraps the views of the activity_search_articles layout in one object, so callers reach each
 * widget through a typed field instead of repeated lookups. Either inflate overload builds the
 * view tree and passes its root to bind. bind finds every required child by id, checks that each
 * one is present, and builds the binding through the private constructor. The fields are final and
 * set once, so a binding stays tied to the one tree it was made from.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class ActivitySearchArticlesBinding implements ViewBinding {
  /**
   * Top-level view of the layout. bind casts it to CoordinatorLayout, so the layout's root must be
   * of that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding built from the view found under app_bar_search, so the app bar's own children
   * are reached through it rather than as fields here.
   */
  @NonNull
  public final AppBarSearchBinding appBarSearch;

  @NonNull
  public final ImageView cancelSearchButton;

  @NonNull
  public final TextView noItemsLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView searchErrorMessage;

  @NonNull
  public final RecyclerView searchRecycler;

  @NonNull
  public final EditText searchText;

  private ActivitySearchArticlesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarSearchBinding appBarSearch, @NonNull ImageView cancelSearchButton,
      @NonNull TextView noItemsLabel, @NonNull ProgressBar progressBar,
      @NonNull TextView searchErrorMessage, @NonNull RecyclerView searchRecycler,
      @NonNull EditText searchText) {
    this.rootView = rootView;
    this.appBarSearch = appBarSearch;
    this.cancelSearchButton = cancelSearchButton;
    this.noItemsLabel = noItemsLabel;
    this.progressBar = progressBar;
    this.searchErrorMessage = searchErrorMessage;
    this.searchRecycler = searchRecycler;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is not attached anywhere and gets no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchArticlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. The parent only supplies layout params, and attaching
    // is done by the addView below, so attachToParent may be true only with a non-null parent.
    View root = inflater.inflate(R.layout.activity_search_articles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchArticlesBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting the id last looked up.
    int id;
    // Lookups run in field order and stop at the first absent view. For example, if
    // search_recycler is missing, id holds R.id.search_recycler when the break fires, and
    // search_text is never looked up.
    missingId: {
      id = R.id.app_bar_search;
      View appBarSearch = ViewBindings.findChildViewById(rootView, id);
      if (appBarSearch == null) {
        break missingId;
      }
      // The found view is handed to AppBarSearchBinding.bind and wrapped in its own binding, which
      // is what the appBarSearch field stores.
      AppBarSearchBinding binding_appBarSearch = AppBarSearchBinding.bind(appBarSearch);

      id = R.id.cancel_search_button;
      ImageView cancelSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearchButton == null) {
        break missingId;
      }

      id = R.id.no_items_label;
      TextView noItemsLabel = ViewBindings.findChildViewById(rootView, id);
      if (noItemsLabel == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_error_message;
      TextView searchErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (searchErrorMessage == null) {
        break missingId;
      }

      id = R.id.search_recycler;
      RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // Reached only when all seven views exist. The cast needs a CoordinatorLayout root; any
      // other root type raises ClassCastException here instead of the missing-view error.
      return new ActivitySearchArticlesBinding((CoordinatorLayout) rootView, binding_appBarSearch,
          cancelSearchButton, noItemsLabel, progressBar, searchErrorMessage, searchRecycler,
          searchText);
    }
    // getResourceName turns the numeric id into its package:id/name form, so a missing
    // search_recycler yields a message ending in :id/search_recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
