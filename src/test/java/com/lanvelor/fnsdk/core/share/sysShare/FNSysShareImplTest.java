/*
 * Drives the system share implementation under Robolectric and checks the Intent it wraps in a
 * chooser for each share type. A local HTTP server feeds the download path, and the listener
 * records each outcome in res. share() polls res to know when an asynchronous share has finished.
 * Local files, a MediaStore video, downloaded images, missing files and failed downloads are
 * covered.
 */
package com.lanvelor.fnsdk.core.share.sysShare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.net.Uri;
import com.lanvelor.fnsdk.core.DownUtil;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.core.util.common.file.FNFilePathUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FNSysShareImplTest {
    Activity act = Robolectric.setupActivity(Activity.class);
    FNSysShareImpl impl = new FNSysShareImpl();
    /**
     * Outcomes in call order, "ok" or "fail"; tests compare its whole string form, so each share
     * must report exactly once.
     */
    List<String> res = new ArrayList<>();
    HttpServer srv;
    String base;

    FNShareListener l = new FNShareListener() {
        public void onSucceed(FNShareItem i) { res.add("ok"); }
        public void onFail(FNShareItem i, String m) { res.add("fail"); }
    };

    @Before public void setUp() throws Exception {
        impl.init(act);
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves three bytes with 200 for any path starting with /p, and 404 with no body (length
        // -1) otherwise, so base + "p..." downloads succeed and base + "none..." fail.
        srv.createContext("/", x -> {
            byte[] b = {1, 2, 3};
            boolean ok = x.getRequestURI().getPath().startsWith("/p");
            x.sendResponseHeaders(ok ? 200 : 404, ok ? b.length : -1);
            if (ok) x.getResponseBody().write(b);
            x.close();
        });
        srv.start();
        // Binding port 0 lets the OS pick a free port, which is read back here.
        base = "http://127.0.0.1:" + srv.getAddress().getPort() + "/";
    }

    @After public void stop() { srv.stop(0); }

    static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }

    /**
     * Reused across share() calls, so fields such as link carry into the next call unless
     * overwritten.
     */
    FNShareItem it = new FNShareItem();

    Intent share(String type, String desc, String path) throws Exception {
        it.shareType = type;
        it.desc = desc;
        it.link = "https://l.example";
        it.imagePath = it.videoPath = path;
        int n = res.size();
        impl.share(act, "system_share", it, l);
        // Waits up to 200 × 50 ms = 10 s for the listener to add an entry, running posted
        // main-thread work each round; after a timeout the checks below still run.
        for (int i = 0; i < 200 && res.size() == n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent c = shadowOf(act).getNextStartedActivity();
        // Null means no chooser was started, as for a failed share.
        if (c == null) return null;
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        return c.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test public void sharesThroughChooser() throws Exception {
        assertNotNull(impl.getIcon("system_share"));
        Intent i = share("text", "hi", null);
        assertEquals("text/plain", i.getType());
        assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
        i = share("link", null, null);
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://l.example"));
        // A file under getFilesDir() is expected to map to the FileProvider's files root, so
        // a/b.png becomes .../files/a/b.png in the content URI.
        i = share("image", "pic", file(act.getFilesDir(), "a/b.png").getPath());
        assertEquals("image/*", i.getType());
        assertEquals("pic", i.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.lanvelor.fnsdk.fileprovider/files/a/b.png"),
                i.getParcelableExtra(Intent.EXTRA_STREAM));
        // Inserting a MediaStore video and reading back its _data path lets the check below expect
        // that path to resolve to the existing content URI u rather than a FileProvider one.
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "v.mp4");
        Uri u = act.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        Cursor c = act.getContentResolver().query(u, new String[] {"_data"}, null, null, null);
        c.moveToFirst();
        i = share("video", null, c.getString(0));
        c.close();
        assertEquals("video/*", i.getType());
        assertEquals(u, i.getParcelableExtra(Intent.EXTRA_STREAM));
        // The cached name is the md5 of the full URL plus the .png taken from the path, with the
        // query string ignored; the 3 served bytes must be on disk.
        String url = base + "p.png?v=1";
        i = share("imageWithText", null, url);
        assertEquals(Uri.parse("content://com.lanvelor.fnsdk.fileprovider/files/fn_share_down_cache/"
                + DownUtil.md5(url) + ".png"), i.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(3, new File(act.getFilesDir(), "fn_share_down_cache/" + DownUtil.md5(url) + ".png").length());
        // With no extension in the URL path, the cached copy gets .jpg.
        url = base + "p";
        i = share("image", null, url);
        assertEquals(3, new File(act.getFilesDir(), "fn_share_down_cache/" + DownUtil.md5(url) + ".jpg").length());
        assertEquals("[ok, ok, ok, ok, ok, ok]", res.toString());
        it.shareType = "text";
        // A null listener must not stop the chooser from being started.
        impl.share(act, "system_share", it, null);
        assertNotNull(shadowOf(act).getNextStartedActivity());
    }

    @Test public void missingFileOrFailedDownloadFails() throws Exception {
        // A missing local file and a 404 download both report fail and start no chooser.
        assertNull(share("image", null, "/sdcard/none.png"));
        assertNull(share("video", null, base + "none.mp4"));
        assertEquals("[fail, fail]", res.toString());
    }

    @Test public void isPrivatePathCases() {
        String data = act.getApplicationInfo().dataDir;
        // A path that only shares the dataDir string as a prefix without a separator, and one that
        // climbs out with .., are both not private.
        assertFalse(FNFilePathUtils.isPrivatePath(act, data + "x/a.png"));
        assertFalse(FNFilePathUtils.isPrivatePath(act, data + "/../a.png"));
    }
}
