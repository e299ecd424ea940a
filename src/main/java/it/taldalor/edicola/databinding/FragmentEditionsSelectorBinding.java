/*
 * Binds the fragment_editions_selector layout, whose ConstraintLayout root must hold a
 * RecyclerView with ID grid_container and a TextView with ID no_items_label. The inflate overloads
 * create the tree and pass it to bind. bind looks up both views, then either builds the binding or
 * throws an exception that names the one it could not find.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentEditionsSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView gridContainer;

  @NonNull
  public final TextView noItemsLabel;

  private FragmentEditionsSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView gridContainer, @NonNull TextView noItemsLabel) {
    this.rootView = rootView;
    this.gridContainer = gridContainer;
    this.noItemsLabel = noItemsLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditionsSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent leaves the root without layout params from its XML layout_ attributes
    // until some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditionsSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root itself; addView below does the attaching,
    // and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editions_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditionsSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If grid_container is absent, the block exits at once and no_items_label is never looked up,
    // so the message names grid_container even when both views are missing.
    missingId: {
      id = R.id.grid_container;
      RecyclerView gridContainer = ViewBindings.findChildViewById(rootView, id);
      if (gridContainer == null) {
        break missingId;
      }

      id = R.id.no_items_label;
      TextView noItemsLabel = ViewBindings.findChildViewById(rootView, id);
      if (noItemsLabel == null) {
        break missingId;
      }

      return new FragmentEditionsSelectorBinding((ConstraintLayout) rootView, gridContainer,
          noItemsLabel);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
