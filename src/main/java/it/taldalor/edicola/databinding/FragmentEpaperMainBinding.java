/*
 * Binds the fragment_epaper_main layout. Its ConstraintLayout root holds two FragmentContainerView
 * slots, inner_content_fragment and overlay_fragment, plus an EPaperSliderMenuView with ID
 * slider_menu. bind resolves the three in that order and throws at the first one that is absent.
 * Otherwise it stores them in final fields, so code holding the binding reaches both containers
 * and the menu without further lookups.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;
import it.taldalor.edicola.ui.views.EPaperSliderMenuView;

public final class FragmentEpaperMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView innerContentFragment;

  @NonNull
  public final FragmentContainerView overlayFragment;

  @NonNull
  public final EPaperSliderMenuView sliderMenu;

  private FragmentEpaperMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView innerContentFragment,
      @NonNull FragmentContainerView overlayFragment, @NonNull EPaperSliderMenuView sliderMenu) {
    this.rootView = rootView;
    this.innerContentFragment = innerContentFragment;
    this.overlayFragment = overlayFragment;
    this.sliderMenu = sliderMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpaperMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpaperMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the layout root itself. When attaching is requested,
    // addView below does it, and a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.fragment_epaper_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpaperMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.inner_content_fragment;
      FragmentContainerView innerContentFragment = ViewBindings.findChildViewById(rootView, id);
      if (innerContentFragment == null) {
        break missingId;
      }

      id = R.id.overlay_fragment;
      FragmentContainerView overlayFragment = ViewBindings.findChildViewById(rootView, id);
      if (overlayFragment == null) {
        break missingId;
      }

      id = R.id.slider_menu;
      // findChildViewById returns a generic type that is cast at this assignment, so if
      // slider_menu names a view of another class the failure is a ClassCastException here, not
      // the missing-view exception.
      EPaperSliderMenuView sliderMenu = ViewBindings.findChildViewById(rootView, id);
      if (sliderMenu == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout requires the layout's top element to be one; a
      // different root type throws ClassCastException at this point.
      return new FragmentEpaperMainBinding((ConstraintLayout) rootView, innerContentFragment,
          overlayFragment, sliderMenu);
    }
    // Reached only by a break, with id still holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
