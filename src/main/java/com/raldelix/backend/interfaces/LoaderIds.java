/*
 * Interface fields are implicitly public static final; FOLDERS_FRAGMENT fixes the value 5.
 */
package com.raldelix.backend.interfaces;

public interface LoaderIds {

    int FOLDERS_FRAGMENT = 5;
}
