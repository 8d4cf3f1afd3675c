/*
 * Stand-in for the video encoder's com.yixia.videoeditor.adapter.UtilityAdapter, the native bridge
 * to an ffmpeg build and its filter parser, which cannot be had here. Reading a video's metadata is
 * handed on to android.media.MediaMetadataRetriever; there is no ffmpeg, so FFmpegRun runs no
 * command and answers failure (non-zero), and the filter parser has no filters to load.
 */
package com.yixia.videoeditor.adapter;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilityAdapter {
    private static final String TAG = "UtilityAdapter";
    private static final int FFMPEG_NOT_AVAILABLE = -1;

    /**
     * Loads the recorder's filters; there are none here.
     */
    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }

    /**
     * Runs an ffmpeg command line; 0 means success. No ffmpeg is here, so it always fails.
     */
    public static int FFmpegRun(String settings, String command) {
        Log.w(TAG, "ffmpeg is not available, command not run: " + command);
        return FFMPEG_NOT_AVAILABLE;
    }

    /**
     * The rotation tag of a video in degrees, or 0 when it has none or cannot be read.
     */
    public static int VideoGetMetadataRotate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * A video's info as JSON: width, height, rotation, duration (seconds) and fps, with errcode 0;
     * errcode -1 when the file cannot be read.
     */
    public static String FFmpegVideoGetInfo(String path) {
        JSONObject info = new JSONObject();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            try {
                retriever.setDataSource(path);
                info.put("width", parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                info.put("height", parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                info.put("rotation", parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                int durationMs = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                info.put("duration", durationMs / 1000.0);
                int frameCount = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
                if (frameCount > 0 && durationMs > 0) {
                    info.put("fps", frameCount * 1000.0 / durationMs);
                }
                info.put("errcode", 0);
            } catch (RuntimeException e) {
                info = new JSONObject();
                info.put("errcode", -1);
            }
        } catch (JSONException e) {
            return null;
        } finally {
            release(retriever);
        }
        return info.toString();
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
        }
    }
}
