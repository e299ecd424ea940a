/*
 * Binds the content_main layout: a FragmentContainerView with id bottom_bar_fragment, a
 * ViewPager2, a ProgressBar and a RelativeLayout, all under a ConstraintLayout root. inflate
 * creates the tree and hands it to bind. bind finds the four views in the order of the fields and
 * returns a holder of final references. If one is missing, it throws a NullPointerException with
 * the resource name of the first one missing. The root must be a ConstraintLayout for the final
 * cast to succeed.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import it.taldalor.edicola.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView bottomBarFragment;

  @NonNull
  public final ViewPager2 contentPager;

  @NonNull
  public final ProgressBar loaderProgressbar;

  @NonNull
  public final RelativeLayout progressBarContainer;

  private ContentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView bottomBarFragment, @NonNull ViewPager2 contentPager,
      @NonNull ProgressBar loaderProgressbar, @NonNull RelativeLayout progressBarContainer) {
    this.rootView = rootView;
    this.bottomBarFragment = bottomBarFragment;
    this.contentPager = contentPager;
    this.loaderProgressbar = loaderProgressbar;
    this.progressBarContainer = progressBarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent and left unattached, so its XML layout attributes are
    // not applied until a caller adds it with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives correct layout params, and addView below
    // attaches only on request. A true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order, and the first failure wins. If both content_pager and
    // progress_bar_container were missing, the exception would name content_pager.
    missingId: {
      id = R.id.bottom_bar_fragment;
      FragmentContainerView bottomBarFragment = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarFragment == null) {
        break missingId;
      }

      id = R.id.content_pager;
      ViewPager2 contentPager = ViewBindings.findChildViewById(rootView, id);
      if (contentPager == null) {
        break missingId;
      }

      id = R.id.loader_progressbar;
      ProgressBar loaderProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (loaderProgressbar == null) {
        break missingId;
      }

      id = R.id.progress_bar_container;
      RelativeLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      return new ContentMainBinding((ConstraintLayout) rootView, bottomBarFragment, contentPager,
          loaderProgressbar, progressBarContainer);
    }
    // getResourceName yields the full resource name, so the message identifies the view that the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
