/*
 * readBlock parses the block from the offsets in the end record and returns null on any
 * inconsistency. isV2Sign and readApkExDatV2 go through the path overload, which turns errors into
 * null as well. rewrite replaces the channel pair, copies the bytes before the block unchanged,
 * writes the new block, and then writes the central directory and end record with the new offset.
 * The output goes to dest plus ".tmp" first and is renamed over dest at the end.
 */
package com.lanvelor.fnsdk.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Channel data kept as an ID-value pair in the APK Signing Block, which lies just before the
 * central directory: size (8 bytes), pairs, size again, then the magic "APK Sig Block 42".
 * Rewriting the block keeps every other pair byte for byte, so the v2 signature stays valid.
 */
public class FNApkExDatToolV2 {

    /**
     * A block counts as v2-signed only when this ID is among its pairs.
     */
    private static final int V2_SIGNATURE_ID = 0x7109871a;
    //SDK自己的渠道数据id
    private static final int CHANNEL_ID = 0x464e4443;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * start is the offset of the leading size field; pairs keep file order in the LinkedHashMap,
     * so a rewrite writes them back in the same order.
     */
    private static class SigningBlock {
        long start;
        long centralDirOffset;
        long eocd;
        final Map<Integer, byte[]> pairs = new LinkedHashMap<Integer, byte[]>();
    }

    /**
     * The signing block of an open APK, or null when it has none.
     */
    private static SigningBlock readBlock(RandomAccessFile raf) throws IOException {
        SigningBlock block = new SigningBlock();
        block.eocd = CommentHnadler.findEocd(raf);
        byte[] eocd = new byte[20];
        raf.seek(block.eocd);
        raf.readFully(eocd);
        // The central directory offset is the unsigned 32-bit field at byte 16 of the end record.
        block.centralDirOffset = CommentHnadler.readInt(eocd, 16) & 0xffffffffL;
        // At least 32 bytes are needed before the central directory: the 24-byte footer and the
        // 8-byte leading size.
        if (block.centralDirOffset < 32 || block.centralDirOffset > block.eocd) {
            return null;
        }
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        raf.seek(block.centralDirOffset - 24);
        raf.readFully(footer.array());
        long size = footer.getLong(0);
        if (!Arrays.equals(MAGIC, Arrays.copyOfRange(footer.array(), 8, 24))
                || size < 24 || size + 8 > block.centralDirOffset) {
            return null;
        }
        block.start = block.centralDirOffset - size - 8;
        // size - 16 bytes is the leading size plus all pairs; the trailing size and magic are
        // already known from the footer.
        ByteBuffer body = ByteBuffer.allocate((int) (size - 16)).order(ByteOrder.LITTLE_ENDIAN);
        raf.seek(block.start);
        raf.readFully(body.array());
        // The leading and trailing sizes must match, or the block is rejected.
        if (body.getLong() != size) {
            return null;
        }
        // Every pair needs an 8-byte length and a 4-byte ID; leftover bytes fewer than 12 are
        // ignored.
        while (body.remaining() >= 12) {
            long length = body.getLong();
            // The length covers the ID and the value, so anything under 4 or past the remaining
            // bytes means a broken block.
            if (length < 4 || length > body.remaining()) {
                return null;
            }
            int id = body.getInt();
            byte[] value = new byte[(int) (length - 4)];
            body.get(value);
            block.pairs.put(id, value);
        }
        return block;
    }

    private static SigningBlock readBlock(String path) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            return readBlock(raf);
        } catch (Exception e) {
            return null;
        } finally {
            close(raf);
        }
    }

    public static boolean isV2Sign(String path) {
        SigningBlock block = readBlock(path);
        return block != null && block.pairs.containsKey(V2_SIGNATURE_ID);
    }

    /**
     * The channel data of a v2-signed APK; null when it has none.
     */
    static String readApkExDatV2(String path) {
        SigningBlock block = readBlock(path);
        byte[] value = block == null ? null : block.pairs.get(CHANNEL_ID);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public static boolean writeApkExDatChannelV2Sign(File file, String data) throws IOException {
        return rewrite(file, file, data);
    }

    /**
     * Writes src to dest without the channel pair.
     */
    public static boolean parseSrcApk(String src, String dest) throws IOException {
        return rewrite(new File(src), new File(dest), null);
    }

    private static boolean rewrite(File src, File dest, String data) throws IOException {
        // Writing to a separate file lets src and dest be the same file, since src is only read
        // until the rename.
        File tmp = new File(dest.getPath() + ".tmp");
        RandomAccessFile raf = new RandomAccessFile(src, "r");
        OutputStream out = null;
        try {
            SigningBlock block = readBlock(raf);
            if (block == null) {
                return false;
            }
            // Removing before putting moves the channel pair to the end; with null data it is
            // simply dropped.
            block.pairs.remove(CHANNEL_ID);
            if (data != null) {
                block.pairs.put(CHANNEL_ID, data.getBytes(StandardCharsets.UTF_8));
            }
            // 24 covers the trailing size and magic, and each pair adds 8 + 4 + value. Values of
            // 10 and 5 bytes give 24 + 22 + 17 = 63, and the buffer holds 71 with the leading
            // size.
            long size = 24;
            for (byte[] value : block.pairs.values()) {
                size += 12 + value.length;
            }
            ByteBuffer newBlock = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            newBlock.putLong(size);
            for (Map.Entry<Integer, byte[]> pair : block.pairs.entrySet()) {
                newBlock.putLong(pair.getValue().length + 4).putInt(pair.getKey()).put(pair.getValue());
            }
            newBlock.putLong(size).put(MAGIC);

            // central directory and end record, with the central directory's new offset
            ByteBuffer tail = ByteBuffer.allocate((int) (raf.length() - block.centralDirOffset)).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(block.centralDirOffset);
            raf.readFully(tail.array());
            // The end record sits at eocd - centralDirOffset within tail, and its offset field at
            // +16. The new offset is the block start plus the new block length.
            tail.putInt((int) (block.eocd - block.centralDirOffset + 16), (int) (block.start + newBlock.capacity()));

            out = new FileOutputStream(tmp);
            raf.seek(0);
            byte[] buffer = new byte[8192];
            long left = block.start;
            while (left > 0) {
                int len = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (len < 0) {
                    throw new IOException("unexpected end of " + src);
                }
                out.write(buffer, 0, len);
                left -= len;
            }
            out.write(newBlock.array());
            out.write(tail.array());
            // Both files are closed before the rename. Setting out to null keeps the finally block
            // from closing it twice.
            out.close();
            out = null;
            raf.close();
            // Returns false when the rename fails; after a successful rename the delete in finally
            // finds no tmp file.
            return tmp.renameTo(dest);
        } finally {
            close(out);
            close(raf);
            tmp.delete();
        }
    }

    /**
     * Accepts null and swallows close errors, so cleanup in finally can't hide the first
     * exception.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }
}
