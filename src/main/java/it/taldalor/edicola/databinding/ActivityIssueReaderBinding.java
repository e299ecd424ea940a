/*
 * Binds the activity_issue_reader layout to sixteen typed fields. These are plain views such as
 * ImageViews, ProgressBars, TextViews, two RecyclerViews and a FlipperPager, plus two nested
 * bindings for adv_interstitial and app_bar_issue_reader. inflate() creates the tree and passes
 * its root to bind(), which resolves every id in declaration order and builds the holder only when
 * all of them are present. A single absent view aborts the whole binding with a
 * NullPointerException naming it, so a layout that lacks any of these ids cannot be bound by this
 * class.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.taldalor.edicola.R;
import it.taldalor.flipper.pager.FlipperPager;

public final class ActivityIssueReaderBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(). It is the same view that was passed to bind(),
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout advBottom;

  /**
   * This field holds a nested binding rather than a raw view: bind() wraps the view found at
   * adv_interstitial in AdvInterstitialBinding.
   */
  @NonNull
  public final AdvInterstitialBinding advInterstitial;

  @NonNull
  public final AppBarIssueReaderBinding appBarIssueReader;

  @NonNull
  public final ImageView btnNextPage;

  @NonNull
  public final ImageView btnPrevPage;

  @NonNull
  public final LinearLayout downloadContainer;

  @NonNull
  public final ProgressBar downloadProgress;

  @NonNull
  public final TextView downloadText;

  /**
   * flipperPager (a RelativeLayout at flipper_pager) and pagerFlipper (a FlipperPager at
   * pager_flipper) are distinct ids with distinct types. Choose by the field, not by the similar
   * name.
   */
  @NonNull
  public final RelativeLayout flipperPager;

  @NonNull
  public final ImageView loaderImageview;

  @NonNull
  public final ProgressBar loaderProgressbar;

  @NonNull
  public final FlipperPager pagerFlipper;

  @NonNull
  public final RecyclerView sectionsRecyclerview;

  @NonNull
  public final RelativeLayout startLoader;

  @NonNull
  public final TextView textFlipper;

  @NonNull
  public final RecyclerView thumbnailsRecyclerview;

  private ActivityIssueReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout advBottom, @NonNull AdvInterstitialBinding advInterstitial,
      @NonNull AppBarIssueReaderBinding appBarIssueReader, @NonNull ImageView btnNextPage,
      @NonNull ImageView btnPrevPage, @NonNull LinearLayout downloadContainer,
      @NonNull ProgressBar downloadProgress, @NonNull TextView downloadText,
      @NonNull RelativeLayout flipperPager, @NonNull ImageView loaderImageview,
      @NonNull ProgressBar loaderProgressbar, @NonNull FlipperPager pagerFlipper,
      @NonNull RecyclerView sectionsRecyclerview, @NonNull RelativeLayout startLoader,
      @NonNull TextView textFlipper, @NonNull RecyclerView thumbnailsRecyclerview) {
    this.rootView = rootView;
    this.advBottom = advBottom;
    this.advInterstitial = advInterstitial;
    this.appBarIssueReader = appBarIssueReader;
    this.btnNextPage = btnNextPage;
    this.btnPrevPage = btnPrevPage;
    this.downloadContainer = downloadContainer;
    this.downloadProgress = downloadProgress;
    this.downloadText = downloadText;
    this.flipperPager = flipperPager;
    this.loaderImageview = loaderImageview;
    this.loaderProgressbar = loaderProgressbar;
    this.pagerFlipper = pagerFlipper;
    this.sectionsRecyclerview = sectionsRecyclerview;
    this.startLoader = startLoader;
    this.textFlipper = textFlipper;
    this.thumbnailsRecyclerview = thumbnailsRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIssueReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIssueReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated layout root is what bind() receives. A non-null
    // parent only shapes its layout parameters until addView attaches it.
    View root = inflater.inflate(R.layout.activity_issue_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIssueReaderBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the error.
    int id;
    // Each lookup assigns id inside the call before searching. Any null result breaks out of this
    // labeled block past the final return, straight to the throw below. Because of this, no
    // partially filled binding is ever constructed.
    missingId: {
      LinearLayout advBottom = ViewBindings.findChildViewById(rootView, id = R.id.adv_bottom);
      if (advBottom == null) {
        break missingId;
      }

      // Nested layouts are found as plain Views and only then wrapped, so the null check runs
      // before the nested bind() receives the view.
      View advInterstitial = ViewBindings.findChildViewById(rootView, id = R.id.adv_interstitial);
      if (advInterstitial == null) {
        break missingId;
      }
      AdvInterstitialBinding binding_advInterstitial = AdvInterstitialBinding.bind(advInterstitial);

      View appBarIssueReader = ViewBindings.findChildViewById(rootView, id = R.id.app_bar_issue_reader);
      if (appBarIssueReader == null) {
        break missingId;
      }
      AppBarIssueReaderBinding binding_appBarIssueReader = AppBarIssueReaderBinding.bind(appBarIssueReader);

      ImageView btnNextPage = ViewBindings.findChildViewById(rootView, id = R.id.btn_next_page);
      if (btnNextPage == null) {
        break missingId;
      }

      ImageView btnPrevPage = ViewBindings.findChildViewById(rootView, id = R.id.btn_prev_page);
      if (btnPrevPage == null) {
        break missingId;
      }

      LinearLayout downloadContainer = ViewBindings.findChildViewById(rootView, id = R.id.download_container);
      if (downloadContainer == null) {
        break missingId;
      }

      ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id = R.id.download_progress);
      if (downloadProgress == null) {
        break missingId;
      }

      TextView downloadText = ViewBindings.findChildViewById(rootView, id = R.id.download_text);
      if (downloadText == null) {
        break missingId;
      }

      RelativeLayout flipperPager = ViewBindings.findChildViewById(rootView, id = R.id.flipper_pager);
      if (flipperPager == null) {
        break missingId;
      }

      ImageView loaderImageview = ViewBindings.findChildViewById(rootView, id = R.id.loader_imageview);
      if (loaderImageview == null) {
        break missingId;
      }

      ProgressBar loaderProgressbar = ViewBindings.findChildViewById(rootView, id = R.id.loader_progressbar);
      if (loaderProgressbar == null) {
        break missingId;
      }

      // The generic return type is inferred from the variable. A view at pager_flipper that is not
      // a FlipperPager therefore fails with ClassCastException on this assignment rather than with
      // the missing-id error.
      FlipperPager pagerFlipper = ViewBindings.findChildViewById(rootView, id = R.id.pager_flipper);
      if (pagerFlipper == null) {
        break missingId;
      }

      RecyclerView sectionsRecyclerview = ViewBindings.findChildViewById(rootView, id = R.id.sections_recyclerview);
      if (sectionsRecyclerview == null) {
        break missingId;
      }

      RelativeLayout startLoader = ViewBindings.findChildViewById(rootView, id = R.id.start_loader);
      if (startLoader == null) {
        break missingId;
      }

      TextView textFlipper = ViewBindings.findChildViewById(rootView, id = R.id.text_flipper);
      if (textFlipper == null) {
        break missingId;
      }

      RecyclerView thumbnailsRecyclerview = ViewBindings.findChildViewById(rootView, id = R.id.thumbnails_recyclerview);
      if (thumbnailsRecyclerview == null) {
        break missingId;
      }

      // This line is reached only after all sixteen lookups succeed. The cast requires a
      // ConstraintLayout root.
      return new ActivityIssueReaderBinding((ConstraintLayout) rootView, advBottom,
          binding_advInterstitial, binding_appBarIssueReader, btnNextPage, btnPrevPage,
          downloadContainer, downloadProgress, downloadText, flipperPager, loaderImageview,
          loaderProgressbar, pagerFlipper, sectionsRecyclerview, startLoader, textFlipper,
          thumbnailsRecyclerview);
    }
    // id still holds the lookup that failed. For example, if loader_imageview is absent, the
    // message ends with id/loader_imageview, and later ids such as pager_flipper are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
