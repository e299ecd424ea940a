/*
 * Binds the fragment_info layout, whose root is a ScrollView holding two TextViews, copy_all and
 * info_page_title, an ImageView info_page_title_separator and a RecyclerView info_rows. bind
 * checks the four in that order and stops at the first one not found, throwing with its resource
 * name. Otherwise it builds the binding, with getRoot typed as ScrollView.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView copyAll;

  @NonNull
  public final TextView infoPageTitle;

  @NonNull
  public final ImageView infoPageTitleSeparator;

  @NonNull
  public final RecyclerView infoRows;

  /**
   * Private so that only bind can create instances, after every view has been found.
   */
  private FragmentInfoBinding(@NonNull ScrollView rootView, @NonNull TextView copyAll,
      @NonNull TextView infoPageTitle, @NonNull ImageView infoPageTitleSeparator,
      @NonNull RecyclerView infoRows) {
    this.rootView = rootView;
    this.copyAll = copyAll;
    this.infoPageTitle = infoPageTitle;
    this.infoPageTitleSeparator = infoPageTitleSeparator;
    this.infoRows = infoRows;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's XML layout_ attributes give it no layout params until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the ScrollView root; attaching happens by addView below,
    // which fails if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the current lookup. If copy_all and info_page_title resolve but
    // info_page_title_separator does not, the break leaves id at that ID and info_rows is never
    // looked up.
    missingId: {
      id = R.id.copy_all;
      TextView copyAll = ViewBindings.findChildViewById(rootView, id);
      if (copyAll == null) {
        break missingId;
      }

      id = R.id.info_page_title;
      TextView infoPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoPageTitle == null) {
        break missingId;
      }

      id = R.id.info_page_title_separator;
      ImageView infoPageTitleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (infoPageTitleSeparator == null) {
        break missingId;
      }

      id = R.id.info_rows;
      RecyclerView infoRows = ViewBindings.findChildViewById(rootView, id);
      if (infoRows == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other root type throws ClassCastException here.
      return new FragmentInfoBinding((ScrollView) rootView, copyAll, infoPageTitle,
          infoPageTitleSeparator, infoRows);
    }
    // Reached only through a break; the message carries the full resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
