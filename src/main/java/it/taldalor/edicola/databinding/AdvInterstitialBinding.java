/*
 * Binds the adv_interstitial layout, a RelativeLayout root holding the adv view and three image
 * views, into one object of typed fields. bind looks up each child by id in order and stops at the
 * first absent one with an exception naming it. Unlike the other fields, advContainer is not
 * looked up: it is the root itself, so advContainer and getRoot() return the same object.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class AdvInterstitialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adv;

  /**
   * Same object as rootView, not a separate child. Changing its layout params or children changes
   * the root.
   */
  @NonNull
  public final RelativeLayout advContainer;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnNextPageInterstitial;

  @NonNull
  public final ImageView btnPrevPageInterstitial;

  private AdvInterstitialBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout adv,
      @NonNull RelativeLayout advContainer, @NonNull ImageView btnClose,
      @NonNull ImageView btnNextPageInterstitial, @NonNull ImageView btnPrevPageInterstitial) {
    this.rootView = rootView;
    this.adv = adv;
    this.advContainer = advContainer;
    this.btnClose = btnClose;
    this.btnNextPageInterstitial = btnNextPageInterstitial;
    this.btnPrevPageInterstitial = btnPrevPageInterstitial;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvInterstitialBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvInterstitialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through the addView below, so a non-null parent is required when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.adv_interstitial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvInterstitialBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the error below, reporting the id last looked up.
    int id;
    missingId: {
      id = R.id.adv;
      RelativeLayout adv = ViewBindings.findChildViewById(rootView, id);
      if (adv == null) {
        break missingId;
      }

      // The root is cast here, before the remaining lookups, and id is not updated for it. A root
      // that is not a RelativeLayout raises ClassCastException rather than the missing-view error.
      RelativeLayout advContainer = (RelativeLayout) rootView;

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_next_page_interstitial;
      ImageView btnNextPageInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (btnNextPageInterstitial == null) {
        break missingId;
      }

      id = R.id.btn_prev_page_interstitial;
      ImageView btnPrevPageInterstitial = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevPageInterstitial == null) {
        break missingId;
      }

      return new AdvInterstitialBinding((RelativeLayout) rootView, adv, advContainer, btnClose,
          btnNextPageInterstitial, btnPrevPageInterstitial);
    }
    // id holds the last id tried. For example, a missing btn_prev_page_interstitial is reported
    // only after adv, btn_close and btn_next_page_interstitial were all found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
