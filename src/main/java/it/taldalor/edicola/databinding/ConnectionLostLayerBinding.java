/*
 * Gives typed access to the connection_lost_layer layout: a button, an image and a text view
 * inside a ConstraintLayout root. inflate builds the tree, optionally adds it to a parent, and
 * passes it to bind. bind resolves the three views in the order button, icon, text. The first one
 * not found ends the lookup with a NullPointerException carrying its resource name; otherwise bind
 * returns a holder of final references.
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

public final class ConnectionLostLayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button connectionLostButton;

  @NonNull
  public final ImageView connectionLostIcon;

  @NonNull
  public final TextView connectionLostText;

  private ConnectionLostLayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button connectionLostButton, @NonNull ImageView connectionLostIcon,
      @NonNull TextView connectionLostText) {
    this.rootView = rootView;
    this.connectionLostButton = connectionLostButton;
    this.connectionLostIcon = connectionLostIcon;
    this.connectionLostText = connectionLostText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionLostLayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout attributes on the root are not applied as layout params, so
    // whoever adds this root to a container later supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionLostLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching follows through addView, so
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.connection_lost_layer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionLostLayerBinding bind(@NonNull View rootView) {
    int id;
    // For example, if connection_lost_icon is absent, the button found first is dropped, and the
    // exception message names connection_lost_icon.
    missingId: {
      id = R.id.connection_lost_button;
      Button connectionLostButton = ViewBindings.findChildViewById(rootView, id);
      if (connectionLostButton == null) {
        break missingId;
      }

      id = R.id.connection_lost_icon;
      ImageView connectionLostIcon = ViewBindings.findChildViewById(rootView, id);
      if (connectionLostIcon == null) {
        break missingId;
      }

      id = R.id.connection_lost_text;
      TextView connectionLostText = ViewBindings.findChildViewById(rootView, id);
      if (connectionLostText == null) {
        break missingId;
      }

      // The cast needs the root of the layout to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ConnectionLostLayerBinding((ConstraintLayout) rootView, connectionLostButton,
          connectionLostIcon, connectionLostText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
