/*
 * Binds the fragment_profile layout. inflate creates the views, and bind confirms the ScrollView
 * root and its five required children before storing them in final fields. Any missing child
 * aborts binding with an exception naming its id.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the supplied view to ScrollView after the child lookups.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonLogin;

  @NonNull
  public final TextView buttonLogout;

  @NonNull
  public final RecyclerView buttonsList;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView usernameLabel;

  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull TextView buttonLogin,
      @NonNull TextView buttonLogout, @NonNull RecyclerView buttonsList,
      @NonNull LinearLayout content, @NonNull TextView usernameLabel) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.buttonLogout = buttonLogout;
    this.buttonsList = buttonsList;
    this.content = content;
    this.usernameLabel = usernameLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement of the root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The five ids are checked in alphabetical order, with button_login first and username_label
    // last.
    missingId: {
      id = R.id.button_login;
      TextView buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.button_logout;
      TextView buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.buttons_list;
      RecyclerView buttonsList = ViewBindings.findChildViewById(rootView, id);
      if (buttonsList == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.username_label;
      TextView usernameLabel = ViewBindings.findChildViewById(rootView, id);
      if (usernameLabel == null) {
        break missingId;
      }

      // Only reached when all five lookups returned a view, so every field is non-null; a root
      // that is not a ScrollView fails the cast with ClassCastException.
      return new FragmentProfileBinding((ScrollView) rootView, buttonLogin, buttonLogout,
          buttonsList, content, usernameLabel);
    }
    // For example, if only content is absent, id is R.id.content here and the message carries its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
