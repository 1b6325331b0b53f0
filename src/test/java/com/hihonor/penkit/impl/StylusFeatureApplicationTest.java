/*
 * Checks that Robolectric starts the manifest's application as a StylusFeatureApplication and that
 * NotesUtils.getAppContext() returns that same instance.
 */
package com.hihonor.penkit.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import note.util.NotesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StylusFeatureApplicationTest {
    @Test
    public void manifestApplicationStartsAndSharesItsContext() {
        Object application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof StylusFeatureApplication);
        // assertSame compares identity, so a NotesUtils context that wraps the application or is
        // any other Context fails.
        assertSame(application, NotesUtils.getAppContext());
    }
}
