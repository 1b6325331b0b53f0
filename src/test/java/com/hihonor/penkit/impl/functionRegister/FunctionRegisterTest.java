/*
 * Registers every function on the HnStylusInterfaceManager singleton. It then checks that
 * checkFunctionValid accepts a registered module and function pair, and rejects an unknown
 * function or an unknown module.
 */
package com.hihonor.penkit.impl.functionRegister;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FunctionRegisterTest {
    @Test
    public void registeredFunctionsAreValidAndOthersAreNot() {
        HnStylusInterfaceManager manager = HnStylusInterfaceManager.getInstance();
        // The manager is a process-wide singleton, so this registration stays in place for any
        // other test in the same JVM.
        FunctionRegister.registerAll(manager);

        assertTrue(manager.checkFunctionValid("NotePageThumbnailHelper", "getThumbnail"));
        assertFalse(manager.checkFunctionValid("NotePageThumbnailHelper", "noSuchFunction"));
        assertFalse(manager.checkFunctionValid("NoSuchModule", "getThumbnail"));
    }
}
