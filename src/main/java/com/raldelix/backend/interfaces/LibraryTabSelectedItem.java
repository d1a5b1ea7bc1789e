/*
 * Callback interface receiving a Fragment through its single selectedFragment method.
 */
package com.raldelix.backend.interfaces;

import androidx.fragment.app.Fragment;

public interface LibraryTabSelectedItem {

    void selectedFragment(Fragment fragment);
}
