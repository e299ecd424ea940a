/*
 * Binding for the bottom_bar layout, whose content is inflated straight into a parent given by the
 * caller. The binding's root is therefore that parent, and the binding holds no child view
 * references. inflate requires a non-null parent, and bind just wraps the view it receives.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import it.taldalor.edicola.R;

public final class BottomBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private BottomBarBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at run time, so this check turns a null parent into
    // an immediate, named failure.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, which is why bind receives parent
    // and not a separate inflated root.
    inflater.inflate(R.layout.bottom_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static BottomBarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BottomBarBinding(rootView);
  }
}
