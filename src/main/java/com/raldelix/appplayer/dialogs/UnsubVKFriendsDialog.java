/*
 * Asks the user to confirm removing a VK friend and, on yes, has AudioService unsubscribe that
 * friend's id. The Friends object goes through the fragment arguments from create to
 * onCreateDialog, which builds the message from it and wires the yes button to unsubscribeFriend.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.service.AudioService;

import kotlin.Unit;

public class UnsubVKFriendsDialog extends DialogFragment {

    @NonNull
    public static UnsubVKFriendsDialog create(Friends friends) {
        UnsubVKFriendsDialog dialog = new UnsubVKFriendsDialog();
        Bundle args = new Bundle();
        args.putParcelable("friends", friends);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Friends friends = getArguments().getParcelable("friends");
        // The full name is formatted into the resource string before Html.fromHtml, so markup in
        // the resource text is rendered.
        Spanned title = Html.fromHtml(getString(R.string.delete_friend_confirm, friends.getFullName()));

        MaterialDialog builder = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        builder.title(R.string.delete_friend,null);
        builder.message(null, title, null);
        builder.positiveButton(R.string.yes, null, dialog -> unsubscribeFriend(friends, dialog));
        builder.negativeButton(android.R.string.no, null, null);
        return builder;
    }

    /**
     * Returns null as Kotlin's Unit for the button callback. The null-activity check covers a
     * fragment that is detached when the button fires, and then no request is sent. The dialog
     * parameter is not read.
     */
    private Unit unsubscribeFriend(Friends model, MaterialDialog dialog) {
        if (getActivity() == null) {
            return null;
        }
        new AudioService(getActivity()).unsubFriend(model.getId());
        return null;
    }
}
