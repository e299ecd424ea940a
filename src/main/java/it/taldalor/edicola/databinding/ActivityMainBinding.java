/*
 * Binds the activity_main layout, whose root is a RelativeLayout, to typed fields. These are a
 * DrawerLayout, two NavigationView and FragmentContainerView pairs, a FloatingActionButton, a
 * ScrollView with a TextView, and three nested bindings for adv_interstitial, app_bar_main and
 * content_main. inflate() creates the tree and passes the root to bind(), which looks up each id
 * in declaration order and wraps the nested layouts in their own binding types. The holder is
 * created only if every lookup succeeds; otherwise a NullPointerException names the first missing
 * id.
 */
package it.taldalor.edicola.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import it.taldalor.edicola.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdvInterstitialBinding advInterstitial;

  @NonNull
  public final AppBarMainBinding appBarMain;

  @NonNull
  public final ContentMainBinding contentMain;

  @NonNull
  public final ScrollView debugTestLayer;

  @NonNull
  public final TextView debugTestText;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * The side containers come in two pairs, sideNavContainer/sideNavView and
   * rightSideNavContainer/rightSideNavView. Each member of a pair has its own id and is looked up
   * independently.
   */
  @NonNull
  public final FragmentContainerView rightSideNavContainer;

  @NonNull
  public final NavigationView rightSideNavView;

  @NonNull
  public final FragmentContainerView sideNavContainer;

  @NonNull
  public final NavigationView sideNavView;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull AdvInterstitialBinding advInterstitial, @NonNull AppBarMainBinding appBarMain,
      @NonNull ContentMainBinding contentMain, @NonNull ScrollView debugTestLayer,
      @NonNull TextView debugTestText, @NonNull DrawerLayout drawerLayout,
      @NonNull FloatingActionButton fab, @NonNull FragmentContainerView rightSideNavContainer,
      @NonNull NavigationView rightSideNavView, @NonNull FragmentContainerView sideNavContainer,
      @NonNull NavigationView sideNavView) {
    this.rootView = rootView;
    this.advInterstitial = advInterstitial;
    this.appBarMain = appBarMain;
    this.contentMain = contentMain;
    this.debugTestLayer = debugTestLayer;
    this.debugTestText = debugTestText;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.rightSideNavContainer = rightSideNavContainer;
    this.rightSideNavView = rightSideNavView;
    this.sideNavContainer = sideNavContainer;
    this.sideNavView = sideNavView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. A non-null parent only
    // shapes its layout parameters until addView attaches it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the error.
    int id;
    // Each lookup assigns id first, and any null breaks out past the return to the throw below.
    // The three nested layouts are checked first, so a missing content_main is reported even if
    // drawer_layout is also absent.
    missingId: {
      View advInterstitial = ViewBindings.findChildViewById(rootView, id = R.id.adv_interstitial);
      if (advInterstitial == null) {
        break missingId;
      }
      AdvInterstitialBinding binding_advInterstitial = AdvInterstitialBinding.bind(advInterstitial);

      View appBarMain = ViewBindings.findChildViewById(rootView, id = R.id.app_bar_main);
      if (appBarMain == null) {
        break missingId;
      }
      AppBarMainBinding binding_appBarMain = AppBarMainBinding.bind(appBarMain);

      View contentMain = ViewBindings.findChildViewById(rootView, id = R.id.content_main);
      if (contentMain == null) {
        break missingId;
      }
      ContentMainBinding binding_contentMain = ContentMainBinding.bind(contentMain);

      ScrollView debugTestLayer = ViewBindings.findChildViewById(rootView, id = R.id.debug_test_layer);
      if (debugTestLayer == null) {
        break missingId;
      }

      TextView debugTestText = ViewBindings.findChildViewById(rootView, id = R.id.debug_test_text);
      if (debugTestText == null) {
        break missingId;
      }

      // drawer_layout is looked up under rootView like every other id. The DrawerLayout is exposed
      // as a field, not as the view returned by getRoot().
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id = R.id.drawer_layout);
      if (drawerLayout == null) {
        break missingId;
      }

      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id = R.id.fab);
      if (fab == null) {
        break missingId;
      }

      FragmentContainerView rightSideNavContainer = ViewBindings.findChildViewById(rootView, id = R.id.right_side_nav_container);
      if (rightSideNavContainer == null) {
        break missingId;
      }

      NavigationView rightSideNavView = ViewBindings.findChildViewById(rootView, id = R.id.right_side_nav_view);
      if (rightSideNavView == null) {
        break missingId;
      }

      FragmentContainerView sideNavContainer = ViewBindings.findChildViewById(rootView, id = R.id.side_nav_container);
      if (sideNavContainer == null) {
        break missingId;
      }

      NavigationView sideNavView = ViewBindings.findChildViewById(rootView, id = R.id.side_nav_view);
      if (sideNavView == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several arguments share a
      // type, so the two FragmentContainerViews or the two NavigationViews would swap silently if
      // reordered.
      return new ActivityMainBinding((RelativeLayout) rootView, binding_advInterstitial,
          binding_appBarMain, binding_contentMain, debugTestLayer, debugTestText, drawerLayout, fab,
          rightSideNavContainer, rightSideNavView, sideNavContainer, sideNavView);
    }
    // getResourceName turns the stored int into a package:id/entry string for the message. For
    // example, a missing fab appears as its package followed by :id/fab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
