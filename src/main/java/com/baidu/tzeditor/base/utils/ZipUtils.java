/*
 * Unpacks a zip archive entry by entry into a target folder. unzip streams each entry through one
 * shared 8 KB buffer, and the helper copy does the reading and writing.
 */
package com.baidu.tzeditor.base.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Extracts the zip file at {@code zipPath} into {@code destDir}, creating folders as needed.
     * An entry whose path would leave destDir is refused with an IOException.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator makes the prefix test exact. For destDir /data/x, an entry
        // ../xy/a resolves to /data/xy/a, which does not start with /data/x/ and is refused.
        String destCanonical = dest.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Directory entries are created and skipped, while file entries get their parent
                // folders made first, since archives need not list folders before their files.
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // FileOutputStream replaces any file already at that path.
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zis, os, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // On a ZipInputStream, -1 marks the end of the current entry, not of the archive, so each
        // call copies exactly one entry.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
