/*
 * Binds a privilege row's text and icon views into a SkuDetailsAdapter.ViewHolder, looking both up
 * in the row view and failing if either is missing or of the wrong type. unbind nulls both fields
 * and the stored target, so a second unbind throws IllegalStateException.
 */
package com.raldelix.appplayer.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelix.appplayer.views.IconImageView;
import com.vk.sdk.R;

public class PremiumActivity$SkuDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PremiumActivity.SkuDetailsAdapter.ViewHolder target;

  @UiThread
  public PremiumActivity$SkuDetailsAdapter$ViewHolder_ViewBinding(
      PremiumActivity.SkuDetailsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both ids come from com.vk.sdk.R, matching the ViewHolder's own annotations.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", IconImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumActivity.SkuDetailsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.icon = null;
  }
}
