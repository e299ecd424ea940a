/*
 * Binds the activity_onboarding layout to an ImageView at close_icon, a nested binding for
 * onboarding_first_page and a ViewPager2 at tutorial_pager. inflate() creates the tree and hands
 * its root to bind(). bind() looks the three ids up in that order and throws a
 * NullPointerException naming the first one that is missing.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import it.taldalor.edicola.R;

public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  /**
   * This field holds a nested binding rather than a view: bind() wraps the view found at
   * onboarding_first_page in OnboardingFirstPageBinding.
   */
  @NonNull
  public final OnboardingFirstPageBinding onboardingFirstPage;

  @NonNull
  public final ViewPager2 tutorialPager;

  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeIcon, @NonNull OnboardingFirstPageBinding onboardingFirstPage,
      @NonNull ViewPager2 tutorialPager) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.onboardingFirstPage = onboardingFirstPage;
    this.tutorialPager = tutorialPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When the parent is non-null, it only supplies layout parameters. Attaching is done
    // explicitly below, so bind() is always given the inflated layout root.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the error.
    int id;
    // id is set inside each lookup call, so the throw below reports the last id tried. For
    // example, with close_icon and onboarding_first_page present but tutorial_pager absent, the
    // message names tutorial_pager.
    missingId: {
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id = R.id.close_icon);
      if (closeIcon == null) {
        break missingId;
      }

      View onboardingFirstPage = ViewBindings.findChildViewById(rootView, id = R.id.onboarding_first_page);
      if (onboardingFirstPage == null) {
        break missingId;
      }
      OnboardingFirstPageBinding binding_onboardingFirstPage = OnboardingFirstPageBinding.bind(onboardingFirstPage);

      ViewPager2 tutorialPager = ViewBindings.findChildViewById(rootView, id = R.id.tutorial_pager);
      if (tutorialPager == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Any other root type throws ClassCastException
      // here.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, closeIcon,
          binding_onboardingFirstPage, tutorialPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
