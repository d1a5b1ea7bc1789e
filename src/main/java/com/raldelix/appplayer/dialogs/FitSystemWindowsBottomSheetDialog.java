/*
 * After the sheet is built, onCreate lets its content lay out behind the status and navigation
 * bars. It also makes the sheet skip the collapsed state, so it opens at full height and, when
 * dragged down, hides directly instead of collapsing.
 */
package com.raldelix.appplayer.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** A bottom sheet whose window lays out under the system bars and opens fully expanded. */
public class FitSystemWindowsBottomSheetDialog extends BottomSheetDialog {

    public FitSystemWindowsBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window can be null; in that case only the sheet behaviour is set.
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
    }
}
