/*
 * Exposes the views of the aso_dialog layout: three buttons, an image, a text view and the
 * ConstraintLayout root. inflate creates the tree and passes it to bind. bind resolves the child
 * views by id one after another, stops at the first one missing, and raises a NullPointerException
 * with that view's resource name. The fields are final, so a holder stays tied to the views it was
 * built from.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class AsoDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button asoButton1;

  @NonNull
  public final Button asoButton2;

  @NonNull
  public final Button asoButton3;

  /**
   * This is the same object that getRoot returns, so layout changes made through either reference
   * affect one view.
   */
  @NonNull
  public final ConstraintLayout asoContainer;

  @NonNull
  public final ImageView asoLogo;

  @NonNull
  public final TextView asoMessage;

  private AsoDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button asoButton1,
      @NonNull Button asoButton2, @NonNull Button asoButton3,
      @NonNull ConstraintLayout asoContainer, @NonNull ImageView asoLogo,
      @NonNull TextView asoMessage) {
    this.rootView = rootView;
    this.asoButton1 = asoButton1;
    this.asoButton2 = asoButton2;
    this.asoButton3 = asoButton3;
    this.asoContainer = asoContainer;
    this.asoLogo = asoLogo;
    this.asoMessage = asoMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AsoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AsoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done afterwards, so a true
    // flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.aso_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AsoDialogBinding bind(@NonNull View rootView) {
    int id;
    // The order of the lookups decides which id is reported. If both aso_button2 and aso_message
    // were absent, the message would name aso_button2, because it is checked first.
    missingId: {
      id = R.id.aso_button1;
      Button asoButton1 = ViewBindings.findChildViewById(rootView, id);
      if (asoButton1 == null) {
        break missingId;
      }

      id = R.id.aso_button2;
      Button asoButton2 = ViewBindings.findChildViewById(rootView, id);
      if (asoButton2 == null) {
        break missingId;
      }

      id = R.id.aso_button3;
      Button asoButton3 = ViewBindings.findChildViewById(rootView, id);
      if (asoButton3 == null) {
        break missingId;
      }

      // The container is the root itself, cast directly instead of looked up, so it needs no
      // missing-id check. A root that is not a ConstraintLayout fails here with ClassCastException
      // instead of the NullPointerException used for missing children.
      ConstraintLayout asoContainer = (ConstraintLayout) rootView;

      id = R.id.aso_logo;
      ImageView asoLogo = ViewBindings.findChildViewById(rootView, id);
      if (asoLogo == null) {
        break missingId;
      }

      id = R.id.aso_message;
      TextView asoMessage = ViewBindings.findChildViewById(rootView, id);
      if (asoMessage == null) {
        break missingId;
      }

      return new AsoDialogBinding((ConstraintLayout) rootView, asoButton1, asoButton2, asoButton3,
          asoContainer, asoLogo, asoMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
