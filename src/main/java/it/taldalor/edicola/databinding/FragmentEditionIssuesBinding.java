/*
 * Wraps the views of the fragment_edition_issues layout in typed final fields so callers can reach
 * them without repeated lookups. Either inflate overload builds the view tree and hands it to
 * bind. bind resolves eight required child IDs in turn and then either fills every field through
 * the private constructor or throws, naming the first ID it could not find. The root is kept
 * private and is exposed only through getRoot, typed as the ConstraintLayout that the layout must
 * have at its top.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import it.taldalor.edicola.R;

public final class FragmentEditionIssuesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView gridContainer;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final ViewPager issuesPager;

  @NonNull
  public final RecyclerView issuesSlider;

  @NonNull
  public final TextView noItemsFound;

  @NonNull
  public final TextView pagerEditionName;

  @NonNull
  public final LinearLayout rowBack;

  @NonNull
  public final TextView textBack;

  /**
   * Only bind calls this constructor, and only after it has checked every argument for null, so
   * each public field holds a real view for the object's whole life.
   */
  private FragmentEditionIssuesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView gridContainer, @NonNull ImageView imageBack,
      @NonNull ViewPager issuesPager, @NonNull RecyclerView issuesSlider,
      @NonNull TextView noItemsFound, @NonNull TextView pagerEditionName,
      @NonNull LinearLayout rowBack, @NonNull TextView textBack) {
    this.rootView = rootView;
    this.gridContainer = gridContainer;
    this.imageBack = imageBack;
    this.issuesPager = issuesPager;
    this.issuesSlider = issuesSlider;
    this.noItemsFound = noItemsFound;
    this.pagerEditionName = pagerEditionName;
    this.rowBack = rowBack;
    this.textBack = textBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditionIssuesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater does not apply the root element's layout_ attributes, so
    // the returned root has no layout params until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditionIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when the caller asked to attach, so the returned
    // view is the layout root rather than the parent, while parent still supplies the root's
    // layout params. Attaching is then done by hand below, so parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edition_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditionIssuesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always records the lookup in progress, so when any check breaks out of this labelled
    // block it still holds the ID that was missing, and the code after the block can name it.
    missingId: {
      id = R.id.grid_container;
      RecyclerView gridContainer = ViewBindings.findChildViewById(rootView, id);
      if (gridContainer == null) {
        break missingId;
      }

      // Lookups run in a fixed order and stop at the first failure. If grid_container is found but
      // image_back is not, id equals R.id.image_back when the break happens, the exception names
      // image_back, and the later six IDs are never checked.
      id = R.id.image_back;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.issues_pager;
      ViewPager issuesPager = ViewBindings.findChildViewById(rootView, id);
      if (issuesPager == null) {
        break missingId;
      }

      id = R.id.issues_slider;
      RecyclerView issuesSlider = ViewBindings.findChildViewById(rootView, id);
      if (issuesSlider == null) {
        break missingId;
      }

      id = R.id.no_items_found;
      TextView noItemsFound = ViewBindings.findChildViewById(rootView, id);
      if (noItemsFound == null) {
        break missingId;
      }

      id = R.id.pager_edition_name;
      TextView pagerEditionName = ViewBindings.findChildViewById(rootView, id);
      if (pagerEditionName == null) {
        break missingId;
      }

      id = R.id.row_back;
      LinearLayout rowBack = ViewBindings.findChildViewById(rootView, id);
      if (rowBack == null) {
        break missingId;
      }

      id = R.id.text_back;
      TextView textBack = ViewBindings.findChildViewById(rootView, id);
      if (textBack == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type fails
      // here with ClassCastException instead of the missing-view error.
      return new FragmentEditionIssuesBinding((ConstraintLayout) rootView, gridContainer, imageBack,
          issuesPager, issuesSlider, noItemsFound, pagerEditionName, rowBack, textBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
