/*
 * Tests the task that checks a downloaded APK and moves it to its target path, optionally
 * rewriting its channel data from the installed APK. apk() builds small zips, with or without an
 * APK signing block of id/value pairs spliced in before the central directory. run() executes the
 * task and waits for its listener. The channel cases compare the rewritten file byte for byte
 * against an APK built directly with the expected data.
 */
package com.lanvelor.fnsdk.core.update.task;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.Assert.*;

import android.content.Context;

import com.lanvelor.fnsdk.core.FNApkExDatToolV2;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.update.AbsUpdateModel;
import com.lanvelor.fnsdk.core.update.FNDownloadItem;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class CheckDownloadApkSuccessTaskTest {
    /**
     * V2 is the APK Signature Scheme v2 block id; CH is the id that these tests read the channel
     * value from and write it to.
     */
    static final int V2 = 0x7109871a, CH = 0x464e4443;
    @Rule
    public TemporaryFolder t = new TemporaryFolder();
    Context c = RuntimeEnvironment.getApplication();

    // APK-like zip; pairs (id, value, ...) go into a signing block before the central directory
    File apk(String name, String comment, Object... pairs) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(o);
        ZipEntry e = new ZipEntry("classes.dex");
        e.setTime(0);
        z.putNextEntry(e);
        z.write(7);
        z.setComment(comment);
        z.close();
        byte[] a = o.toByteArray();
        ByteBuffer w = ByteBuffer.wrap(a).order(LITTLE_ENDIAN), s = ByteBuffer.allocate(999).order(LITTLE_ENDIAN);
        // The end-of-central-directory record is 22 bytes plus the comment, and its
        // central-directory offset field ends 6 bytes before the comment. So end is that field's
        // position and cd is the offset; comment.length() equals the byte count only for ASCII
        // comments.
        int end = a.length - 6 - (comment == null ? 0 : comment.length()), cd = w.getInt(end);
        if (pairs.length > 0) {
            // Placeholder for the leading block size, filled in once the pairs are written.
            s.putLong(0);
            for (int i = 0; i < pairs.length; i += 2) {
                byte[] v = ((String) pairs[i + 1]).getBytes();
                // Each pair is a uint64 length covering the 4-byte id plus the value, then the id,
                // then the value.
                s.putLong(v.length + 4).putInt((Integer) pairs[i]).put(v);
            }
            // The block size excludes the first size field: 8 + pairs + 8 + 16 magic − 8. For one
            // pair "sig" (8+4+3 = 15 bytes) that is 39, and the whole block is 47 bytes.
            s.putLong(0, s.position() + 16).putLong(s.position() + 16).put("APK Sig Block 42".getBytes());
            // The central directory moves back by the block length, so its offset in the EOCD is
            // raised to match.
            w.putInt(end, cd + s.position());
        }
        File f = new File(t.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(a, 0, cd);
        out.write(s.array(), 0, s.position());
        out.write(a, cd, a.length - cd);
        out.close();
        return f;
    }

    String run(int type, FNDownloadItem item, File f) throws Exception {
        final String[] r = {null};
        AbsUpdateModel m = new AbsUpdateModel();
        m.type = type;
        new CheckDownloadApkSuccessTask(c, m, item, f.getPath(), new CheckDownloadApkSuccessTask.CheckApkTaskListener() {
            public void onCheckFail(String msg, long time, String key) {
                r[0] = "fail " + msg;
            }

            public void onSuccess(String path, long time) {
                r[0] = path;
            }
        }).execute().get();
        // execute().get() waits for the background work, and idling the main looper then runs the
        // listener if it was posted there. The result is the new path, or "fail " plus the
        // message.
        ShadowLooper.idleMainLooper();
        return r[0];
    }

    @Test
    public void matchingMd5RenamesToNewApk() throws Exception {
        File f = apk("dl", null), to = new File(t.getRoot(), "new.apk");
        assertEquals(to.getPath(), run(0, new FNDownloadItem(f.getPath(), to.getPath(), SsjjFNUtility.md5(f)), f));
        assertTrue(to.exists() && !f.exists());
    }

    @Test
    public void wrongOrShortMd5AndMissingFileFail() throws Exception {
        File f = apk("dl", null), to = new File(t.getRoot(), "new.apk");
        FNDownloadItem item = new FNDownloadItem(f.getPath(), to.getPath(), "0123456789abcdef");
        assertTrue(run(0, item, f).startsWith("fail"));
        // A failed check deletes the downloaded file, so the next run of the same item reports the
        // missing-file message.
        assertFalse(f.exists() || to.exists());
        assertEquals("fail 下载文件不存在，！", run(0, item, f));
        f = apk("dl", null);
        assertTrue(run(1, new FNDownloadItem(f.getPath(), to.getPath(), "0123456789"), f).startsWith("fail"));
        assertFalse(to.exists());
    }

    // the covered file must equal the expected one byte for byte
    void cover(File f, File expected) throws Exception {
        File to = new File(f + ".apk");
        FNDownloadItem item = new FNDownloadItem(f.getPath(), to.getPath(), "not-checked");
        item.needCoverChannel = true;
        assertEquals(to.getPath(), run(1, item, f));
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(to.toPath()));
        // Also proves that the result still opens as a zip.
        new ZipFile(to).close();
    }

    @Test
    public void coverChannelCopiesInstalledApkData() throws Exception {
        c.getApplicationInfo().sourceDir = apk("src", null, V2, "sig", CH, "ch=7").getPath();
        // The old 3-byte channel value is replaced by the installed 4-byte one, so the block grows
        // by one byte and the other pairs, such as id 9, are kept.
        cover(apk("a", null, V2, "sig", 9, "pad", CH, "old"), apk("ea", null, V2, "sig", 9, "pad", CH, "ch=7"));
        assertTrue(FNApkExDatToolV2.isV2Sign(t.getRoot() + "/a.apk"));
        // With no signing block in the download, the channel goes into the zip comment instead.
        cover(apk("b", null), apk("eb", "ch=7"));
        c.getApplicationInfo().sourceDir = apk("src0", null).getPath();
        // When the installed APK has no channel pair, the channel pair is dropped from the
        // download.
        cover(apk("c", null, V2, "sig", CH, "old"), apk("ec", null, V2, "sig"));
    }
}
