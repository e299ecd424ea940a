/*
 * Binds the fragment_epaper_splashpage layout, exposing a LinearLayout adv_container, an ImageView
 * epaper_splash_logo and a ProgressBar splash_progress_bar under a ConstraintLayout root. Callers
 * either inflate through one of the two inflate methods or pass an existing tree to bind. Either
 * way, all three views must be present, or bind throws before any binding object exists.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentEpaperSplashpageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout advContainer;

  @NonNull
  public final ImageView epaperSplashLogo;

  @NonNull
  public final ProgressBar splashProgressBar;

  private FragmentEpaperSplashpageBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout advContainer, @NonNull ImageView epaperSplashLogo,
      @NonNull ProgressBar splashProgressBar) {
    this.rootView = rootView;
    this.advContainer = advContainer;
    this.epaperSplashLogo = epaperSplashLogo;
    this.splashProgressBar = splashProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpaperSplashpageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpaperSplashpageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the root comes back for binding; parent only lends
    // layout params unless attachToParent asks for the addView below.
    View root = inflater.inflate(R.layout.fragment_epaper_splashpage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpaperSplashpageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id set to that view's ID. With adv_container found and
    // epaper_splash_logo missing, the message names epaper_splash_logo and splash_progress_bar is
    // not looked up.
    missingId: {
      id = R.id.adv_container;
      LinearLayout advContainer = ViewBindings.findChildViewById(rootView, id);
      if (advContainer == null) {
        break missingId;
      }

      id = R.id.epaper_splash_logo;
      ImageView epaperSplashLogo = ViewBindings.findChildViewById(rootView, id);
      if (epaperSplashLogo == null) {
        break missingId;
      }

      id = R.id.splash_progress_bar;
      ProgressBar splashProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (splashProgressBar == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a ConstraintLayout, or a ClassCastException
      // is thrown here.
      return new FragmentEpaperSplashpageBinding((ConstraintLayout) rootView, advContainer,
          epaperSplashLogo, splashProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
