/*
 * Binds and releases the view references of the lower drawer list's row holder. The constructor
 * assigns four required views from the inflated row, including the extra mIcon badge, and unbind
 * nulls them.
 */
package com.raldelix.appplayer.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vk.sdk.R;

public class MainActivity$NavigationItemsBottomAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity.NavigationItemsBottomAdapter.ViewHolder target;

  @UiThread
  public MainActivity$NavigationItemsBottomAdapter$ViewHolder_ViewBinding(MainActivity.NavigationItemsBottomAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, com.raldelix.appplayer.R.id.image, "field 'mImageView'", ImageView.class);
    // Like the title, mIcon's id is taken from the VK SDK resource class rather than the app's R.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, com.raldelix.appplayer.R.id.item_container, "field 'itemContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity.NavigationItemsBottomAdapter.ViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind finds null and throws
    // IllegalStateException; each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mImageView = null;
    target.mIcon = null;
    target.itemContainer = null;
  }
}
