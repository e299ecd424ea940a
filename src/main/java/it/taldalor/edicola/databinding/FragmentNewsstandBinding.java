/*
 * Binds the fragment_newsstand layout. inflate builds the view tree, and bind checks that each of
 * the nine required children exists before wrapping them, together with the ConstraintLayout root,
 * in an immutable object. A missing child stops binding with an exception naming its id, so no
 * caller ever sees a partly filled binding.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import it.taldalor.edicola.R;

public final class FragmentNewsstandBinding implements ViewBinding {
  /**
   * Exposed by getRoot; bind requires the view it receives to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout advContainer;

  @NonNull
  public final ImageView imageReload;

  @NonNull
  public final LinearLayoutCompat mainContainer;

  @NonNull
  public final ViewPager newsstandPager;

  @NonNull
  public final RecyclerView newsstandSlider;

  @NonNull
  public final TextView newsstandTitle;

  @NonNull
  public final LinearLayout rowReload;

  @NonNull
  public final TextView textReload;

  /**
   * A ConstraintLayout Barrier is itself a view, so it is looked up and required like the other
   * children.
   */
  @NonNull
  public final Barrier topBarrier;

  private FragmentNewsstandBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout advContainer, @NonNull ImageView imageReload,
      @NonNull LinearLayoutCompat mainContainer, @NonNull ViewPager newsstandPager,
      @NonNull RecyclerView newsstandSlider, @NonNull TextView newsstandTitle,
      @NonNull LinearLayout rowReload, @NonNull TextView textReload, @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.advContainer = advContainer;
    this.imageReload = imageReload;
    this.mainContainer = mainContainer;
    this.newsstandPager = newsstandPager;
    this.newsstandSlider = newsstandSlider;
    this.newsstandTitle = newsstandTitle;
    this.rowReload = rowReload;
    this.textReload = textReload;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsstandBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters on the root element are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsstandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; passing attachToParent as true needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.fragment_newsstand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsstandBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checks follow alphabetical id order from adv_container to top_barrier, so the first missing
    // name in that order is the one reported.
    missingId: {
      id = R.id.adv_container;
      LinearLayout advContainer = ViewBindings.findChildViewById(rootView, id);
      if (advContainer == null) {
        break missingId;
      }

      id = R.id.image_reload;
      ImageView imageReload = ViewBindings.findChildViewById(rootView, id);
      if (imageReload == null) {
        break missingId;
      }

      id = R.id.main_container;
      LinearLayoutCompat mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.newsstand_pager;
      ViewPager newsstandPager = ViewBindings.findChildViewById(rootView, id);
      if (newsstandPager == null) {
        break missingId;
      }

      id = R.id.newsstand_slider;
      RecyclerView newsstandSlider = ViewBindings.findChildViewById(rootView, id);
      if (newsstandSlider == null) {
        break missingId;
      }

      id = R.id.newsstand_title;
      TextView newsstandTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsstandTitle == null) {
        break missingId;
      }

      id = R.id.row_reload;
      LinearLayout rowReload = ViewBindings.findChildViewById(rootView, id);
      if (rowReload == null) {
        break missingId;
      }

      id = R.id.text_reload;
      TextView textReload = ViewBindings.findChildViewById(rootView, id);
      if (textReload == null) {
        break missingId;
      }

      id = R.id.top_barrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      // The cast happens only after all nine lookups succeed; a root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new FragmentNewsstandBinding((ConstraintLayout) rootView, advContainer, imageReload,
          mainContainer, newsstandPager, newsstandSlider, newsstandTitle, rowReload, textReload,
          topBarrier);
    }
    // id holds the value set just before the failed lookup. For example, it is R.id.row_reload if
    // every view up to newsstand_title was found, and getResourceName expands it to its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
