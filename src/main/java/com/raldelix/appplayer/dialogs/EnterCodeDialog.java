/*
 * The dialog only reads the code. CheckCode posts the code on a background thread and, back on the
 * main thread, stores both premium flags, broadcasts the billing-finished action with restore_bol
 * set, and shows a toast. An empty code sends nothing.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.textfield.TextInputEditText;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.util.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Premium by code: the code server answers "1" for a valid code, which turns premium on; any
 * other answer, or none, refuses the code.
 */
public class EnterCodeDialog extends DialogFragment {

    /**
     * The activity argument is not used; each call gives a new dialog.
     */
    public static EnterCodeDialog create(Activity activity) {
        return new EnterCodeDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_enter_code, null);
        TextInputEditText input = view.findViewById(R.id.input_code);
        MaterialDialog dialog = new MaterialDialog(requireActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.enter_code_title, null);
        DialogCustomViewExtKt.customView(dialog, null, view, false, false, false, false);
        dialog.positiveButton(R.string.enter_code_action, null, d -> {
            String code = input.getText() == null ? "" : input.getText().toString().trim();
            // CheckCode holds the activity rather than this fragment, so its result can still be
            // shown after the dialog has closed.
            if (!code.isEmpty()) new CheckCode(requireActivity()).execute(code);
            return null;
        });
        dialog.negativeButton(android.R.string.cancel, null, null);
        return dialog;
    }

    /**
     * Static, so it keeps no reference to the fragment. Its result is the trimmed response body,
     * or null on a status other than 200 or on an I/O error.
     */
    private static class CheckCode extends AsyncTask<String, Void, String> {
        private final Activity activity;

        CheckCode(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The code is URL-encoded so spaces or '&' stay inside the parameter; for example,
                // "a b&c" is sent as "a+b%26c".
                HttpResponse response = new DefaultHttpClient().execute(new HttpPost("https://code-service.example/restore/index.php?code="
                        + URLEncoder.encode(params[0], "UTF-8")));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    // Closing the unread body releases the connection before returning.
                    response.getEntity().getContent().close();
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                return out.toString().trim();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A finishing activity gets no preference change, broadcast or toast.
            if (activity.isFinishing()) return;
            // Only the text "1" after trimming passes, so "1\n" is accepted, while null, "01" or
            // "true" are refused.
            if ("1".equals(result)) {
                PreferenceHelper.getInstance(activity).setPremiumCode(true);
                PreferenceHelper.getInstance(activity).setPremium(true);
                // Receivers of this action see restore_bol set to true.
                activity.sendBroadcast(new Intent("billing_service.billing_finished").putExtra("restore_bol", true));
                Toast.makeText(activity, R.string.buy_activity_ad_restore, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.code_is_invalid, Toast.LENGTH_LONG).show();
            }
        }
    }
}
