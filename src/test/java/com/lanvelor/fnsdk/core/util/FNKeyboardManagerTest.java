/*
 * Checks that FNKeyboardManager reports keyboard state to a listener only while the listener is
 * registered with a real Activity.
 */
package com.lanvelor.fnsdk.core.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanvelor.fnsdk.core.SsjjFNListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FNKeyboardManagerTest {

    @Test
    public void reportsKeyboardStateUntilRemoved() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> r = new ArrayList<>();
        SsjjFNListener l = (code, msg, p) -> r.add(code + " " + p.get("isShow") + " " + p.get("heightPixels"));
        FNKeyboardManager m = FNKeyboardManager.getInstance();
        // A null activity gets one code-1 callback with neither isShow nor heightPixels.
        m.setCallbackKeyboardChange(null, l);
        m.setCallbackKeyboardChange(a, l);
        ShadowLooper.idleMainLooper();
        // The two registrations with the activity yield a single hidden-keyboard report, "0 false
        // 0".
        m.setCallbackKeyboardChange(a, l);
        m.removeCallbackKeyboardChange(l);
        // After removal, a layout pass on the decor view must report nothing more.
        a.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
        assertEquals("[1 null null, 0 false 0]", r.toString());
    }
}
