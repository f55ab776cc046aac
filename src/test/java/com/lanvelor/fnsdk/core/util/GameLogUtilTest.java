/*
 * Checks how GameLogUtil's log and toast switches are turned on from Intent extras and from both
 * parameter types, and where a toast goes when no context is given.
 */
package com.lanvelor.fnsdk.core.util;

import static com.lanvelor.fnsdk.core.util.GameLogUtil.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.lib.sdk.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameLogUtilTest {

    /**
     * The switches are static, so they are reset after each test.
     */
    @After
    public void off() {
        openGameLog(false);
        openToast(false);
    }

    /**
     * Reads both switches, then resets them so that each check below starts from off.
     */
    String state() {
        String s = isOpen() + " " + isShowToast();
        off();
        return s;
    }

    @Test
    public void showToastFallsBackToSdkActivity() {
        FNSDK.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // With a null context, the toast goes through the Activity set on FNSDK.
        GameLogUtil.showToast(null, "tip");
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentAndParamsTurnLogAndToastOn() {
        // A string "TRUE" and a boolean true both count as on.
        checkIntent(Robolectric.buildActivity(Activity.class, new Intent().putExtra("fnShowLog", "TRUE")
                .putExtra("fnToastLog", true)).get());
        SsjjFNParams p = new SsjjFNParams();
        p.put("fnShowLog", "1");
        p.put("fnToastLog", "true");
        FNParam f = new FNParam();
        f.put("fnShowLog", "true");
        f.put("fnToastLog", "1");
        String s = state();
        checkParam(p);
        s += " " + state();
        checkParam(f);
        s += " " + state();
        // "yes" and "0" leave both switches off.
        f.put("fnShowLog", "yes");
        f.put("fnToastLog", "0");
        checkParam(f);
        assertEquals("true true true true true true false false", s + " " + state());
    }
}
