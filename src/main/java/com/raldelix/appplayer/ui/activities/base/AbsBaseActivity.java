/*
 * Tracks whether the storage permission is held and calls onHasPermissionsChanged when that
 * changes between onCreate, a later onResume or a permission result. By default the hook recreates
 * the activity on the main looper. The other methods colour the status bar, navigation bar and
 * recents entry from ThemeStore, and choose dark or light status bar icons from how light the
 * colour is.
 */
package com.raldelix.appplayer.ui.activities.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.raldelix.appthemehelper.ThemeStore;
import com.raldelix.appthemehelper.util.ColorUtil;

/**
 * The app's base activity: window colours from the theme and the storage permission the local
 * library needs.
 */
public abstract class AbsBaseActivity extends AppCompatActivity {
    public static final int PERMISSION_REQUEST = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Holds the permission state last seen, so the change hook fires once per transition and not
     * on every check.
     */
    private boolean hadPermissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hadPermissions = hasPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean has = hasPermissions();
        // Example: the permission is denied at onCreate, so the stored value is false. The user
        // grants it in system settings and returns; has is true, the two differ, and the hook runs
        // with true.
        if (has != hadPermissions) {
            hadPermissions = has;
            onHasPermissionsChanged(has);
        }
    }

    /** Called when the storage permission was granted or taken away while the activity was away. */
    protected void onHasPermissionsChanged(boolean hasPermissions) {
        postRecreate();
    }

    public boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected void requestPermissions() {
        // Below Marshmallow, permissions come with the install, so there is nothing to request at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are not read; the permission is checked again instead. Because the two
        // values differ here, flipping hadPermissions gives the new state.
        if (requestCode == PERMISSION_REQUEST && hasPermissions() != hadPermissions) {
            hadPermissions = !hadPermissions;
            onHasPermissionsChanged(hadPermissions);
        }
    }

    /** Recreates the activity once the current message has been handled. */
    public void postRecreate() {
        // Posted, so the activity is recreated after the current callback returns and not inside
        // it.
        new Handler(Looper.getMainLooper()).post(this::recreate);
    }

    /** Where snackbars go: the content view unless an activity names another. */
    protected View getSnackBarContainer() {
        return getWindow().getDecorView();
    }

    /** Lets the content draw under a transparent status bar. */
    public void setDrawUnderStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Colour 0 is fully transparent, so content drawn under the bar shows through.
        getWindow().setStatusBarColor(0);
    }

    public void setStatusbarColorAutoDark() {
        setStatusbarColor(ThemeStore.Companion.primaryColorDark(this));
    }

    private void setStatusbarColor(int color) {
        getWindow().setStatusBarColor(color);
        setLightStatusbar(ColorUtil.isColorLight(color));
    }

    private void setLightStatusbar(boolean light) {
        View decor = getWindow().getDecorView();
        // Starts from the current flags so that other visibility bits stay set; below M the flags
        // are written back unchanged.
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setNavigationbarColorAuto() {
        getWindow().setNavigationBarColor(ThemeStore.Companion.primaryColor(this));
    }

    public void setTaskDescriptionColorAuto() {
        // OR-ing with 0xFF000000 sets full alpha, so 0x80336699 becomes 0xFF336699; a task
        // description's colour must be opaque.
        setTaskDescription(new ActivityManager.TaskDescription((String) getTitle(), null,
                ThemeStore.Companion.primaryColor(this) | 0xFF000000));
    }
}
