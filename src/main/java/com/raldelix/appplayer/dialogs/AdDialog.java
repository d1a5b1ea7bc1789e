/*
 * Shows a promotional dialog built from an AdsData parcel and runs the action its type selects
 * when the main button is pressed: opening the premium screen, joining a VK group, opening a link,
 * or switching to a share form. The share path posts through AudioService. It then calls one of
 * two backend endpoints, and a reply of "1" grants temporary premium and broadcasts a
 * billing-finished event. The activity field is set in onCreateDialog before onCreateView runs,
 * and every click handler, VK callback and AsyncTask reads it afterwards. Every button press
 * records the ad's id as opened in PreferenceHelper.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.AdsData;
import com.raldelix.appplayer.service.AudioService;
import com.raldelix.appplayer.ui.activities.PremiumActivity;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class AdDialog extends DialogFragment {
    /**
     * Host activity cached in onCreateDialog; stays null until then, so nothing that reads it may
     * run before the dialog is created.
     */
    private FragmentActivity activity;


    @NonNull
    public static AdDialog build(AdsData ads) {
        // Alias of create; both produce the same argument bundle.
        return create(ads);
    }

    @NonNull
    public static AdDialog create(AdsData ads) {
        AdDialog dialog = new AdDialog();
        Bundle args = new Bundle();
        // onCreateView reads the ad back under this same "data" key, so the two must match.
        args.putParcelable("data", ads);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Portrait always uses the main image. Landscape prefers the landscape image and falls back to
     * the main one when getImgLand() is an empty string, e.g. orientation landscape with imgLand
     * "" loads getImg().
     */
    private String getImg(Activity activity, AdsData ads) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return ads.getImg();
        } else return ads.getImgLand().length() > 0 ? ads.getImgLand() : ads.getImg();
    }

    /**
     * Broadcasts the billing-finished action with the restore flag so other components can react
     * to the premium change; it is sent without a target package.
     */
    private void sendCompleteBilling(Activity a, Boolean restore_bol) {
        final Intent billingService = new Intent("billing_service.billing_finished");
        billingService.putExtra("restore_bol", restore_bol);
        a.sendBroadcast(billingService);
    }

    public void joinGroup() {
        // The VK group to join comes from an integer resource, not from the ad data.
        int id = activity.getResources().getInteger(R.integer.group_id);
        VKApi.groups().join(VKParameters.from("group_id", id)).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    // org.json getString throws JSONException when the key is absent, so a reply
                    // without "response" ends in the catch branch and shows the error toast.
                    if (response.json.getString("response") != null) {
                        // Records the join in preferences before the thank-you toast.
                        PreferenceHelper.getInstance(activity).setShowSunGroup(true);
                        Toast.makeText(activity, R.string.thank_you, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_ads, null);
        // Must be assigned before onCreateView below, which builds AudioService and every listener
        // from this field.
        activity = getActivity();
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        // The returned view is already wired, because onCreateView is called directly here rather
        // than by the fragment framework.
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(customView), false, true, false, false);
        return dialog;
    }

    public View onCreateView(View customView) {
        AudioService audioService = new AudioService(activity);
        // Throws if the dialog was not made through create/build, since getArguments() would be
        // null.
        final AdsData data = getArguments().getParcelable("data");
        final ProgressBar bar = customView.findViewById(R.id.progressBar);
        final ImageView img = customView.findViewById(R.id.img);
        final TextView title = customView.findViewById(com.vk.sdk.R.id.title);
        final TextView text = customView.findViewById(R.id.message);
        final EditText editText = customView.findViewById(R.id.editText);
        title.setText(data.getTitle());
        text.setText(data.getText());
        final Button dialogButton = customView.findViewById(R.id.read_btn);
        final Button shareButton = customView.findViewById(R.id.share_btn);
        final Button dialogButtonCancel = customView.findViewById(R.id.no_btn);
        dialogButton.setText(data.getBtnText());
        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Marks the ad as opened before branching, so both the share form and the direct
                // actions count as a view.
                PreferenceHelper.getInstance(activity).setOpenAdId(data.getId(), true);

                // Both share types first swap the dialog into an editable form prefilled with
                // text2; the network call waits for shareButton.
                boolean share = data.getType().equals("restore_share") || data.getType().equals("share_app");
                if (share) {
                    dialogButton.setVisibility(View.GONE);
                    dialogButtonCancel.setVisibility(View.GONE);
                    editText.setText(data.getText2());
                    editText.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    img.setVisibility(View.GONE);
                    shareButton.setText(activity.getResources().getString(R.string.vk_send));
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    // Type checks run in order. "disabled" and "subscription" win even if a URL is
                    // also set. A URL opens only for other types, and a null URL does nothing.
                    if (data.getType().equals("disabled")) {
                        startActivity(new Intent(activity, PremiumActivity.class));
                    }  else if (data.getType().equals("subscription")) {
                        joinGroup();
                    } else if (data.getUrl() != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(data.getUrl())));
                    }
                    // Dismisses for every non-share type, including one that matched no branch.
                    // joinGroup's callbacks still use the cached activity after this.
                    dismiss();
                }
            }
        });
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling also marks the ad as opened, so it is treated the same as acting on
                // it.
                PreferenceHelper.getInstance(activity).setOpenAdId(data.getId(), true);
                dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The user's owner id is both the share target and the id sent to the trial
                // endpoint.
                final int id = PreferenceHelper.getInstance(activity).getOwnerId();
                PreferenceHelper.getInstance(activity).setOpenAdId(data.getId(), true);
                // Posts text2 and the ad's attachments. On success the ad type selects the
                // endpoint: "restore_share" calls setTrialPost2, "share_app" calls setTrial, and
                // any other type leaves the dialog open.
                audioService.sharePlayer(id, new AudioService.ListenerTitle() {
                    @Override
                    public void onComplete(String file) {
                        if (data.getType().equals("restore_share")) {
                            new setTrialPost2().execute(id);
                        } else if (data.getType().equals("share_app")) {
                            new setTrial().execute(id);
                        }
                    }

                    @Override
                    public void onError(String title) {
                        Toast.makeText(activity, activity.getString(R.string.error) + " " + title, Toast.LENGTH_SHORT).show();
                        // A share failure shows the error with its title and closes the dialog
                        // without calling a trial endpoint.
                        dismiss();
                    }
                }, data.getText2(), data.getAttachments());
            }
        });
        // The test looks only at the main image, while the load below may use the landscape one. A
        // landscape URL is fetched only when the main image contains "http".
        if (data.getImg().contains("http")) {
            bar.setVisibility(View.VISIBLE);
            Glide
                    .with(activity)
                    .load(getImg(activity, data))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                            // A failed image load closes the whole dialog. Returning false leaves
                            // Glide's own failure handling in place.
                            dismiss();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Title, text and both action buttons are made visible only once the
                            // image is ready, and the spinner is hidden.
                            title.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            dialogButton.setVisibility(View.VISIBLE);
                            dialogButtonCancel.setVisibility(View.VISIBLE);
                            bar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(img);
        } else {
            // Without a web image, the views are shown at once and no spinner is used.
            title.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.VISIBLE);
            dialogButtonCancel.setVisibility(View.VISIBLE);
        }
        return customView;
    }

    /**
     * Background POST to the restore-share trial endpoint with the owner id. It returns the
     * response body on HTTP 200, or null on any other status or I/O error.
     */
    private class setTrialPost2 extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... strings) {
            HttpClient httpclient = new DefaultHttpClient();
            String responseString = null;
            try {
                String url = "https://app-backend.example/trial/setTrialPost2.php?id=" + strings[0];
                HttpResponse response = httpclient.execute(new HttpPost(url));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    // Closes the unread body to release the connection. The thrown IOException is
                    // caught just below, so any non-200 ends as null.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException ignored){
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result or a finishing activity skips everything, including dismiss, so a
            // network failure leaves the dialog open with no message.
            if (s != null && !activity.isFinishing()) {
                // Only the exact body "1" counts as success; any other text, such as "1\n", shows
                // the error toast.
                if (s.equals("1")) {
                    PreferenceHelper.getInstance(activity).setPremiumTemp(true);
                    sendCompleteBilling(activity, true);
                    Toast.makeText(activity, R.string.buy_activity_ad_disable, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        }
    }

    /**
     * Same flow as setTrialPost2 but calls the share-app trial endpoint; the success, error and
     * dismiss handling in onPostExecute is identical.
     */
    private class setTrial extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... strings) {
            HttpClient httpclient = new DefaultHttpClient();
            String responseString = null;
            try {
                String url = "https://app-backend.example/trial/setTrial.php?id=" + strings[0];
                HttpResponse response = httpclient.execute(new HttpPost(url));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IOException ignored){
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && !activity.isFinishing()) {
                if (s.equals("1")) {
                    PreferenceHelper.getInstance(activity).setPremiumTemp(true);
                    sendCompleteBilling(activity, true);
                    Toast.makeText(activity, R.string.buy_activity_ad_disable, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        }
    }
}
