/*
 * Stand-in for the app's native MP3 encoder yourpet.client.android.lame.LameUtil (LAME). The
 * encoder cannot be had, so raw2mp3 writes the PCM it is given to the output file unchanged, which
 * lets the recorder's flow run.
 */
package yourpet.client.android.lame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LameUtil {
    /**
     * The PCM layout and the bitrate the encoder would use; the copy below needs none of them.
     */
    public LameUtil(int channels, int sampleRate, int bitRate) {
    }

    public void raw2mp3(File pcmFile, File mp3File) throws IOException {
        InputStream input = new FileInputStream(pcmFile);
        try {
            OutputStream output = new FileOutputStream(mp3File);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }
}
