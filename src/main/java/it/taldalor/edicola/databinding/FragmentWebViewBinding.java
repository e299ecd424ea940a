/*
 * View binding for the fragment_web_view layout. Both inflate overloads inflate the layout and
 * then pass its root to bind(). bind() looks up four required children by id, in a fixed order,
 * and throws at the first one that is missing. The root must be a FrameLayout, and the
 * connection-lost child is bound through its own ConnectionLostLayerBinding.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConnectionLostLayerBinding connectionLostLayer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final WebView webView;

  private FragmentWebViewBinding(@NonNull FrameLayout rootView,
      @NonNull ConnectionLostLayerBinding connectionLostLayer, @NonNull ProgressBar progressBar,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull WebView webView) {
    this.rootView = rootView;
    this.connectionLostLayer = connectionLostLayer;
    this.progressBar = progressBar;
    this.swipeContainer = swipeContainer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so passing
    // attachToParent true with a null parent throws on parent.addView.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the view that was not found. The
    // reported view is the first missing one in the order connection_lost_layer, progress_bar,
    // swipe_container, web_view.
    missingId: {
      id = R.id.connection_lost_layer;
      View connectionLostLayer = ViewBindings.findChildViewById(rootView, id);
      if (connectionLostLayer == null) {
        break missingId;
      }
      // The connection-lost child is an included layout, so it gets its own binding; that
      // binding's bind can throw for its own missing children before this method goes on.
      ConnectionLostLayerBinding binding_connectionLostLayer = ConnectionLostLayerBinding.bind(connectionLostLayer);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout; a root of any other type throws
      // ClassCastException here.
      return new FragmentWebViewBinding((FrameLayout) rootView, binding_connectionLostLayer,
          progressBar, swipeContainer, webView);
    }
    // getResourceName returns the full package:id/name form, so the message reads, for example,
    // "Missing required view with ID: <package>:id/web_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
