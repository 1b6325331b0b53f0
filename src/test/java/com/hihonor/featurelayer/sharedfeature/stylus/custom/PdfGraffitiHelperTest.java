package com.hihonor.featurelayer.sharedfeature.stylus.custom;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host asks the helper for a pdf page's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfGraffitiHelperTest {
    @Test
    public void theHelperHandsTheCallToTheEngine() {
        // the phone engine draws no pdf page
        assertNull(PdfGraffitiHelper.getInstance().getBitmap(1, 1, "a.pdf", null, null, null));
    }
}
