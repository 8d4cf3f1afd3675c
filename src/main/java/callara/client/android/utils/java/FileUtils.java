/*
 * File helpers: a validity check, a rename that replaces its target, a .nomedia marker, and
 * image-type sniffing in two steps, where getFileHeader reads up to four leading bytes as hex text
 * and getImageFileType maps that text to an extension.
 */
package callara.client.android.utils.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * True when the file exists, is a plain file and is not empty.
     */
    public static boolean checkFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * Moves source to target (note the order), replacing a target that exists. False when either
     * is null or the rename fails.
     */
    public static boolean fileRename(File target, File source) {
        // Also false when the source does not exist, and then nothing is deleted or created.
        if (target == null || source == null || !source.exists()) {
            return false;
        }
        if (target.exists()) {
            // The old target is removed before the rename, and the results of delete and mkdirs
            // are not checked; if renameTo then fails, the old target is already gone.
            target.delete();
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // renameTo does not create folders, so missing parents are made first.
            parent.mkdirs();
        }
        return source.renameTo(target);
    }

    /**
     * Puts an empty ".nomedia" file in the folder, so the media scanner leaves its images out of
     * the gallery.
     */
    public static void makeNoMediaFile(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first four bytes of the file as upper-case hex, e.g. "FFD8FFE0" for a JPEG, or "" when
     * the file cannot be read.
     */
    public static String getFileHeader(String filePath) {
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            byte[] bytes = new byte[4];
            // read can return fewer than four bytes, or -1 for an empty file; the loop then adds
            // fewer digits or none, and an empty file gives "".
            int read = is.read(bytes, 0, bytes.length);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < read; i++) {
                // Masking to 0..255 keeps each byte at exactly two digits: byte -1 becomes 255 and
                // prints as FF.
                sb.append(String.format("%02X", bytes[i] & 0xFF));
            }
            return sb.toString();
        } catch (IOException e) {
            // Also covers a missing file, since FileNotFoundException is an IOException.
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The image extension for a header from getFileHeader: "jpg", "png", "gif", "bmp" or "webp"
     * (RIFF), and "jpg" for anything else.
     */
    public static String getImageFileType(String fileHeader) {
        if (fileHeader == null) {
            return "jpg";
        }
        // Upper-cased so lower-case headers match too.
        String header = fileHeader.toUpperCase();
        if (header.startsWith("FFD8FF")) {
            return "jpg";
        } else if (header.startsWith("89504E47")) {
            return "png";
        } else if (header.startsWith("47494638")) {
            return "gif";
        } else if (header.startsWith("424D")) {
            return "bmp";
        } else if (header.startsWith("52494646")) {
            return "webp";
        }
        // Unknown headers fall back to jpg, and so does the "" from an unreadable file.
        return "jpg";
    }
}
