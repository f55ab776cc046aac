/*
 * Robolectric tests of ScrmManager's customer-service page. Each test resets the token and the two
 * EnvConfig keys, opens the page with key/value parameters, and reads the URL that the WebView
 * inside the newest dialog loaded. They cover how that URL is assembled (link source, common
 * parameters, token, ext_ parameters), error callbacks, back-key closing with orientation restore,
 * and the domain allow-list check.
 */
package com.lanvelor.fnsdk.core.scrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.lanvelor.fnsdk.core.*;
import com.lanvelor.fnsdk.core.commonweb.policy.FNPolicyManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScrmManagerTest {
    /**
     * EnvConfig key whose JSON lists allowed domains per feature, here under "wv_scrm_kefu".
     */
    static final String ALLOW = "sy_sdk_params_allow_domain";
    Activity act = Robolectric.setupActivity(Activity.class);
    ScrmManager m = ScrmManager.getInstance();

    /**
     * setLoginExt is called with an empty access_token while fnPlatId is "1", then fnPlatId is
     * cleared, so each test starts with no token and no kefu or allow-list config.
     */
    @Before public void reset() {
        SsjjFNLogManager.fnPlatId = "1";
        m.setLoginExt("{\"access_token\":\"\"}");
        SsjjFNLogManager.fnPlatId = "";
        EnvConfig.setConfig(ALLOW, null);
        EnvConfig.setConfig(FNPolicyManager.KEY_KEFU_URL, null);
    }

    /**
     * Takes alternating key and value arguments, for example open("a", "1", "b", "2") puts a=1 and
     * b=2.
     */
    String open(String... kv) {
        SsjjFNParams p = new SsjjFNParams();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        m.openScrmKefu(act, p, null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's content holds the WebView as its first child, matching
        // FNPolicyManager.setContentView.
        WebView w = (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test public void opensKefuPageWithComputedLink() {
        SsjjFNLogManager.fnPlatId = "1";
        m.setLoginExt("{\"access_token\":\"T k\"}");
        EnvConfig.setConfig(FNPolicyManager.KEY_KEFU_URL, "https://conf.example/");
        EnvConfig.setConfig(ALLOW, "{\"wv_scrm_kefu\":[\"kf.example\"]}");
        // ext_a becomes a and its value is encoded, b is dropped for lacking the ext_ prefix, and
        // the login token "T k" wins over ext_oauth_token "other".
        String url = open("kefuUrl", "https://kf.example/p?x=1#/f", "ext_a", "1 x&y", "b", "no",
                "ext_oauth_token", "other");
        // Expected: the new pairs join the existing "x=1" with "&", the common parameters follow
        // a, oauth_token comes last, and the "#/f" fragment stays at the end.
        assertTrue(url, url.matches("https://kf\\.example/p\\?x=1&a=1\\+x%26y&fnpid=1&model=[^&]+"
                + "&os_version=[^&]+&time=\\d+&oauth_token=T\\+k#/f"));
        // The encoded token must never appear in any log line.
        for (ShadowLog.LogItem li : ShadowLog.getLogs()) assertFalse(li.msg, li.msg.contains("T+k"));
    }

    @Test public void linkSourceCommonParamsTokenAndErrors() {
        assertEquals("https://chat.example?oauth_token=o", open("isExcludeCommonParams", "true",
                "ext_oauth_token", "o"));
        EnvConfig.setConfig(FNPolicyManager.KEY_KEFU_URL, "https://conf.example/");
        EnvConfig.setConfig(ALLOW, "{\"wv_scrm_kefu\":[\"kf.example\"]}");
        String url = open("ext_oauth_token", "o");
        // The configured link is used with the common parameters, and fnpid is empty because reset
        // cleared fnPlatId.
        assertTrue(url, url.startsWith("https://conf.example/?fnpid=&model="));
        // Here ext_oauth_token "o" does not reach the URL.
        assertFalse(url, url.contains("oauth_token"));

        int[] code = {-1, -1};
        // A null activity or null params makes the callback receive code 1.
        m.openScrmKefu(null, new SsjjFNParams(), (c, msg, p) -> code[0] = c);
        m.openScrmKefu(act, null, (c, msg, p) -> code[1] = c);
        assertArrayEquals(new int[] {1, 1}, code);
        // Only the two dialogs opened above were shown, so neither error case opened a dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test public void backKeyClosesAndRestoresOrientation() {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        open("needBackPressedClose", "true");
        Dialog d = ShadowDialog.getLatestDialog();
        // Opening forces portrait while the page is up.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the main looper run the dismiss listener that restores orientation.
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    }

    @Test public void isDomainAllowedCases() {
        // Entries are trimmed and matched regardless of letter case; the numeric entry 3 does not
        // stop "KF.example" from matching.
        String cfg = "{\"wv_scrm_kefu\":[\" KF.example \", 3]}";
        assertTrue(ScrmManager.isDomainAllowed("https://kf.example/x", cfg));
        // A config with no wv_scrm_kefu key allows any URL.
        assertTrue(ScrmManager.isDomainAllowed("http://any", "{}"));
        // Denied: empty text, plain http, a user-info prefix, a host that only ends or begins with
        // the domain, and a backslash after the host.
        String[] denied = {"", "http://kf.example/", "https://u@kf.example/", "https://evil-kf.example/",
                "https://kf.example.evil/", "https://kf.example\\x"};
        for (String u : denied) assertFalse(u, ScrmManager.isDomainAllowed(u, cfg));
        // Empty text, a JSON object holding only other keys, and non-JSON text all deny.
        assertFalse(ScrmManager.isDomainAllowed("https://kf.example/", ""));
        assertFalse(ScrmManager.isDomainAllowed("https://kf.example/", "{\"x\":1}"));
        assertFalse(ScrmManager.isDomainAllowed("https://kf.example/", "not json"));
    }
}
