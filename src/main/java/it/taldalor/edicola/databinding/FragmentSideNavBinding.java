/*
 * Binds the fragment_side_nav layout: a NestedScrollView root holding a RecyclerView of options
 * plus header and footer containers. inflate creates the tree, and bind checks that all three
 * children exist before building the immutable binding, throwing with the missing id otherwise.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentSideNavBinding implements ViewBinding {
  /**
   * Typed as the androidx NestedScrollView; bind casts the given root to it after finding the
   * children.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView rvSideNavOptions;

  @NonNull
  public final LinearLayout sideNavFooterContainer;

  @NonNull
  public final LinearLayout sideNavHeaderContainer;

  private FragmentSideNavBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView rvSideNavOptions, @NonNull LinearLayout sideNavFooterContainer,
      @NonNull LinearLayout sideNavHeaderContainer) {
    this.rootView = rootView;
    this.rvSideNavOptions = rvSideNavOptions;
    this.sideNavFooterContainer = sideNavFooterContainer;
    this.sideNavHeaderContainer = sideNavHeaderContainer;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSideNavBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching; the caller adds the root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSideNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToParent as true requires a non-null parent. The addView happens before bind,
    // so a failing bind still leaves the root attached.
    View root = inflater.inflate(R.layout.fragment_side_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSideNavBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The order is rv_side_nav_options, then the footer, then the header; if both containers are
    // missing, the footer id is reported.
    missingId: {
      id = R.id.rv_side_nav_options;
      RecyclerView rvSideNavOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvSideNavOptions == null) {
        break missingId;
      }

      id = R.id.side_nav_footer_container;
      LinearLayout sideNavFooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (sideNavFooterContainer == null) {
        break missingId;
      }

      id = R.id.side_nav_header_container;
      LinearLayout sideNavHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (sideNavHeaderContainer == null) {
        break missingId;
      }

      return new FragmentSideNavBinding((NestedScrollView) rootView, rvSideNavOptions,
          sideNavFooterContainer, sideNavHeaderContainer);
    }
    // getResourceName expands the int id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
