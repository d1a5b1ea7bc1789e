/*
 * Connects PremiumActivity's annotated fields and click handlers to views found under a source
 * view. The constructor fetches each view, casts it to the field type and fails when a required
 * view is missing. It installs ButterKnife's debouncing click listeners, which forward to the
 * activity's handler methods. unbind reverses this: it nulls every bound field, detaches each
 * listener it installed, and drops the target, so a second unbind throws.
 */
package com.raldelix.appplayer.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.views.IconImageView;

public class PremiumActivity_ViewBinding implements Unbinder {
  private PremiumActivity target;

  /**
   * Keeps each clicked view so unbind can detach its listener. The names follow the activity
   * fields, so viewSubscribeWeek holds the subscribe_year view.
   */
  private View viewSubscribeWeek;

  private View viewSubscribeYear;

  private View viewClose;

  private View viewEnterCode;

  private View viewRestored;

  private View viewPurchase;

  @UiThread
  public PremiumActivity_ViewBinding(PremiumActivity target) {
    // Uses the window's decor view as the source, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PremiumActivity_ViewBinding(final PremiumActivity target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.viewBtnPurchase = Utils.findRequiredViewAsType(source, R.id.view_btn_purchase, "field 'viewBtnPurchase'", MaterialCardView.class);
    // subscribe_year is bound to the field subscribeWeek but calls subscribeYear on click.
    view = Utils.findRequiredView(source, R.id.subscribe_year, "field 'subscribeWeek' and method 'subscribeYear'");
    target.subscribeWeek = Utils.castView(view, R.id.subscribe_year, "field 'subscribeWeek'", MaterialCardView.class);
    viewSubscribeWeek = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribeYear();
      }
    });
    // subscribe_all is bound to the field subscribeYear but calls subscribeAll on click.
    view = Utils.findRequiredView(source, R.id.subscribe_all, "field 'subscribeYear' and method 'subscribeAll'");
    target.subscribeYear = Utils.castView(view, R.id.subscribe_all, "field 'subscribeYear'", MaterialCardView.class);
    viewSubscribeYear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribeAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'closePremium'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", IconImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closePremium();
      }
    });
    target.icon_week = Utils.findRequiredViewAsType(source, R.id.icon_week, "field 'icon_week'", IconImageView.class);
    target.icon_year = Utils.findRequiredViewAsType(source, R.id.icon_year, "field 'icon_year'", IconImageView.class);
    target.premiumPrice = Utils.findRequiredViewAsType(source, R.id.premium_price, "field 'premiumPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.enter_code, "field 'enterCode' and method 'enterCode'");
    target.enterCode = Utils.castView(view, R.id.enter_code, "field 'enterCode'", TextView.class);
    viewEnterCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterCode();
      }
    });
    target.premiumSubtitle = Utils.findRequiredViewAsType(source, R.id.premium_subtitle, "field 'premiumSubtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.restored, "field 'restored' and method 'restored'");
    target.restored = Utils.castView(view, R.id.restored, "field 'restored'", TextView.class);
    viewRestored = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restored();
      }
    });
    target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'inputLayoutEmail'", TextInputLayout.class);
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", TextInputEditText.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", TextView.class);
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.root, "field 'mViewGroup'", ViewGroup.class);
    // btn_purchase has no field here, only a click handler that calls purchase.
    view = Utils.findRequiredView(source, R.id.btn_purchase, "method 'purchase'");
    viewPurchase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.purchase();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumActivity target = this.target;
    // The target is cleared first, so a repeated unbind sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.viewBtnPurchase = null;
    target.subscribeWeek = null;
    target.subscribeYear = null;
    target.close = null;
    target.icon_week = null;
    target.icon_year = null;
    target.premiumPrice = null;
    target.enterCode = null;
    target.premiumSubtitle = null;
    target.restored = null;
    target.inputLayoutEmail = null;
    target.inputEmail = null;
    target.save = null;
    target.mViewGroup = null;

    // Detaching the listeners keeps the views from calling the activity after unbind.
    viewSubscribeWeek.setOnClickListener(null);
    viewSubscribeWeek = null;
    viewSubscribeYear.setOnClickListener(null);
    viewSubscribeYear = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewEnterCode.setOnClickListener(null);
    viewEnterCode = null;
    viewRestored.setOnClickListener(null);
    viewRestored = null;
    viewPurchase.setOnClickListener(null);
    viewPurchase = null;
  }
}
