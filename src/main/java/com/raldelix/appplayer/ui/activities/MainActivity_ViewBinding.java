/*
 * Assigns MainActivity's drawer, navigation lists, title, header container and premium date fields
 * from views found by id under a root view. unbind clears every one of those fields, and a second
 * unbind throws.
 */
package com.raldelix.appplayer.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textview.MaterialTextView;
import com.raldelix.appplayer.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * target becomes null after unbind, which marks the bindings as cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing under source or the view is not of the
    // given type. The quoted field name appears in that error.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", ViewGroup.class);
    target.mNavigationItems = Utils.findRequiredViewAsType(source, R.id.navigation_item, "field 'mNavigationItems'", RecyclerView.class);
    target.mNavigationItemsBottom = Utils.findRequiredViewAsType(source, R.id.navigation_item_bottom, "field 'mNavigationItemsBottom'", RecyclerView.class);
    target.mNavigationItemsTitle = Utils.findRequiredViewAsType(source, R.id.navigation_title, "field 'mNavigationItemsTitle'", MaterialTextView.class);
    // Bound as a plain View, with no type cast.
    target.navigatinoHeaderContainer = Utils.findRequiredView(source, R.id.navigation_header_container, "field 'navigatinoHeaderContainer'");
    target.premiumDate = Utils.findRequiredViewAsType(source, R.id.premium_date, "field 'premiumDate'", MaterialTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field stops the activity from keeping references to its views after unbind.
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mNavigationItems = null;
    target.mNavigationItemsBottom = null;
    target.mNavigationItemsTitle = null;
    target.navigatinoHeaderContainer = null;
    target.premiumDate = null;
  }
}
