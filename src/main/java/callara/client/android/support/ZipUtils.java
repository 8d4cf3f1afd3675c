/*
 * Static stream helpers: GZIP compression of whole byte arrays in memory, and extraction of zip
 * archives to disk with every entry kept inside the target folder.
 */
package callara.client.android.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * GZIP of message bodies and unpacking of zip archives.
 */
public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    private ZipUtils() {
    }

    public static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // close must run before toByteArray, because closing finishes the deflate stream and
        // writes the GZIP trailer; without the trailer the result cannot be unpacked.
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(data);
        } finally {
            gzip.close();
        }
        return bos.toByteArray();
    }

    public static byte[] unGZip(byte[] data) throws IOException {
        // Reads the whole decompressed content into memory; input without a GZIP header fails here
        // in the constructor with an IOException.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(gzip, bos);
            return bos.toByteArray();
        } finally {
            gzip.close();
        }
    }

    /**
     * Unpacks the zip file into the folder.
     */
    public static void unZipFolder(String zipFilePath, String outPath) throws IOException {
        InputStream in = new FileInputStream(zipFilePath);
        try {
            unZipFolder(in, outPath);
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks the zip stream into the folder, making the folders it names. The stream is left
     * open.
     */
    public static void unZipFolder(InputStream in, String outPath) throws IOException {
        File outDir = new File(outPath);
        String outCanonical = outDir.getCanonicalPath();
        ZipInputStream zis = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(outDir, entry.getName());
            String fileCanonical = file.getCanonicalPath();
            // An entry's canonical path must be the folder itself or lie under it. With outPath
            // /data/out, an entry named ../x resolves to /data/x and is refused; the appended
            // separator stops /data/outer from passing as /data/out.
            if (!fileCanonical.equals(outCanonical)
                    && !fileCanonical.startsWith(outCanonical + File.separator)) {
                // Entries unpacked before the refused one stay on disk.
                throw new IOException("Zip entry is outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Archives may list files without entries for their folders, so missing parents
                // are made here.
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file of the same name is overwritten.
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // this copies exactly one entry.
                    copy(zis, out);
                } finally {
                    out.close();
                }
            }
            zis.closeEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
