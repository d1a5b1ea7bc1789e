/*
 * Asks the user to confirm deleting an equaliser preset by name. When Delete is pressed it removes
 * the preset through PresetsEqualiser, sets the stored EQ preset value to 0 and sends the
 * "equalizer_finish" broadcast. This is the same action string the preset creation dialog sends
 * after it saves a preset.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.providers.PresetsEqualiser;
import com.raldelix.appplayer.util.PreferenceHelper;

import kotlin.Unit;

public class DeletePresetDialog extends DialogFragment {

    private Unit confirmPresetDeletion(String name, MaterialDialog materialDialog) {
        // Without an attached activity there is no context for the singletons or the broadcast, so
        // nothing is removed.
        if (getActivity() == null) {
            return null;
        }
        PresetsEqualiser.getInstance(getActivity()).removePreset(name);

        // The stored preset value becomes 0 whichever preset was removed.
        PreferenceHelper.getInstance(getActivity()).setEQPreset(0);
        Intent intent = new Intent("equalizer_finish");
        getActivity().sendBroadcast(intent);

        return null;
    }

    @NonNull
    public static DeletePresetDialog create(String preset) {
        //instance of the dialog
        DeletePresetDialog dialog = new DeletePresetDialog();

        //arguments
        Bundle args = new Bundle();
        args.putString("name", preset);

        //set arguments
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same name is shown in the message and passed to the Delete callback, so the preset
        // shown is the preset removed.
        String presetName = getArguments().getString("name");

        String template = getString(R.string.delete_preset_x, presetName);
        Spanned message = Html.fromHtml(template);

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.delete_preset, null);
        dialog.message(null, message, null);
        dialog.positiveButton(R.string.delete_action, null, (materialDialog) -> confirmPresetDeletion(presetName, materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, null);

        return dialog;
    }
}
