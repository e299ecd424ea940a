/*
 * Holds typed references to the two required children of the activity_secondary_page layout: a
 * nested binding for its app bar and the FragmentContainerView below it. The inflate overloads
 * build the tree and hand its root to bind. bind checks both ids in order and either returns the
 * binding or throws, naming the first view it could not find.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class ActivitySecondaryPageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding made by AppBarSecondaryPageBinding.bind from the view under
   * app_bar_secondary_page, giving access to the app bar's own children.
   */
  @NonNull
  public final AppBarSecondaryPageBinding appBarSecondaryPage;

  @NonNull
  public final FragmentContainerView secondaryPageContentFragment;

  private ActivitySecondaryPageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarSecondaryPageBinding appBarSecondaryPage,
      @NonNull FragmentContainerView secondaryPageContentFragment) {
    this.rootView = rootView;
    this.appBarSecondaryPage = appBarSecondaryPage;
    this.secondaryPageContentFragment = secondaryPageContentFragment;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecondaryPageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached and without a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondaryPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_secondary_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondaryPageBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting the id last looked up.
    int id;
    // Only two lookups. If app_bar_secondary_page is absent, the fragment container is never
    // searched and id still holds the app bar's id for the message.
    missingId: {
      id = R.id.app_bar_secondary_page;
      View appBarSecondaryPage = ViewBindings.findChildViewById(rootView, id);
      if (appBarSecondaryPage == null) {
        break missingId;
      }
      AppBarSecondaryPageBinding binding_appBarSecondaryPage = AppBarSecondaryPageBinding.bind(appBarSecondaryPage);

      id = R.id.secondary_page_content_fragment;
      FragmentContainerView secondaryPageContentFragment = ViewBindings.findChildViewById(rootView, id);
      if (secondaryPageContentFragment == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout for this cast to succeed.
      return new ActivitySecondaryPageBinding((CoordinatorLayout) rootView, binding_appBarSecondaryPage,
          secondaryPageContentFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
