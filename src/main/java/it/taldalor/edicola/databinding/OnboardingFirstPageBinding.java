/*
 * View binding for the onboarding_first_page layout. Both inflate overloads inflate the layout and
 * then pass its root to bind(). bind() looks up the main button and then the secondary button by
 * id, and throws for the first one it cannot find. The root view must be a LinearLayout.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class OnboardingFirstPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button onboardingMainButton;

  @NonNull
  public final Button onboardingSecondaryButton;

  private OnboardingFirstPageBinding(@NonNull LinearLayout rootView,
      @NonNull Button onboardingMainButton, @NonNull Button onboardingSecondaryButton) {
    this.rootView = rootView;
    this.onboardingMainButton = onboardingMainButton;
    this.onboardingSecondaryButton = onboardingSecondaryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingFirstPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingFirstPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so passing
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.onboarding_first_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingFirstPageBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after the break it holds the id of the first button
    // that was not found, main before secondary.
    missingId: {
      id = R.id.onboarding_main_button;
      Button onboardingMainButton = ViewBindings.findChildViewById(rootView, id);
      if (onboardingMainButton == null) {
        break missingId;
      }

      id = R.id.onboarding_secondary_button;
      Button onboardingSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (onboardingSecondaryButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new OnboardingFirstPageBinding((LinearLayout) rootView, onboardingMainButton,
          onboardingSecondaryButton);
    }
    // The thrown message carries the full resource name of the missing id, in the package:id/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
