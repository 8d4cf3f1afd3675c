/*
 * Caches streamed content in a directory under a file named by the MD5 of a URI string, and looks
 * such files up later. Also requests or abandons transient audio focus on the music stream.
 */
package callara.client.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AudioUtil {
    private AudioUtil() {
    }

    /**
     * The same uri string always maps to the same file, so saving again overwrites it. On an
     * IOException the partly written file is deleted, and the input stream is left open.
     */
    public static Uri saveToDiskCache(File tmpDir, String uri, InputStream stream) throws ClientException {
        String name = MD5.md5(uri);
        File file = new File(tmpDir, name);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            IOUtils.copy(stream, output);
            return Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            throw new ClientException(e);
        } catch (IOException e) {
            IOUtils.closeQuietly(output);
            file.delete();
            throw new ClientException(e);
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Returns null when no file of that name exists.
     */
    public static Uri getToDiskCache(File tmpDir, String uri) {
        String name = MD5.md5(uri);
        File file = new File(tmpDir, name);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }

    public static void requestFocus(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Passes no listener, so focus changes are not reported back. abandonAudioFocus(null)
        // releases the focus.
        manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);//暂时获取焦点
    }

    public static void abandonAudioFocus(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.abandonAudioFocus(null);
    }
}
