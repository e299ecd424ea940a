/*
 * Gives typed access to the fragment_downloaded_issues layout: a RecyclerView, a LinearLayout,
 * three TextViews and two ImageViews inside a ConstraintLayout root. inflate builds the tree and
 * passes it to bind. bind looks up the seven children in the order of the fields, and the first
 * one not found produces a NullPointerException carrying its resource name. When all seven are
 * present, the holder is returned with final references, and the fields are used directly without
 * further null checks.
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

import it.taldalor.edicola.R;

public final class FragmentDownloadedIssuesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  /**
   * deleteButton and selectAllButton are declared as TextView, not Button, so callers get only the
   * TextView and View APIs, such as setOnClickListener and setText, without a cast.
   */
  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final RecyclerView gridContainer;

  @NonNull
  public final TextView noItemsLabel;

  @NonNull
  public final TextView selectAllButton;

  @NonNull
  public final ImageView selectAllIcon;

  private FragmentDownloadedIssuesBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull TextView deleteButton,
      @NonNull ImageView deleteIcon, @NonNull RecyclerView gridContainer,
      @NonNull TextView noItemsLabel, @NonNull TextView selectAllButton,
      @NonNull ImageView selectAllIcon) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.deleteButton = deleteButton;
    this.deleteIcon = deleteIcon;
    this.gridContainer = gridContainer;
    this.noItemsLabel = noItemsLabel;
    this.selectAllButton = selectAllButton;
    this.selectAllIcon = selectAllIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadedIssuesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not converted into layout params, and the
    // view is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadedIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent while passing false keeps attaching under this method's control. addView
    // runs only when asked, and it fails if parent is null.
    View root = inflater.inflate(R.layout.fragment_downloaded_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadedIssuesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from buttons_container to select_all_icon. For example, if only grid_container
    // and select_all_icon were missing, the message would name grid_container, and the views found
    // before it would be discarded.
    missingId: {
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.delete_button;
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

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

      id = R.id.select_all_button;
      TextView selectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) {
        break missingId;
      }

      id = R.id.select_all_icon;
      ImageView selectAllIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectAllIcon == null) {
        break missingId;
      }

      // The root has to be a ConstraintLayout; another root type throws ClassCastException here
      // after all seven lookups have succeeded.
      return new FragmentDownloadedIssuesBinding((ConstraintLayout) rootView, buttonsContainer,
          deleteButton, deleteIcon, gridContainer, noItemsLabel, selectAllButton, selectAllIcon);
    }
    // getResourceName converts the failing id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
