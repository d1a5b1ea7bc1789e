/*
 * Checks under Robolectric that a RelaxApiService built on the test application gives a non-null
 * client from getApiService.
 */
package com.raldelix.backend.rest;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelaxApiServiceTest {

    @Test
    public void buildsItsClient() {
        assertNotNull(new RelaxApiService(RuntimeEnvironment.getApplication()).getApiService());
    }
}
