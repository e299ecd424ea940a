/*
 * Binds the fragment_profile_dialog layout to a ScrollView root and six required children, built
 * either from a fresh inflation or from an existing tree passed to bind. It uses the same ids as
 * the profile layout for the login, logout, list and username views, and adds close_icon and
 * dialog_content. Each lookup searches only the tree under the given root. Binding fails with an
 * exception naming the first missing id.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentProfileDialogBinding implements ViewBinding {
  /**
   * bind casts the supplied view to ScrollView only once all six children have been found.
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
  public final ImageView closeIcon;

  @NonNull
  public final LinearLayout dialogContent;

  @NonNull
  public final TextView usernameLabel;

  private FragmentProfileDialogBinding(@NonNull ScrollView rootView, @NonNull TextView buttonLogin,
      @NonNull TextView buttonLogout, @NonNull RecyclerView buttonsList,
      @NonNull ImageView closeIcon, @NonNull LinearLayout dialogContent,
      @NonNull TextView usernameLabel) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.buttonLogout = buttonLogout;
    this.buttonsList = buttonsList;
    this.closeIcon = closeIcon;
    this.dialogContent = dialogContent;
    this.usernameLabel = usernameLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; passing attachToParent as true requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_profile_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups go in alphabetical id order, so close_icon is checked after the three button and
    // list ids and before dialog_content.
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

      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.dialog_content;
      LinearLayout dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.username_label;
      TextView usernameLabel = ViewBindings.findChildViewById(rootView, id);
      if (usernameLabel == null) {
        break missingId;
      }

      // All six views are non-null here, so the constructor stores them without further checks.
      return new FragmentProfileDialogBinding((ScrollView) rootView, buttonLogin, buttonLogout,
          buttonsList, closeIcon, dialogContent, usernameLabel);
    }
    // If only dialog_content is missing, id still holds R.id.dialog_content, and getResourceName
    // gives the full name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
