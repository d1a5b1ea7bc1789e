/*
 * Shows a VK login form and drives it through OfLogin tasks, which receive the dialog and report
 * back through authDialogCallback. The login and password are kept in a shared two-element array,
 * so a later callback can run a new OfLogin with the same credentials plus the extra string it
 * received. Closing the form broadcasts an auth-finished event with user id -1 before dismissing.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.raldelix.appplayer.R;
import com.raldelix.vk.api.AuthDialogCallback;
import com.raldelix.vk.api.OfLogin;

public class AuthDialog extends DialogFragment implements AuthDialogCallback<String> {

    private MaterialButton loginButton;
    private AppCompatImageButton btnClose;
    private FragmentActivity activity;
    private ProgressBar progress;
    /**
     * Index 0 holds the login and index 1 the password. The array is overwritten on each attempt
     * and reused for follow-up attempts from authDialogCallback.
     */
    private String[] loginPassword = new String[2];

    private void startLogin(String[] loginPassword) {
        // The first attempt passes an empty string as the last argument; follow-ups pass the
        // callback's result instead.
        OfLogin of = new OfLogin(activity, getDialog(), this,"");
        of.execute(loginPassword);
        progress.setVisibility(View.VISIBLE);
    }

    private boolean onPasswordKey(TextInputEditText login,TextInputEditText pass, View view, int keyCode, KeyEvent event) {
        // Enter on the password field submits only on key-down, so the matching key-up does not
        // start a second login. Unlike the button, this path does not check connectivity first.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            loginPassword[0] = login.getText().toString();
            loginPassword[1] = pass.getText().toString();
            startLogin(loginPassword);
            // Returning true consumes Enter so the field does not also handle it.
            return true;
        }
        return false;
    }

    private void onLoginClicked(TextInputEditText login, TextInputEditText pass, View view) {
        if (isNetworkAvailable()) {
            loginPassword[0] = String.valueOf(login.getText());
            loginPassword[1] = String.valueOf(pass.getText());
            startLogin(loginPassword);
        } else {
            // Offline clicks hide the spinner and show a message without starting a login.
            progress.setVisibility(View.GONE);
            Toast.makeText(activity, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onCloseClicked(View view) {
        final Intent intent = new Intent("auth_service.auth_finished");
        // User id -1 in the auth-finished broadcast tells listeners the dialog was closed without
        // logging in.
        intent.putExtra("user_id", -1);
        activity.sendBroadcast(intent);
        dismiss();
    }

    @Override
    public void authDialogCallback(String result) {
        // "error" hides the spinner, and "refreshToken" only keeps it shown. Any other result
        // starts another OfLogin that carries that result with the stored credentials, if the
        // network is up.
        if (!result.equals("error")) {
            if (result.equals("refreshToken")) {
                progress.setVisibility(View.VISIBLE);
            } else {
                if (isNetworkAvailable()) {
                    progress.setVisibility(View.VISIBLE);
                    OfLogin ofLogin = new OfLogin(activity, getDialog(), this, result);
                    ofLogin.execute(loginPassword);
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    progress.setVisibility(View.GONE);
                }
            }
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    public boolean isNetworkAvailable() {
        // The connection is considered available only when there is an active network that reports
        // itself connected.
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.auth_dialog, null);
        // Must be set before onCreateView, whose click handlers use this field.
        activity = getActivity();
        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(customView), true, true, false, false);
        // Taps outside do not close the dialog, so the close button is the on-screen exit and the
        // one that broadcasts the -1 result.
        dialog.cancelOnTouchOutside(false);
        dialog.cornerRadius(16f, null);
        return dialog;
    }

    public View onCreateView(View customView) {
        loginButton = customView.findViewById(R.id.btn_login);
        btnClose = customView.findViewById(R.id.btn_close);
        progress = customView.findViewById(R.id.progress);
        final TextInputEditText login = customView.findViewById(R.id.input_email);
        final TextInputEditText pass = customView.findViewById(R.id.input_password);
        // The listeners capture both input fields and read their text only when Enter is pressed
        // or a button is clicked.
        pass.setOnKeyListener((view, keyCode, event) -> onPasswordKey(login, pass, view, keyCode, event));
        loginButton.setOnClickListener(view -> onLoginClicked(login, pass, view));
        btnClose.setOnClickListener(view -> onCloseClicked(view));
        return customView;
    }
}
