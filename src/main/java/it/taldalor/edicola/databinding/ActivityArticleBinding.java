/*
 * Binds the views of the activity_article layout to typed fields. inflate() builds the view tree,
 * and bind() looks up each required child by id, wrapping the app bar in its nested binding. The
 * resulting object holds final references, so the views are resolved once and then read directly.
 * bind() fails fast with a NullPointerException that names the first id it cannot find.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;

public final class ActivityArticleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarArticleBinding appBarArticle;

  @NonNull
  public final RelativeLayout articleContent;

  @NonNull
  public final View background;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webview;

  private ActivityArticleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarArticleBinding appBarArticle, @NonNull RelativeLayout articleContent,
      @NonNull View background, @NonNull ProgressBar progressBar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.appBarArticle = appBarArticle;
    this.articleContent = articleContent;
    this.background = background;
    this.progressBar = progressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout parameters. Attaching is done explicitly below, and bind() receives the inflated
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the error.
    int id;
    // A failed lookup breaks out of this block and skips the return, so the code below reports the
    // id stored last. Lookups run in field order, so if both progressBar and webview were absent,
    // the error would name progressBar.
    missingId: {
      id = R.id.app_bar_article;
      View appBarArticle = ViewBindings.findChildViewById(rootView, id);
      if (appBarArticle == null) {
        break missingId;
      }
      AppBarArticleBinding binding_appBarArticle = AppBarArticleBinding.bind(appBarArticle);

      id = R.id.article_content;
      RelativeLayout articleContent = ViewBindings.findChildViewById(rootView, id);
      if (articleContent == null) {
        break missingId;
      }

      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here.
      return new ActivityArticleBinding((ConstraintLayout) rootView, binding_appBarArticle,
          articleContent, background, progressBar, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
