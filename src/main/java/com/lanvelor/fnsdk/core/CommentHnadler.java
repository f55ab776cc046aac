/*
 * Locates the end-of-central-directory record by scanning backwards from the end of the file.
 * readComment returns the bytes after it, and updateComment rewrites its two-byte length field at
 * offset 20, writes the new comment and cuts the file to fit. findEocd and the little-endian
 * readers are also used to parse the APK Signing Block.
 */
package com.lanvelor.fnsdk.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and replaces a zip archive's comment, which ends its end-of-central-directory record.
 */
public class CommentHnadler {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /**
     * Offset of the end-of-central-directory record: the last signature whose comment length
     * reaches exactly to the end of the file.
     */
    static long findEocd(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        if (length < EOCD_SIZE) {
            throw new IOException("not a zip file");
        }
        // The window covers the longest possible comment (0xffff) plus the 22-byte record; a file
        // of 100 bytes is read whole.
        byte[] tail = new byte[(int) Math.min(length, EOCD_SIZE + 0xffff)];
        raf.seek(length - tail.length);
        raf.readFully(tail);
        for (int i = tail.length - EOCD_SIZE; i >= 0; i--) {
            // Requiring the stored comment length to reach exactly to the end of the file rejects
            // signature bytes that happen to appear inside a comment.
            if (readInt(tail, i) == EOCD_SIGNATURE && (readShort(tail, i + 20)) == tail.length - i - EOCD_SIZE) {
                return length - tail.length + i;
            }
        }
        throw new IOException("not a zip file");
    }

    public static byte[] readComment(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long eocd = findEocd(raf);
            byte[] comment = new byte[(int) (raf.length() - eocd - EOCD_SIZE)];
            raf.seek(eocd + EOCD_SIZE);
            raf.readFully(comment);
            return comment;
        } finally {
            raf.close();
        }
    }

    public static void updateComment(File file, byte[] comment) throws IOException {
        if (comment.length > 0xffff) {
            throw new IOException("zip comment too long");
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            long eocd = findEocd(raf);
            raf.seek(eocd + 20);
            // Written little-endian, low byte first; a length of 300 becomes the bytes 0x2c, 0x01.
            raf.write(comment.length & 0xff);
            raf.write((comment.length >> 8) & 0xff);
            raf.write(comment);
            // Writing a longer comment already grows the file; this cuts off the old tail when the
            // new comment is shorter.
            raf.setLength(eocd + EOCD_SIZE + comment.length);
        } finally {
            raf.close();
        }
    }

    /**
     * Little-endian: the bytes 0x50, 0x4b give 0x4b50.
     */
    static int readShort(byte[] buf, int off) {
        return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8;
    }

    static int readInt(byte[] buf, int off) {
        return readShort(buf, off) | readShort(buf, off + 2) << 16;
    }
}
