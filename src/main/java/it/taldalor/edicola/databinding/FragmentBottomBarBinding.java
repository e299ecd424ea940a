/*
 * Binding for fragment_bottom_bar, whose root view is itself a BottomBarView. The root and the
 * bottomBar field therefore refer to one object. inflate builds and optionally attaches the tree,
 * and bind checks for null and casts, without looking up any child ids.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import it.taldalor.edicola.R;
import it.taldalor.edicola.ui.views.BottomBarView;

public final class FragmentBottomBarBinding implements ViewBinding {
  @NonNull
  private final BottomBarView rootView;

  @NonNull
  public final BottomBarView bottomBar;

  private FragmentBottomBarBinding(@NonNull BottomBarView rootView,
      @NonNull BottomBarView bottomBar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public BottomBarView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomBarBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would produce a holder with
    // two null fields instead of failing here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A cast replaces the id lookup, so a layout whose root is not a BottomBarView throws
    // ClassCastException rather than the missing-id NullPointerException.
    BottomBarView bottomBarView = (BottomBarView) rootView;

    return new FragmentBottomBarBinding((BottomBarView) rootView, bottomBarView);
  }
}
