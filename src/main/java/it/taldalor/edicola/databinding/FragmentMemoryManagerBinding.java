/*
 * Wraps the inflated fragment_memory_manager layout in an object that holds its ScrollView root
 * and its twenty-four required child views as typed final fields. Either inflate overload builds
 * the view tree and hands it to bind. bind looks up each child by id and constructs the binding
 * only once every lookup has succeeded; otherwise it throws an exception naming the first missing
 * id. Callers may also call bind directly on a tree inflated elsewhere. The fields never change
 * after construction, so a binding stays tied to the one tree it was built from.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

/**
 * The constructor is private and the class is final, so instances come only from bind, whether
 * called directly or through inflate.
 */
public final class FragmentMemoryManagerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the view it is given to this type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is final and assigned once in the constructor, and bind guarantees that
   * none of them is null.
   */
  @NonNull
  public final TextView deleteAllButton;

  @NonNull
  public final TextView deleteAllInfo;

  @NonNull
  public final TextView deleteAllTitle;

  @NonNull
  public final ImageView memoryManagerDeleteAllSeparator;

  @NonNull
  public final ImageView memoryManagerOpenDownloadedIssuesSeparator;

  @NonNull
  public final ImageView memoryManagerRowsSeparator;

  @NonNull
  public final TextView memoryManagerSize;

  @NonNull
  public final TextView memoryManagerText;

  @NonNull
  public final ImageView memoryManagerTextSeparator;

  @NonNull
  public final TextView memoryManagerTitle;

  @NonNull
  public final ImageView memoryManagerTitleSeparator;

  @NonNull
  public final TextView openDownloadedIssues;

  @NonNull
  public final TextView openDownloadedIssuesButton;

  @NonNull
  public final LinearLayout rowAutoDeleteEnabled;

  @NonNull
  public final TextView rowAutoDeleteEnabledTitle;

  @NonNull
  public final RelativeLayout rowDeleteAll;

  @NonNull
  public final Spinner rowNewspaperSpinner;

  @NonNull
  public final TextView rowNewspaperTitle;

  @NonNull
  public final LinearLayout rowNewspapers;

  @NonNull
  public final RelativeLayout rowOpenDownloadedIssues;

  @NonNull
  public final LinearLayout rowSupplements;

  @NonNull
  public final Spinner rowSupplementsSpinner;

  @NonNull
  public final TextView rowSupplementsTitle;

  @NonNull
  public final SwitchCompat switchAutoDeleteEnabled;

  /**
   * Only stores its arguments; the non-null guarantee comes from bind, which calls this only after
   * every lookup has returned a view.
   */
  private FragmentMemoryManagerBinding(@NonNull ScrollView rootView,
      @NonNull TextView deleteAllButton, @NonNull TextView deleteAllInfo,
      @NonNull TextView deleteAllTitle, @NonNull ImageView memoryManagerDeleteAllSeparator,
      @NonNull ImageView memoryManagerOpenDownloadedIssuesSeparator,
      @NonNull ImageView memoryManagerRowsSeparator, @NonNull TextView memoryManagerSize,
      @NonNull TextView memoryManagerText, @NonNull ImageView memoryManagerTextSeparator,
      @NonNull TextView memoryManagerTitle, @NonNull ImageView memoryManagerTitleSeparator,
      @NonNull TextView openDownloadedIssues, @NonNull TextView openDownloadedIssuesButton,
      @NonNull LinearLayout rowAutoDeleteEnabled, @NonNull TextView rowAutoDeleteEnabledTitle,
      @NonNull RelativeLayout rowDeleteAll, @NonNull Spinner rowNewspaperSpinner,
      @NonNull TextView rowNewspaperTitle, @NonNull LinearLayout rowNewspapers,
      @NonNull RelativeLayout rowOpenDownloadedIssues, @NonNull LinearLayout rowSupplements,
      @NonNull Spinner rowSupplementsSpinner, @NonNull TextView rowSupplementsTitle,
      @NonNull SwitchCompat switchAutoDeleteEnabled) {
    this.rootView = rootView;
    this.deleteAllButton = deleteAllButton;
    this.deleteAllInfo = deleteAllInfo;
    this.deleteAllTitle = deleteAllTitle;
    this.memoryManagerDeleteAllSeparator = memoryManagerDeleteAllSeparator;
    this.memoryManagerOpenDownloadedIssuesSeparator = memoryManagerOpenDownloadedIssuesSeparator;
    this.memoryManagerRowsSeparator = memoryManagerRowsSeparator;
    this.memoryManagerSize = memoryManagerSize;
    this.memoryManagerText = memoryManagerText;
    this.memoryManagerTextSeparator = memoryManagerTextSeparator;
    this.memoryManagerTitle = memoryManagerTitle;
    this.memoryManagerTitleSeparator = memoryManagerTitleSeparator;
    this.openDownloadedIssues = openDownloadedIssues;
    this.openDownloadedIssuesButton = openDownloadedIssuesButton;
    this.rowAutoDeleteEnabled = rowAutoDeleteEnabled;
    this.rowAutoDeleteEnabledTitle = rowAutoDeleteEnabledTitle;
    this.rowDeleteAll = rowDeleteAll;
    this.rowNewspaperSpinner = rowNewspaperSpinner;
    this.rowNewspaperTitle = rowNewspaperTitle;
    this.rowNewspapers = rowNewspapers;
    this.rowOpenDownloadedIssues = rowOpenDownloadedIssues;
    this.rowSupplements = rowSupplements;
    this.rowSupplementsSpinner = rowSupplementsSpinner;
    this.rowSupplementsTitle = rowSupplementsTitle;
    this.switchAutoDeleteEnabled = switchAutoDeleteEnabled;
  }

  /**
   * Returns the root given to bind, typed as ScrollView rather than the plain View declared by
   * ViewBinding.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, layout parameters declared on the root element are not resolved against any
   * container until the caller adds the root somewhere itself.
   */
  @NonNull
  public static FragmentMemoryManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only so the root gets matching layout parameters;
   * attaching is done by the explicit addView below, never by inflation itself.
   */
  @NonNull
  public static FragmentMemoryManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_memory_manager, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a required view is missing, the root may already sit in
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Accepts any view, but succeeds only if all twenty-four ids are found under it and the view
   * itself is a ScrollView.
   */
  @NonNull
  public static FragmentMemoryManagerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in alphabetical order of id name, from delete_all_button to
    // switch_auto_delete_enabled, so when several views are missing, the earliest name in that
    // order is the one reported.
    missingId: {
      // Each id is stored before its lookup, so a break leaves the id of the view that was just
      // found missing; for example, if delete_all_button is found but delete_all_info is not, id
      // holds R.id.delete_all_info when control reaches the error path.
      id = R.id.delete_all_button;
      // The generic lookup returns the view already typed as the local variable, so no cast is
      // written here; a view of another class carrying this id would fail with ClassCastException
      // at the assignment.
      TextView deleteAllButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAllButton == null) {
        break missingId;
      }

      id = R.id.delete_all_info;
      TextView deleteAllInfo = ViewBindings.findChildViewById(rootView, id);
      if (deleteAllInfo == null) {
        break missingId;
      }

      id = R.id.delete_all_title;
      TextView deleteAllTitle = ViewBindings.findChildViewById(rootView, id);
      if (deleteAllTitle == null) {
        break missingId;
      }

      id = R.id.memory_manager_delete_all_separator;
      ImageView memoryManagerDeleteAllSeparator = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerDeleteAllSeparator == null) {
        break missingId;
      }

      id = R.id.memory_manager_open_downloaded_issues_separator;
      ImageView memoryManagerOpenDownloadedIssuesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerOpenDownloadedIssuesSeparator == null) {
        break missingId;
      }

      id = R.id.memory_manager_rows_separator;
      ImageView memoryManagerRowsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerRowsSeparator == null) {
        break missingId;
      }

      id = R.id.memory_manager_size;
      TextView memoryManagerSize = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerSize == null) {
        break missingId;
      }

      id = R.id.memory_manager_text;
      TextView memoryManagerText = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerText == null) {
        break missingId;
      }

      id = R.id.memory_manager_text_separator;
      ImageView memoryManagerTextSeparator = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerTextSeparator == null) {
        break missingId;
      }

      id = R.id.memory_manager_title;
      TextView memoryManagerTitle = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerTitle == null) {
        break missingId;
      }

      id = R.id.memory_manager_title_separator;
      ImageView memoryManagerTitleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (memoryManagerTitleSeparator == null) {
        break missingId;
      }

      id = R.id.open_downloaded_issues;
      TextView openDownloadedIssues = ViewBindings.findChildViewById(rootView, id);
      if (openDownloadedIssues == null) {
        break missingId;
      }

      id = R.id.open_downloaded_issues_button;
      TextView openDownloadedIssuesButton = ViewBindings.findChildViewById(rootView, id);
      if (openDownloadedIssuesButton == null) {
        break missingId;
      }

      id = R.id.row_auto_delete_enabled;
      LinearLayout rowAutoDeleteEnabled = ViewBindings.findChildViewById(rootView, id);
      if (rowAutoDeleteEnabled == null) {
        break missingId;
      }

      id = R.id.row_auto_delete_enabled_title;
      TextView rowAutoDeleteEnabledTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowAutoDeleteEnabledTitle == null) {
        break missingId;
      }

      id = R.id.row_delete_all;
      RelativeLayout rowDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (rowDeleteAll == null) {
        break missingId;
      }

      id = R.id.row_newspaper_spinner;
      Spinner rowNewspaperSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rowNewspaperSpinner == null) {
        break missingId;
      }

      id = R.id.row_newspaper_title;
      TextView rowNewspaperTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowNewspaperTitle == null) {
        break missingId;
      }

      id = R.id.row_newspapers;
      LinearLayout rowNewspapers = ViewBindings.findChildViewById(rootView, id);
      if (rowNewspapers == null) {
        break missingId;
      }

      id = R.id.row_open_downloaded_issues;
      RelativeLayout rowOpenDownloadedIssues = ViewBindings.findChildViewById(rootView, id);
      if (rowOpenDownloadedIssues == null) {
        break missingId;
      }

      id = R.id.row_supplements;
      LinearLayout rowSupplements = ViewBindings.findChildViewById(rootView, id);
      if (rowSupplements == null) {
        break missingId;
      }

      id = R.id.row_supplements_spinner;
      Spinner rowSupplementsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rowSupplementsSpinner == null) {
        break missingId;
      }

      id = R.id.row_supplements_title;
      TextView rowSupplementsTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowSupplementsTitle == null) {
        break missingId;
      }

      id = R.id.switch_auto_delete_enabled;
      SwitchCompat switchAutoDeleteEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoDeleteEnabled == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The root is cast only after all children are found,
      // so a missing child is reported before a root that is not a ScrollView, which would throw
      // ClassCastException here.
      return new FragmentMemoryManagerBinding((ScrollView) rootView, deleteAllButton, deleteAllInfo,
          deleteAllTitle, memoryManagerDeleteAllSeparator,
          memoryManagerOpenDownloadedIssuesSeparator, memoryManagerRowsSeparator,
          memoryManagerSize, memoryManagerText, memoryManagerTextSeparator, memoryManagerTitle,
          memoryManagerTitleSeparator, openDownloadedIssues, openDownloadedIssuesButton,
          rowAutoDeleteEnabled, rowAutoDeleteEnabledTitle, rowDeleteAll, rowNewspaperSpinner,
          rowNewspaperTitle, rowNewspapers, rowOpenDownloadedIssues, rowSupplements,
          rowSupplementsSpinner, rowSupplementsTitle, switchAutoDeleteEnabled);
    }
    // Reached only through a break; getResourceName turns the int id into its full
    // package:type/entry name, so the message names the layout id rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller receives no partial binding: either every field is filled or this exception ends
    // the call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
