/*
 * Shows a premium offer screen: it themes its views from ThemeStore colours, lets the user pick
 * one of two plans held in value as 0 or 1, validates an email field, and on purchase starts
 * PayActivityYandex for a result. When that result comes back with data, or when the user taps
 * restored, isTrialDate posts the owner id to a subscription endpoint on a background thread. It
 * then maps the JSON status onto PreferenceHelper premium flags and may finish the activity. Both
 * purchase and the status check need a positive owner id; without one a login snackbar appears.
 * The view fields stay null until ButterKnife.bind runs in onCreate.
 */
package com.raldelix.appplayer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.dialogs.EnterCodeDialog;
import com.raldelix.appplayer.ui.activities.base.AbsBaseActivity;
import com.raldelix.appplayer.util.ATHUtilKt;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.appplayer.views.IconImageView;
import com.raldelix.appthemehelper.ThemeStore;
import com.raldelix.appthemehelper.util.ColorUtil;
import com.raldelix.appthemehelper.util.MaterialValueHelper;
import com.raldelix.appthemehelper.util.TintHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumActivity extends AbsBaseActivity {

    public static final String TAG = PremiumActivity.class.getSimpleName();
    /**
     * Matches the payment activity's result in onActivityResult to the launch made in purchase.
     */
    public static final int REQUEST_CODE_PAY_PREMIUM = 9090;

    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.view_btn_purchase)
    MaterialCardView viewBtnPurchase;
    /**
     * The field names and ids are crossed: subscribeWeek is the subscribe_year card and
     * subscribeYear is the subscribe_all card. The click handlers follow the ids, not the field
     * names.
     */
    @BindView(R.id.subscribe_year)
    MaterialCardView subscribeWeek;
    @BindView(R.id.subscribe_all)
    MaterialCardView subscribeYear;
    @BindView(R.id.close)
    IconImageView close;
    @BindView(R.id.icon_week)
    IconImageView icon_week;
    @BindView(R.id.icon_year)
    IconImageView icon_year;
    @BindView(R.id.premium_price)
    TextView premiumPrice;
    @BindView(R.id.enter_code)
    TextView enterCode;
    @BindView(R.id.premium_subtitle)
    TextView premiumSubtitle;
    @BindView(R.id.restored)
    TextView restored;
    @BindView(R.id.input_email)
    TextInputEditText inputEmail;
    @BindView(R.id.input_layout_email)
    TextInputLayout inputLayoutEmail;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.root)
    ViewGroup mViewGroup;


    /**
     * Filled in onCreate with four privilege strings, in resource order.
     */
    private ArrayList<String> list = new ArrayList<>();
    private boolean weekSub = true;
    /**
     * Holds this activity; it serves as the Context for the dialog, the payment intent and the
     * AsyncTask callbacks.
     */
    private Activity activity;
    /**
     * Plan selector passed as the "value" extra to the payment activity: 0 for the subscribe_year
     * card, which is the default, and 1 for subscribe_all.
     */
    private int value = 0;

    private int textColor;
    private int textColorSecondary;
    private int accentColor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);
        // Must run after setContentView and before any use of the annotated fields; the binder
        // looks the views up in the window's decor view.
        ButterKnife.bind(this);
        activity = this;

        setStatusbarColorAutoDark();
        setNavigationbarColorAuto();
        setTaskDescriptionColorAuto();


        list.add(getResources().getString(R.string.premium_privilege));
        list.add(getResources().getString(R.string.premium_privilege_1));
        list.add(getResources().getString(R.string.premium_privilege_2));
        list.add(getResources().getString(R.string.premium_privilege_3));



        int primaryColor = ThemeStore.Companion.primaryColor(this);
        ThemeStore.Companion.primaryColorDark(this);

        accentColor = ThemeStore.Companion.accentColor(this);
        // The inverted accent colour is used only for the enter-code text.
        int invertedAccentColor = ColorUtil.invertColor(accentColor);
        // The text colours depend on whether the primary colour is light, so they stay readable
        // against primary-coloured surfaces.
        textColor = MaterialValueHelper.getPrimaryTextColor(this, ColorUtil.isColorLight(primaryColor));
        this.textColorSecondary = MaterialValueHelper.getSecondaryTextColor(this, ColorUtil.isColorLight(primaryColor));

        premiumSubtitle.setTextColor(accentColor);
        TintHelper.setTintAuto(close, ThemeStore.Companion.textColorPrimary(this), false);
        enterCode.setTextColor(invertedAccentColor);
        TintHelper.setTintAuto(icon_week, accentColor, false);
        TintHelper.setTintAuto(icon_year, accentColor, false);

        // Starts on plan 0: the subscribe_year check icon is shown and the other is hidden,
        // matching value's initial 0.
        weekSub = true;
        subscribeWeek.setVisibility(View.VISIBLE);
        icon_week.setVisibility(View.VISIBLE);
        icon_year.setVisibility(View.INVISIBLE);

        // The save badge shows, filled with the accent colour, only when showSale is true;
        // otherwise it is GONE and takes no layout space.
        if (PreferenceHelper.getInstance(this).showSale()) {
            save.setBackgroundColor(accentColor);
        } else {
            save.setVisibility(View.GONE);
        }

        viewBtnPurchase.setCardBackgroundColor(primaryColor);


        // Revalidates after every edit, so the error appears or clears as the user types.
        inputEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                validateEmail();
            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });

        // Pressing Enter in the email field runs purchase directly; see onEnterKeyPressed.
        inputEmail.setOnKeyListener((view, keyCode, keyEvent) -> onEnterKeyPressed(view, keyCode, keyEvent));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getSnackBarContainer() {
        // Every snackbar on this screen is anchored to content_container.
        return findViewById(R.id.content_container);
    }

    @OnClick({R.id.close})
    public void closePremium() {
        try {
            onBackPressed();
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.enter_code)
    void enterCode() {
        // The code dialog is shown under the fragment tag ENTER_CODE.
        EnterCodeDialog dialog = EnterCodeDialog.create(activity);
        dialog.show(getSupportFragmentManager(), "ENTER_CODE");
    }

    @OnClick(R.id.btn_purchase)
    void purchase() {
        // A positive owner id is required to buy. Zero or a negative id shows the needed_login
        // snackbar instead. An invalid email changes nothing except the field error that
        // validateEmail sets.
        if (PreferenceHelper.getInstance(this).getOwnerId() > 0) {
            if (validateEmail()) {
                // Shows progress and hides the price while payment runs. In this class,
                // isTrialDate.onPostExecute is the only place that puts them back.
                mProgressBar.setVisibility(View.VISIBLE);
                premiumPrice.setVisibility(View.INVISIBLE);
                // nextInt(2) + 1 yields 1 or 2 and is passed to generateRandomEmail. Its result is
                // prepended to the trimmed typed address with no separator.
                String emailNew = ATHUtilKt.INSTANCE.generateRandomEmail(new Random().nextInt(2) + 1);
                String email = emailNew + inputEmail.getText().toString().trim();
                if (email.length() > 0) {
                    // The payment activity receives the plan value and the combined email. Its
                    // result arrives in onActivityResult under REQUEST_CODE_PAY_PREMIUM.
                    Intent intent = new Intent(activity, PayActivityYandex.class);
                    intent.putExtra("value", value);
                    intent.putExtra("email", email);
                    startActivityForResult(intent, REQUEST_CODE_PAY_PREMIUM);
                }
            }
        } else {
            Snackbar snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.needed_login), Snackbar.LENGTH_LONG);
            snackbar.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @OnClick(R.id.restored)
    void restored() {
        // Uses the same owner-id gate as purchase.
        int user_id = PreferenceHelper.getInstance(this).getOwnerId();
        if (user_id > 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            premiumPrice.setVisibility(View.INVISIBLE);
            // Disabled for the duration of the request. It is re-enabled in
            // isTrialDate.onPostExecute only when a response body arrived and the activity is not
            // finishing.
            restored.setEnabled(false);
            new isTrialDate().execute(user_id);
        } else {
            Snackbar snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.needed_login), Snackbar.LENGTH_LONG);
            snackbar.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @OnClick(R.id.subscribe_year)
    void subscribeYear() {
        // Selects plan 0 and moves the check icon to the subscribe_year card.
        weekSub = true;
        icon_week.setVisibility(View.VISIBLE);
        icon_year.setVisibility(View.INVISIBLE);
        value = 0;
    }

    @OnClick(R.id.subscribe_all)
    void subscribeAll() {
        // Selects plan 1 and moves the check icon to the subscribe_all card.
        weekSub = false;
        icon_week.setVisibility(View.INVISIBLE);
        icon_year.setVisibility(View.VISIBLE);
        value = 1;
    }

    /**
     * Adapter that turns a list of privilege strings into item_premium rows. Each row gets the
     * text and an icon tinted from the current accent colour.
     */
    static class SkuDetailsAdapter extends RecyclerView.Adapter<SkuDetailsAdapter.ViewHolder> {

        @LayoutRes
        private static int LAYOUT_RES_ID = R.layout.item_premium;

        Activity activity;
        ArrayList<String> list;

        public SkuDetailsAdapter(@NonNull final Activity activity, @NonNull ArrayList<String> list) {
            this.activity = activity;
            this.list = list;

        }

        @NonNull
        @Override
        public SkuDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            final View view = inflater.inflate(LAYOUT_RES_ID, parent, false);
            return new SkuDetailsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SkuDetailsAdapter.ViewHolder holder, int position) {
            final String privilege = list.get(position);
            // A null entry returns early, so a recycled holder keeps whatever it showed before.
            if (privilege == null) {
                return;
            }

            // The accent colour is read from ThemeStore on each bind. The icon is tinted first
            // with the accent colour and flag true, then with a primary text colour picked by the
            // accent's lightness and flag false.
            int accentColor = ThemeStore.Companion.accentColor(activity);
            TintHelper.setTintAuto(holder.icon, accentColor, true);
            TintHelper.setTintAuto(holder.icon, MaterialValueHelper.getPrimaryTextColor(activity, ColorUtil.isColorLight(accentColor)), false);

            holder.text.setText(privilege);


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Its text and icon fields are filled by ButterKnife.bind in the constructor.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(com.vk.sdk.R.id.text)
            TextView text;

            @BindView(com.vk.sdk.R.id.icon)
            IconImageView icon;


            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Checks subscription status for an owner id. doInBackground returns the response body, or
     * null when the status code is not 200 or an IOException occurs. onPostExecute runs on the
     * main thread and applies the result.
     */
    private class isTrialDate extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            HttpClient client = new DefaultHttpClient();
            String line = null;
            try {
                String url = "https://subscription-service.example/trial/isTrialDate.php?id=" + params[0];
                HttpResponse response = client.execute(new HttpPost(url));
                StatusLine statusLine = response.getStatusLine();
                // A non-200 status closes the content stream and throws. The catch below absorbs
                // the exception, so line stays null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    line = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
            }
            return line;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result or a finishing activity skips everything below, including the UI
            // reset.
            if (result != null) {
                if (!isFinishing()) {
                    // These defaults stand when parsing fails. A malformed body is handled as
                    // status "not". If status parses as "enabled" but "date" is missing, status
                    // stays "enabled" and the date stays "0".
                    String status = "not";
                    String dateItem = "0";
                    try {
                        JSONObject object = new JSONObject(result);
                        status = object.getString("status");
                        // The date is read only for statuses other than "not".
                        if (!status.equals("not")) {
                            dateItem = object.getString("date");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Resets the progress bar, price and restored button before branching, so
                    // every status reached here restores them.
                    mProgressBar.setVisibility(View.GONE);
                    premiumPrice.setVisibility(View.VISIBLE);
                    restored.setEnabled(true);
                    // "unlim" sets permanent premium and "enabled" sets temporary premium. Both
                    // fall through to store the date and finish. "disabled" and "cancel" clear
                    // temporary premium and store the date, but the activity stays open.
                    if (status.equals("unlim")) {
                        Snackbar snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.buy_activity_ad_disable), Snackbar.LENGTH_LONG);
                        snackbar.setTextColor(Color.WHITE);
                        snackbar.show();
                        PreferenceHelper.getInstance(activity).setPremium(true);
                    } else if (status.equals("enabled")) {
                        Snackbar snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.buy_activity_ad_disable), Snackbar.LENGTH_LONG);
                        snackbar.setTextColor(Color.WHITE);
                        snackbar.show();
                        PreferenceHelper.getInstance(activity).setPremiumTemp(true);
                    } else if (status.equals("disabled") || status.equals("cancel")) {
                        Snackbar snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.buy_activity_ad_error), Snackbar.LENGTH_LONG);
                        snackbar.setTextColor(Color.WHITE);
                        snackbar.show();
                        PreferenceHelper.getInstance(activity).setPremiumTemp(false);
                        PreferenceHelper.getInstance(activity).setDatePremium(dateItem);
                        return;
                    } else {
                        // "not" shows the error and clears temporary premium without storing a
                        // date. Any other status returns with only the UI reset applied.
                        if (status.equals("not")) {
                            Snackbar snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.buy_activity_ad_error), Snackbar.LENGTH_LONG);
                            snackbar.setTextColor(Color.WHITE);
                            snackbar.show();
                            PreferenceHelper.getInstance(activity).setPremiumTemp(false);
                        }
                        return;
                    }
                    // Reached only for "unlim" and "enabled".
                    PreferenceHelper.getInstance(activity).setDatePremium(dateItem);
                    finish();
                }
            }
        }
    }

    private class restore extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpClient client = new DefaultHttpClient();
            String line = null;
            try {
                String url = "https://code-service.example/restore/index.php?code=" + params[0];
                HttpResponse response = client.execute(new HttpPost(url));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    line = out.toString();
                    out.close();
                } else {
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
            }
            return line;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!isFinishing()) {
                    Snackbar snackbar;
                    if (result.equals("1")) {
                        PreferenceHelper.getInstance(activity).setPremiumCode(true);
                        sendCompleteBilling(true);
                        snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.buy_activity_ad_restore), Snackbar.LENGTH_LONG);
                        snackbar.setTextColor(Color.WHITE);
                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                closePremium();
                            }

                            @Override
                            public void onShown(Snackbar snackbar) {
                            }
                        });
                    } else {
                        snackbar = Snackbar.make(getSnackBarContainer(), getString(R.string.code_is_invalid), Snackbar.LENGTH_LONG);
                        snackbar.setTextColor(Color.WHITE);
                    }
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Only an Enter ACTION_DOWN runs purchase and consumes the event. The matching ACTION_UP and
     * all other keys return false and pass through.
     */
    private boolean onEnterKeyPressed(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            purchase();
            return true;
        }
        return false;
    }

    /**
     * Null or empty input fails before the pattern match runs.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean validateEmail() {
        // requireNonNull throws NullPointerException if getText returns null. Trimming lets
        // surrounding spaces pass the pattern.
        String email = Objects.requireNonNull(inputEmail.getText()).toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            // An invalid address sets the error text on the layout; a valid one turns error
            // display off, which also removes the message.
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only payment results that carry a non-null data intent start a check; resultCode is not
        // examined.
        if (requestCode == REQUEST_CODE_PAY_PREMIUM) {
            if (data != null) {
                int user_id = PreferenceHelper.getInstance(this).getOwnerId();
                if (user_id > 0) {
                    // Waits 4000 ms on the main thread before checking. The lambda uses the owner
                    // id as read here.
                    new Handler().postDelayed(() -> checkTrialDate(user_id), 4000);
                }

            }
        }
    }

    /**
     * Starts the status request and broadcasts the billing-finished event at once, without waiting
     * for the response.
     */
    private void checkTrialDate(int user_id) {
        new isTrialDate().execute(user_id);
        sendCompleteBilling(true);
    }

    /**
     * Sends the action "billing_service.billing_finished" with the flag under the extra key
     * "restore_bol".
     */
    private void sendCompleteBilling(Boolean restoreBol) {
        Intent intent = new Intent("billing_service.billing_finished");
        intent.putExtra("restore_bol", restoreBol);
        sendBroadcast(intent);
    }
}
