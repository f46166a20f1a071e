/*
 * Checks that Robolectric creates the application named in the manifest, that getInstance returns
 * that same object, and that the static wxApi is set once the app has started.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QBikeApplicationTest {

    @Test
    public void startsFromTheManifest() {
        QBikeApplication app = (QBikeApplication) RuntimeEnvironment.getApplication();
        assertSame(app, QBikeApplication.getInstance());
        assertNotNull(QBikeApplication.wxApi);
    }
}
