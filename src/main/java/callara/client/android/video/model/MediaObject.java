/*
 * Tracks the parts of one recording as an ordered list, each part with its own .ts file in the
 * output directory, named by its index. buildMediaPart appends a part, removePart drops one and
 * can delete its file, and getDuration adds up the part durations, counting an open part up to
 * now. getConcatYUV and getOutputTempVideoPath give the input and output names for joining the
 * parts, and delete wipes the parts and the whole directory. The list methods are synchronized on
 * this object.
 */
package callara.client.android.video.model;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * 一次录制的视频信息: the parts recorded into one output directory, in recording order. Each part
 * is an MPEG-TS file; getConcatYUV names them all for ffmpeg's concat input, and the joined video
 * is written to getOutputTempVideoPath.
 */
public class MediaObject {
    /** 分段文件扩展名 */
    private static final String PART_EXTENSION = ".ts";

    /** 录制的视频段, in recording order */
    public final LinkedList<MediaPart> mMediaList = new LinkedList<MediaPart>();

    /**
     * mKey names the joined output file; mOutputDirectory holds both the parts and that output.
     */
    private final String mKey;
    private final String mOutputDirectory;

    public MediaObject(String key, String outputDirectory) {
        mKey = key;
        mOutputDirectory = outputDirectory;
    }

    /**
     * 合成后的视频路径
     */
    public String getOutputTempVideoPath() {
        return mOutputDirectory + File.separator + mKey + ".mp4";
    }

    /**
     * Adds a new part after the others, with its own file in the output directory.
     */
    public synchronized MediaPart buildMediaPart() {
        MediaPart part = new MediaPart();
        // The index follows the last part rather than the list size. With parts 0, 1 and 2 where 1
        // was removed, the list size is 2 but the next index is 3, so the file 2.ts is not written
        // over.
        part.index = mMediaList.isEmpty() ? 0 : mMediaList.getLast().index + 1;
        // For example, output directory /d and index 3 give /d/3.ts.
        part.mediaPath = mOutputDirectory + File.separator + part.index + PART_EXTENSION;
        mMediaList.add(part);
        return part;
    }

    /**
     * 最后一段, or null when nothing has been recorded.
     */
    public synchronized MediaPart getCurrentPart() {
        return mMediaList.isEmpty() ? null : mMediaList.getLast();
    }

    /**
     * 总时长(毫秒), counting the part being recorded up to now.
     */
    public synchronized int getDuration() {
        // Each part adds at least 0, and the result is in milliseconds.
        int duration = 0;
        for (MediaPart part : mMediaList) {
            duration += part.getDuration();
        }
        return duration;
    }

    public synchronized void removePart(MediaPart part, boolean deleteFile) {
        // Removing a part that is not in the list changes nothing. With deleteFile set, a null
        // part is skipped, and a non-null one has its file deleted even when it was not in the
        // list.
        mMediaList.remove(part);
        if (deleteFile && part != null) {
            part.delete();
        }
    }

    /**
     * ffmpeg的concat输入: "concat:" and the part files joined by "|", or "" with no part.
     */
    public synchronized String getConcatYUV() {
        if (mMediaList.isEmpty()) {
            return "";
        }
        StringBuilder concat = new StringBuilder("concat:");
        // For example, parts /d/0.ts and /d/1.ts give concat:/d/0.ts|/d/1.ts.
        for (int i = 0; i < mMediaList.size(); i++) {
            if (i > 0) {
                concat.append("|");
            }
            concat.append(mMediaList.get(i).mediaPath);
        }
        return concat.toString();
    }

    /**
     * 删除所有分段和输出目录
     */
    public synchronized void delete() {
        // The part files go first, then any other file left in the directory, such as the joined
        // .mp4, and last the directory, which can only be deleted once it is empty.
        for (MediaPart part : mMediaList) {
            part.delete();
        }
        mMediaList.clear();
        if (!TextUtils.isEmpty(mOutputDirectory)) {
            File directory = new File(mOutputDirectory);
            // listFiles gives null when the directory is missing or cannot be read, and then only
            // the directory delete is tried.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            directory.delete();
        }
    }

    /**
     * 视频段
     */
    public static class MediaPart {
        /** 序号 */
        public int index;
        /** 分段文件路径 */
        public String mediaPath;
        /** 开始和结束时间(毫秒) */
        public long startTime;
        /**
         * Set by stopRecord when the part ends; while recording is true, getDuration ignores it.
         */
        public long endTime;
        /** 正在录制 */
        public volatile boolean recording;
        /** 已标记删除 */
        public boolean remove;

        /**
         * 时长(毫秒); a part being recorded counts up to now.
         */
        public int getDuration() {
            // For example, startTime 1000 and endTime 3500 give 2500; an end at or before the
            // start gives 0, never a negative value.
            long end = recording ? System.currentTimeMillis() : endTime;
            return end > startTime ? (int) (end - startTime) : 0;
        }

        public void delete() {
            // A null or empty path is skipped, and a failed delete is ignored.
            if (!TextUtils.isEmpty(mediaPath)) {
                new File(mediaPath).delete();
            }
        }
    }
}
