/*
 * Asks the user to confirm leaving a VK group and, on yes, has AudioService unsubscribe that
 * group's id. The Group goes through the fragment arguments from create to onCreateDialog, which
 * builds the message from its name and wires the yes button to unsubscribeGroup.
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
import com.raldelix.appplayer.model.vk.Group;
import com.raldelix.appplayer.service.AudioService;

import kotlin.Unit;

public class UnsubVKGroupDialog extends DialogFragment {

    @NonNull
    public static UnsubVKGroupDialog create(Group group) {
        UnsubVKGroupDialog dialog = new UnsubVKGroupDialog();
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Group group = getArguments().getParcelable("group");
        // The group name is formatted into the resource string before Html.fromHtml, so markup in
        // the resource text is rendered.
        Spanned title = Html.fromHtml(getString(R.string.action_unsubscribe_group, group.getName()));

        MaterialDialog builder = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        builder.title(R.string.menu_vk_action_unsubscribe, null);
        builder.message(null, title, null);
        builder.positiveButton(R.string.yes, null, dialog -> unsubscribeGroup(group, dialog));
        builder.negativeButton(android.R.string.no, null, null);
        return builder;
    }

    /**
     * Returns null as Kotlin's Unit for the button callback. The null-activity check covers a
     * detached fragment, and then no request is made. The dialog parameter is not read.
     */
    private Unit unsubscribeGroup(Group model, MaterialDialog dialog) {
        if (getActivity() == null) {
            return null;
        }
        new AudioService(getActivity()).unsubGroup(model.getId());
        return null;
    }
}
