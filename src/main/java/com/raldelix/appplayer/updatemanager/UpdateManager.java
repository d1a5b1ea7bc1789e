/*
 * Builder gathers the activity and a Checker. start passes offer to the checker as its callback,
 * so offer runs whenever the checker reports. offer ignores a null result, a result with no new
 * version, or an activity that is finishing. Otherwise it records the version name and shows the
 * update dialog.
 */
package com.raldelix.appplayer.updatemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.VersionInfo;
import com.raldelix.appplayer.updatemanager.utils.SPUtil;

/**
 * Offers a new version: the checker reports the version, the offer dialog shows its log, and
 * "Update" opens the version's download address. A version that is a must can't be put off.
 */
public class UpdateManager {

    public interface CheckCallback {
        void result(VersionInfo versionInfo);
    }

    public interface Checker {
        void check(CheckCallback callback);
    }

    private final Builder builder;

    private UpdateManager(Builder builder) {
        this.builder = builder;
    }

    public void start() {
        // setChecker must have been called first, because a null checker fails here.
        builder.checker.check(this::offer);
    }

    private void offer(VersionInfo info) {
        Activity activity = builder.activity;
        // Skipping a finishing activity avoids showing a dialog on a window that is closing.
        if (info == null || !info.isHasNewVersion() || activity.isFinishing()) return;
        // The version name is saved before the dialog shows, so it is recorded even if the user
        // declines.
        SPUtil.saveApkVerName(activity, info.getVersion());
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(null, activity.getString(R.string.update_title, info.getVersion()));
        dialog.message(null, info.getLog(), null);
        dialog.positiveButton(R.string.update_action, null, d -> {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getApkUrl())));
            // The Kotlin callback's Unit result is satisfied by null here.
            return null;
        });
        // A required version gets no Later button and cannot be dismissed by back or an outside
        // tap, so Update is the only way out.
        if (!info.isMust()) dialog.negativeButton(R.string.update_later, null, null);
        dialog.cancelable(!info.isMust());
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private Checker checker;
        boolean showDialogInDownloading;
        boolean showBackgroundDownload;
        boolean showNotification;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setChecker(Checker checker) {
            this.checker = checker;
            return this;
        }

        public Builder showDialogInDownloading(boolean show) {
            showDialogInDownloading = show;
            return this;
        }

        public Builder showBackgroundDownload(boolean show) {
            showBackgroundDownload = show;
            return this;
        }

        public Builder showNotification(boolean show) {
            showNotification = show;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
