/*
 * Shows a dialog that asks for a name and saves the current equaliser band values as a new preset
 * under that name. create puts a number and the band array into the arguments. onCreateDialog
 * builds the dialog and calls onCreateView to bind the input fields, which the Create button and
 * the Enter key both need. createPreset then checks the name, stores the preset, updates the
 * stored EQ preset value, sends the "equalizer_finish" broadcast and closes the dialog.
 */
package com.raldelix.appplayer.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raldelix.appplayer.R;
import com.raldelix.appplayer.providers.PresetsEqualiser;
import com.raldelix.appplayer.util.PreferenceHelper;

import kotlin.Unit;

public class CreatePresetDialog extends DialogFragment {
    private TextInputLayout actionNewPresetContainer;
    private TextInputEditText actionNewPreset;

    /**
     * The Unit return type matches the Kotlin button callback, and the null result carries no
     * value.
     */
    private Unit onCreatePresetClicked(MaterialDialog materialDialog) {
        createPreset(actionNewPreset.getText().toString());
        return null;
    }

    private Unit onCancelClicked(MaterialDialog materialDialog) {
        dismiss();
        return null;
    }

    /**
     * The presetId value is stored under the key "size", and createPreset later reads it back and
     * adds one to it.
     */
    @NonNull
    public static CreatePresetDialog create(int presetId, int[] EQValues) {
        //instance of the dialog
        CreatePresetDialog dialog = new CreatePresetDialog();

        //arguments
        Bundle args = new Bundle();
        args.putInt("size", presetId);
        args.putIntArray("bands", EQValues);

        //set arguments
        dialog.setArguments(args);

        //return the dialog
        return dialog;
    }

    /**
     * When validation fails nothing happens, so the dialog stays open with the error shown. The
     * name is saved as typed, untrimmed, even though validation trims it.
     */
    private void createPreset(String name) {
        if (validateText()) {
            //get the stored size
            int size = getArguments().getInt("size");
            //get the equalizer bands
            int[] bands = getArguments().getIntArray("bands");

            PresetsEqualiser.getInstance(getActivity()).addPresetImpl(name, bands);

            // The stored value is the argument plus one, e.g. presetId 4 stores 5.
            PreferenceHelper.getInstance(getActivity()).setEQPreset(size + 1);
            Intent intent = new Intent("equalizer_finish");
            getActivity().sendBroadcast(intent);

            dismiss();
        }
    }

    /**
     * Checking ACTION_DOWN makes one Enter press save once instead of on both down and up.
     * Returning true consumes the key so the field does not handle it too.
     */
    private boolean onPresetKeyPressed(View view, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            createPreset(actionNewPreset.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * A blank name such as "   " sets the no_title error and fails; a valid name clears any
     * earlier error.
     */
    private boolean validateText() {
        if (actionNewPreset.getText().toString().trim().isEmpty()) {
            actionNewPresetContainer.setError(getString(R.string.no_title));
            return false;
        } else {
            actionNewPresetContainer.setErrorEnabled(false);
        }

        return true;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_save_preset, null);

        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.new_preset, null);
        DialogCustomViewExtKt.customView(dialog, null, onCreateView(dialogView), true, false, false, false);
        // The buttons no longer close the dialog on their own, so a rejected name keeps it open
        // and Cancel has to call dismiss itself.
        dialog.noAutoDismiss();
        dialog.positiveButton(R.string.create_action, null, (materialDialog) -> onCreatePresetClicked(materialDialog));
        dialog.negativeButton(android.R.string.cancel, null, (materialDialog) -> onCancelClicked(materialDialog));

        return dialog;
    }

    /**
     * This is not the Fragment view callback: onCreateDialog calls it with the inflated layout,
     * and the field references it stores are what validateText and createPreset read.
     */
    public View onCreateView(View view) {
        actionNewPresetContainer = view.findViewById(R.id.actionNewPresetContainer);

        actionNewPreset = view.findViewById(R.id.actionNewPreset);
        actionNewPreset.setOnKeyListener((v, k, e) -> onPresetKeyPressed(v, k, e));

        return view;
    }
}
