/*
 * Plays voice messages through a caller-supplied AudioPlayer from one shared instance, doing the
 * work on AsyncQueueExecutor instead of the caller's thread. The source is chosen in order: an
 * existing local file, then a cached copy from the application's video cache proxy, then a
 * download through MessagingController. The backup URI is tried only when the primary file URI
 * points at a missing file. When no source applies, or the outer block throws, the player's
 * OnAudioPlayerListener gets onStopPlay so the UI can reset.
 */
package callara.client.android.petstar;

import android.net.Uri;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.videocache.Cache;

import java.io.File;

public class MediaManager extends BaseControllers {

    private MediaManager() {
    }

    /**
     * The holder class is initialized, creating the instance, only on the first getInstance call;
     * class initialization makes this thread-safe.
     */
    public static MediaManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final MediaManager INSTANCE = new MediaManager();
    }

    /**
     * Any current playback stops first, so one player plays one message at a time. The message id,
     * speaker choice and seek offset pass unchanged to startPlaying on every path.
     */
    public void playVoice(final AudioPlayer audioPlayer, final BaseActivity activity, final MessageModel messageModel, final boolean isSpeakerphoneOn, final int seekTo) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    audioPlayer.stopPlaying();
                    if (messageModel != null) {
                        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                        Uri newUri = voiceMessage.voiceUri;
                        // If the file at a file URI is gone, playback falls back to
                        // voiceUriBackup. If the backup is null or not http, the stop notification
                        // below fires.
                        if("file".equals(newUri.getScheme())){
                            File file = new File(newUri.getPath());
                            if(file.exists()){
                                audioPlayer.startPlaying(activity, newUri, messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                return;
                            }
                            newUri = voiceMessage.voiceUriBackup;
                        }

                        // Only the exact scheme http enters this branch. Any other scheme,
                        // including https, and a null URI reach the stop notification.
                        if(newUri != null && "http".equals(newUri.getScheme())){
                            mVideoCacheFile = null;
                            Cache cache = null;
                            boolean cacheOpened = false;
                            try {
                                String url = newUri.toString();
                                // A cached copy is looked up by the full URL string and played
                                // directly, with no network needed.
                                File voiceCacheFile = BaseApplication.app.getVideoCacheProxy().getCachedFile(url);
                                if (voiceCacheFile != null) {
                                    audioPlayer.startPlaying(activity, Uri.fromFile(voiceCacheFile), messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                } else {
                                    if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                        // The download runs asynchronously, and this branch
                                        // returns right after starting it. Playback or the stop
                                        // notification happens later, in the listener callbacks.
                                        MessagingController.getInstance().downloadVoiceMessage(AccountManager.getInstance().getLoginAccount(), messageModel, new Listener<File>() {
                                            @Override
                                            public void onNext(Controller controller, File result) {
                                                audioPlayer.startPlaying(activity, Uri.fromFile(result), messageModel.get_id(), isSpeakerphoneOn, seekTo);
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException e) {
                                                if (audioPlayer.getOnAudioPlayerListener() != null) {
                                                    audioPlayer.getOnAudioPlayerListener().onStopPlay();
                                                }
                                            }
                                        });
                                    } else if (audioPlayer.getOnAudioPlayerListener() != null) {
                                        audioPlayer.getOnAudioPlayerListener().onStopPlay();
                                    }
                                }
                                return;
                            } catch (Exception e) {
                                if (mVideoCacheFile != null) {
                                    mVideoCacheFile.delete();
                                }
                            } finally {
                                if (cacheOpened) {
                                    try {
                                        cache.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }else {
                            if (audioPlayer.getOnAudioPlayerListener() != null) {
                                audioPlayer.getOnAudioPlayerListener().onStopPlay();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the steps above ends here, for example a message whose
                    // voice bean is null.
                    if (audioPlayer.getOnAudioPlayerListener() != null) {
                        audioPlayer.getOnAudioPlayerListener().onStopPlay();
                    }
                }
            }
        });

    }

    /**
     * This is an instance field on the singleton, so every playVoice call shares it.
     */
    private File mVideoCacheFile;
}
