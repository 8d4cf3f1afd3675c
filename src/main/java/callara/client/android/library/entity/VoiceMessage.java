/*
 * Voice message body: an audio URI with a backup and a time value.
 */
package callara.client.android.library.entity;

import android.net.Uri;

public class VoiceMessage {
    public Uri voiceUri;
    public Uri voiceUriBackup;
    public int time;
}
