/*
 * Shows a non-cancelable promotional dialog built from an AdsData object, and for share-type ads
 * grants a temporary premium through a backend call. showDialog sets the dialog and activity
 * fields, which the two inner AsyncTasks later use, so it has to run before either task starts.
 * Each button records the ad id as opened. The main button opens a URL or PremiumActivity, or, for
 * share types, switches the dialog to an editable post. The send button shares through
 * AudioService and then runs the matching task, whose "1" reply sets the temporary premium flag
 * and broadcasts a billing-finished intent.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class DialogAds {
    /**
     * Both fields are used by the inner tasks after their network requests return.
     */
    private Dialog dialog;
    private Activity activity;

    /**
     * The flag travels as the "restore_bol" extra on the "billing_service.billing_finished"
     * broadcast; any receiver for that action reacts to it.
     */
    private void sendCompleteBilling(Activity context, Boolean bool) {
        Intent intent = new Intent("billing_service.billing_finished");
        intent.putExtra("restore_bol", bool);
        context.sendBroadcast(intent);
    }

    public void showDialog(final Activity activity, final AdsData data) {
        this.activity = activity;
        // Because the dialog is not cancelable, the back button does not close it; only the
        // buttons, a failed image load or a finished trial request dismiss it.
        dialog = new Dialog(activity, R.style.VK_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ads);

        final AudioService audioService = new AudioService(activity);

        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        ImageView imageView = dialog.findViewById(R.id.img);

        // This title view id comes from the VK SDK's R class, not the app's own.
        final TextView title = dialog.findViewById(com.vk.sdk.R.id.title);
        final TextView message = dialog.findViewById(R.id.message);

        final EditText editText = dialog.findViewById(R.id.editText);

        title.setText(data.getTitle());
        message.setText(data.getText());

        Button btnYes = dialog.findViewById(R.id.read_btn);
        final Button btnShare = dialog.findViewById(R.id.share_btn);
        TextView btnCancel = dialog.findViewById(R.id.no_btn);

        btnYes.setText(data.getBtnText());

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is marked as opened before anything else happens; cancel and send do the
                // same.
                PreferenceHelper.getInstance(activity).setOpenAdId(data.getId(), true);

                // Share-type ads switch the dialog to an editable post with a send button
                if (data.getType().equals("restore_share") || data.getType().equals("share_app")) {
                    btnYes.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    editText.setText(data.getText2());
                    editText.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    message.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    btnShare.setText(activity.getResources().getString(R.string.vk_send));
                    btnShare.setVisibility(View.VISIBLE);

                } else {
                    // A "disabled" ad opens PremiumActivity, and any other non-share type opens
                    // its URL. If the URL is null, no activity starts, but the dialog still
                    // closes.
                    if (data.getType().equals("disabled")) {
                        activity.startActivity(new Intent(activity, PremiumActivity.class));
                    } else {
                        if (data.getUrl() != null) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())));
                        }
                    }

                    // Share types never reach this line; the dialog stays open so the user can
                    // send the edited post.
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance(activity).setOpenAdId(data.getId(), true);
                dialog.dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner id from preferences is used both for the share request and as the id
                // sent to the trial endpoint.
                final int id = PreferenceHelper.getInstance(activity).getOwnerId();
                PreferenceHelper.getInstance(activity).setOpenAdId(data.getId(), true);

                // After a successful share, the ad type decides which trial task runs. For any
                // other type, nothing more happens and the dialog stays open.
                audioService.sharePlayer(id, new AudioService.ListenerTitle() {
                    @Override
                    public void onComplete(String title) {
                        if (data.getType().equals("restore_share")) {
                            new setTrialPost2().execute(id);
                        } else if (data.getType().equals("share_app")) {
                            new setTrial().execute(id);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The service's error text is appended after the localized error word, and
                        // the dialog is closed.
                        Toast.makeText(activity, activity.getString(R.string.error) + " " + error, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }, data.getText2(), data.getAttachments());
            }
        });

        // Only an image string containing "http" triggers a load with a spinner. For example, an
        // empty string skips straight to showing the text and buttons.
        if (data.getImg().contains("http")) {
            progressBar.setVisibility(View.VISIBLE);

            // Both callbacks return false, so Glide still applies its default handling: on
            // success, the drawable is set into imageView.
            Glide.with(activity).load(getImg(activity, data)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // A failed image closes the whole dialog instead of showing the text without
                    // an image.
                    dialog.dismiss();
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    title.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    btnYes.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } else {
            title.setVisibility(View.VISIBLE);
            message.setVisibility(View.VISIBLE);
            btnYes.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }

        // This skips showing the window when the activity is already finishing, since it has
        // nowhere to attach.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Portrait always uses img. Landscape uses imgLand when it is non-empty and falls back to img
     * otherwise; for example, an empty imgLand in landscape still returns img.
     */
    private String getImg(Activity activity, AdsData data) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return data.getImg();
        } else {
            if (data.getImgLand().length() > 0) {
                return data.getImgLand();
            } else {
                return data.getImg();
            }
        }
    }

    /**
     * Runs for "restore_share" ads. It POSTs the owner id as a query parameter and returns the
     * response body, or null on a non-200 status or an IO error.
     */
    private class setTrialPost2 extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            HttpClient httpclient = new DefaultHttpClient();
            String json_string = null;

            try {
                String link = "https://player-backend.example/trial/setTrialPost2.php?id=" + params[0];
                HttpPost httppost = new HttpPost(link);

                HttpResponse response = httpclient.execute(httppost);
                StatusLine statusLine = response.getStatusLine();

                // On a non-200 status, the content stream is closed to release the connection, and
                // the thrown IOException becomes a null result in the catch below.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    json_string = out.toString();
                    out.close();
                } else {
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (IOException e) {
                return null;
            }

            return json_string;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null result or a finishing activity ends here with no toast, and the dialog is
            // left as it is.
            if (result == null || activity.isFinishing())
                return;

            // "1" means the server granted the temporary premium
            if (result.equals("1")) {
                PreferenceHelper.getInstance(activity).setPremiumTemp(true);
                sendCompleteBilling(activity, true);
                Toast.makeText(activity, activity.getString(R.string.buy_activity_ad_disable), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            // The dialog is closed after either the success or the error toast.
            dialog.dismiss();
        }
    }

    /**
     * This is the same request and result handling as setTrialPost2, but it runs for "share_app"
     * ads and uses the setTrial endpoint.
     */
    private class setTrial extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            HttpClient httpclient = new DefaultHttpClient();
            String json_string = null;

            try {
                String link = "https://player-backend.example/trial/setTrial.php?id=" + params[0];
                HttpPost httppost = new HttpPost(link);

                HttpResponse response = httpclient.execute(httppost);
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    json_string = out.toString();
                    out.close();
                } else {
                    response.getEntity().getContent().close();
                    // As above, a non-200 status closes the stream and ends with a null result.
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (IOException e) {
                return null;
            }
            return json_string;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Here too, null or a finishing activity returns early without dismissing the dialog.
            if (result == null || activity.isFinishing())
                return;
                if (result.equals("1")) {
                    PreferenceHelper.getInstance(activity).setPremiumTemp(true);
                    sendCompleteBilling(activity, true);
                    Toast.makeText(activity, activity.getString(R.string.buy_activity_ad_disable), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether or not the reply was "1".
                dialog.dismiss();
        }
    }
}
