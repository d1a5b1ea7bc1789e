/*
 * The Builder collects the threshold, session count, colour resources and listener, and build
 * passes them to the dialog, which reads them in onCreate and show. show counts calls in shared
 * preferences and lets only every session-th call through. onCreate builds the layout: a title, a
 * five-star bar, a hidden feedback field with a send button, and a later button. A rating change
 * either opens the store page and closes the dialog, or reveals the feedback field.
 */
package com.raldelix.appplayer.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.raldelix.appplayer.R;

/**
 * Asks for a rating once every "session" starts: a rating at or above the threshold opens the
 * app's store page, a lower one asks what could be better and hands the text to the listener.
 */
public class RatingDialog extends AppCompatDialog {
    private final Builder builder;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp converted to pixels; on a density of 2.0, pad is 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.rating_dialog_title);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // The builder holds colour resource ids, which are resolved here.
        ratingBar.setProgressTintList(ColorStateList.valueOf(context.getResources().getColor(builder.ratingBarColor)));
        EditText feedback = new EditText(context);
        feedback.setHint(R.string.rating_dialog_feedback_hint);
        feedback.setTextColor(context.getResources().getColor(builder.feedbackTextColor));
        feedback.setVisibility(android.view.View.GONE);
        Button submit = new Button(context);
        submit.setText(R.string.rating_dialog_send_feedback);
        submit.setVisibility(android.view.View.GONE);
        Button later = new Button(context);
        later.setText(R.string.rating_dialog_negative);
        later.setOnClickListener(v -> dismiss());
        // fromUser is not checked, so any change counts. With the default threshold of 4, 4 or 5
        // stars open the store, while 1 to 3 stars show the form.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (rating >= builder.threshold) {
                openStore(context);
                dismiss();
            } else {
                feedback.setVisibility(android.view.View.VISIBLE);
                submit.setVisibility(android.view.View.VISIBLE);
            }
        });
        submit.setOnClickListener(v -> {
            // The feedback is trimmed, and an empty field is still sent as "".
            if (builder.listener != null) builder.listener.onFormSubmitted(feedback.getText().toString().trim());
            dismiss();
        });
        root.addView(title);
        root.addView(ratingBar);
        root.addView(feedback);
        root.addView(submit);
        root.addView(later);
        setContentView(root);
    }

    private static void openStore(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        // The store app's market: link is tried first; if no app handles it, the web page opens
        // instead. NEW_TASK lets a context that is not an activity start it.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Shows the dialog on every session-th call. */
    @Override
    public void show() {
        SharedPreferences prefs = getContext().getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        // With session 3, calls one and two store 1 and 2; the third reaches 3, stores 0 and shows
        // the dialog. A session of 1 or less shows it on every call.
        int count = prefs.getInt("session_count", 0) + 1;
        prefs.edit().putInt("session_count", count >= builder.session ? 0 : count).apply();
        if (count >= builder.session) super.show();
    }

    public static class Builder {
        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        /**
         * Out of 5 stars; ratings at or above this value go to the store.
         */
        private float threshold = 4;
        /**
         * 1 means the dialog shows on every call.
         */
        private int session = 1;
        private int ratingBarColor = R.color.secondary_text_light;
        private int feedbackTextColor = R.color.secondary_text_light;
        private RatingDialogFormListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder ratingBarColor(int colorRes) {
            ratingBarColor = colorRes;
            return this;
        }

        public Builder feedbackTextColor(int colorRes) {
            feedbackTextColor = colorRes;
            return this;
        }

        /**
         * The listener can stay null; in that case, sending only closes the dialog.
         */
        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.listener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
