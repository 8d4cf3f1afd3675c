/*
 * Builds ffmpeg command strings for thumbnails, square 480x480 crops and stream-copy
 * concatenation, and runs each through UtilityAdapter.FFmpegRun, treating a return of 0 as
 * success. Rotation is read from MediaMetadataRetriever on API 17 and later and from the native
 * adapter otherwise. The crop methods turn 90, 180 or 270 degrees into transpose or flip filters
 * placed ahead of scaling. Duration, fps and rotation can also be read from the JSON string
 * returned by UtilityAdapter.FFmpegVideoGetInfo, keeping a caller default when the info is empty,
 * reports a nonzero errcode, or gives zero. Each command method catches exceptions and returns
 * false, and the class keeps no state.
 */
package callara.client.android.video.camera;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.TimeUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FFMpegUtils {

    /**
     * Starts with a space because getLogCommand is appended directly after "ffmpeg" with no
     * separator in the crop commands.
     */
    private final static String FFMPEG_COMMAND_LOG_LOGCATE = " -d stdout -loglevel verbose";

    public static String getLogCommand() {
        return FFMPEG_COMMAND_LOG_LOGCATE;
    }

    /**
     * 截取视频文件封面.
     */
    public static boolean captureThumbnail(String videoFilePath, String outputImage, String scale) {
        // Returns false at once for an empty path; otherwise grabs one frame (-vframes 1) at the
        // very start of the video, sized by -s to the given scale string.
        boolean isSuccess = false;
        if (StringUtils.isEmpty(videoFilePath)) {
            return isSuccess;
        }
        try {
            // Here -ss follows the input, so it applies to the output side; with a time of zero it
            // keeps the first frame.
            String preTime = " -ss 0:0:0";

            // The command carries no -y flag, so an existing file at this path would stop ffmpeg
            // from writing the new image.
            FileUtils.deleteQuietly(new File(outputImage));

            String command = String.format(
                    "ffmpeg -d stdout"
                            + " -i \"%s\"" + preTime + " -s %s -vframes 1 \"%s\"",
                    videoFilePath, scale, outputImage);
            // Any return code other than 0, or an exception caught below, makes the method return
            // false.
            isSuccess = (UtilityAdapter.FFmpegRun("", command) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 截取视频封面.
     *
     * @param time 秒
     */
    public static boolean captureThumbnail(String videoFilePath, String outputImage, String scale, int time) {
        boolean isSuccess = false;
        try {
            if (StringUtils.isEmpty(videoFilePath)) {
                return isSuccess;
            }

            String min = "00";
            String sec = "00";

            // Converts seconds to an H:M:S seek with no zero padding, e.g. 125 gives 0:2:5 and
            // 3725 gives hour 1, minutes (3725 % 3600) / 60 = 2, seconds 5, so 1:2:5; negative
            // times and times of 216000 or more keep 0:0:0.
            String preTime = " -ss 0:0:0";
            if(time >= 0 && time < 60) {
                //秒
                preTime = " -ss 0:0:" + time;
            } else if(time >= 60 && time < 3600) {
                //分:秒
                min = time / 60 + "";
                sec = time % 60 + "";
                preTime = " -ss 0:" + min + ":" + sec;
            } else if(time >= 3600 && time < 216000) {
                //时:分:秒
                String hour = (time / 3600) + "";
                int minStr = time % 3600;
                // A whole number of hours leaves a remainder of 0, so minutes are written as 0.
                if(minStr > 0) {
                    min = minStr / 60 + "";
                } else {
                    min = "0";
                }
                sec = (time % 60) + "";
                preTime = " -ss " + hour + ":" + min + ":" + sec;
            }

            FileUtils.deleteQuietly(new File(outputImage));

            // In this overload -ss comes before -i, so ffmpeg seeks in the input before decoding
            // rather than decoding up to the time.
            String command = String.format(
                    "ffmpeg -d stdout"
                            + " %s -i \"%s\" -s %s -vframes 1 \"%s\"",
                    preTime, videoFilePath, scale, outputImage);
            isSuccess = (UtilityAdapter.FFmpegRun("", command) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 从一个视频中截取一帧作为封面.
     *
     * @param time 秒
     */
    public static boolean captureSampleThumbnail(String videoFilePath, String outputImage, String scale, int time, int rotate) {
        boolean isSuccess = false;
        try {
            if (StringUtils.isEmpty(videoFilePath)) {
                return isSuccess;
            }

            String min = "00";
            String sec = "00";

            // Same seconds-to-H:M:S conversion as the timed captureThumbnail overload, with the
            // same ranges and fallback to 0:0:0.
            String preTime = " -ss 0:0:0";
            if(time >= 0 && time < 60) {
                //秒
                preTime = " -ss 0:0:" + time;
            } else if(time >= 60 && time < 3600) {
                //分:秒
                min = time / 60 + "";
                sec = time % 60 + "";
                preTime = " -ss 0:" + min + ":" + sec;
            } else if(time >= 3600 && time < 216000) {
                //时:分:秒
                String hour = (time / 3600) + "";
                int minStr = time % 3600;
                if(minStr > 0) {
                    min = minStr / 60 + "";
                } else {
                    min = "0";
                }
                sec = (time % 60) + "";
                preTime = " -ss " + hour + ":" + min + ":" + sec;
            }

            FileUtils.deleteQuietly(new File(outputImage));

            // Each rotation filter ends with a comma so the scale filter appended in the command
            // joins the same chain; any rotate other than 90, 180 or 270 leaves only " -vf " and
            // scale alone.
            StringBuffer filter = new StringBuffer(" -vf ");
            switch (rotate) {
                case 90:
                    //顺时针90
                    filter.append("transpose=1,");
                    break;
                case 180:
                    //翻转
                    filter.append("vflip,hflip,");
                    break;
                case 270:
                    //逆时针90
                    filter.append("transpose=2,");
                    break;
            }

            // Unlike the other overloads, scale goes to the scale filter rather than -s, and -an
            // keeps audio out of the output.
            String command = String.format(
                    "ffmpeg -d stdout"
                            + " %s -i \"%s\" " + filter.toString() + "scale=%s -vframes 1 -an \"%s\"",
                    preTime, videoFilePath, scale, outputImage);
            isSuccess = (UtilityAdapter.FFmpegRun("", command) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 裁剪视频, 生成正方形并居中.
     */
    public static boolean cropVideoWithScaleCenter(String srcVideo,
                                                   String saveAsLocation,
                                                   String progressFile,
                                                   int videoMinWidth,
                                                   int videoMinHeight,
                                                   int requestDstWidth,
                                                   long start,
                                                   long end, String color) {
        // Produces a 480x480 MP4 from the span start to end by fitting the whole rotated frame
        // within 480 pixels and padding the shorter side with color.
        boolean isSuccess = false;

        try {
            if (StringUtils.isEmpty(srcVideo)) {
                return isSuccess;
            }
            File srcFile = new File(srcVideo);
            // Returns false when checkFile rejects the source, before any metadata is read.
            if (!callara.client.android.utils.java.FileUtils.checkFile(srcFile)) {
                return isSuccess;
            }

            StringBuffer command = new StringBuffer("ffmpeg" + getLogCommand());
            // Both -ss and -t precede -i, so they seek in and limit the input; -t receives the
            // length end - start, not the end point.
            command.append(" -ss ");
            command.append(TimeUtils.formatGMTTime(start));
            command.append(" -t ");
            command.append(TimeUtils.formatGMTTime(end - start));
            command.append(" -i \"");
            command.append(srcVideo);
            command.append("\"");
            int dstWidth = videoMinWidth;
            int dstHeight = videoMinHeight;
            int paddingX = 0;
            int paddingY = 0;
            float videoAspectRatio = videoMinWidth * 1.0f / videoMinHeight;

            //读取角度.
            int rotate = 0;
            // On API 17 and later a missing or non-numeric rotation makes parseInt throw
            // NumberFormatException, which leaves rotate at 0; older releases ask the native
            // adapter.
            if (AndroidUtils.hasJellyBeanMr1()) {
                MediaMetadataRetriever retriever =
                        new MediaMetadataRetriever();
                retriever.setDataSource(srcVideo);
                try {
                    rotate = Integer.parseInt(
                            retriever.extractMetadata(
                                    MediaMetadataRetriever
                                            .METADATA_KEY_VIDEO_ROTATION));
                } catch (NumberFormatException e) {
                }
            } else {
                rotate = UtilityAdapter.VideoGetMetadataRotate(srcVideo);
            }

            // hasRotate stays true only for 90, 180 and 270, and later decides whether the
            // stream's rotate tag is cleared.
            boolean hasRotate = true;
            command.append(" -vf \"");
            switch (rotate) {
                case 90:
                    //顺时针90
                    command.append("transpose=1,");
                    break;
                case 180:
                    //翻转
                    command.append("vflip,hflip,");
                    break;
                case 270:
                    //逆时针90
                    command.append("transpose=2,");
                    break;
                default:
                    hasRotate = false;
                    break;
            }

            //角度是90,270.与真正的宽高相反.
            if(rotate == 90 || rotate == 270) {
                // transpose turns the frame a quarter turn, so the output width and height are the
                // input's swapped.
                int temp = videoMinWidth;
                dstWidth = videoMinHeight;
                dstHeight = temp;
            }

            //任一边长不大于480.
            float ratio = 480f / Math.max(dstWidth, dstHeight);
            // Scales so the longer side becomes 480, e.g. 640x480 rotated 90 becomes 480x640,
            // ratio 0.75, giving 360x480.
            dstWidth = (int) (dstWidth * ratio);
            dstHeight = (int) (dstHeight * ratio);

            command.append("scale=");
            // Landscape or square uses scale=480:-1 so ffmpeg derives the height, and pads top and
            // bottom by half the gap, e.g. 640x360 scales to 480x270 and paddingY = (480 - 270) /
            // 2 = 105; portrait uses -1:480 and pads the sides, e.g. 360x480 gives paddingX 60.
            if (dstWidth >= dstHeight) {
                // 横屏.
                command.append("480:-1," );
                paddingY = Math.abs(dstWidth - dstHeight) / 2;
            } else {
                // 竖屏.
                command.append("-1:480," );
                paddingX = Math.abs(dstWidth - dstHeight) / 2;
            }
            if (dstWidth >= dstHeight) {
                // pad=480:480:x:y:color places the scaled frame at x,y on a 480x480 canvas filled
                // with color, centring it on the shorter axis.
                command.append("pad=480:480:");
                command.append( 0 );
                command.append(":");
                command.append( paddingY);
                command.append(":" + color);
            } else {
                command.append("pad=480:480:");
                command.append( paddingX);
                command.append(":");
                command.append( 0 );
                command.append(":" + color);
            }

            LogUtils.d("demo", "video width=" + videoMinWidth +
                    " height=" + videoMinHeight + " videoAspectRatio=" + videoAspectRatio + "   ---> " + command.toString());

            // Closes the quoted -vf chain opened before the rotation switch, so it must follow the
            // last filter.
            command.append("\"");

            // The pixels were already turned by the filter, so the rotate tag is emptied to keep
            // players from turning them a second time.
            if (hasRotate) {
                command.append(" -metadata:s:v rotate=\"\"");
            }
            // Audio is copied without re-encoding, video is re-encoded as H.264 at 15 fps,
            // progress lines go to progressFile, and faststart moves the MP4 index to the front of
            // the file.
            command.append(" -acodec copy -vcodec h264 -r 15 -progress " + progressFile + " -f mp4 -movflags faststart \"");
            command.append(saveAsLocation);
            command.append("\"");
            LogUtils.d("demo", "rotation:" + rotate);
            LogUtils.d("demo", "videoWidth:" + videoMinWidth);
            LogUtils.d("demo", "videoHeight:" + videoMinHeight);
            LogUtils.d("demo", "width:" + dstWidth);
            LogUtils.d("demo", "height:" + dstHeight);
            LogUtils.d("demo", dstWidth >= dstHeight ? "横向" : "竖向");
            LogUtils.d("demo", "command:" + command.toString());
            LogUtils.d("demo", "-----------------------------------------------------------");

            isSuccess = (UtilityAdapter.FFmpegRun("", command.toString()) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 裁剪视频, 生成正方形并按偏移量截取.
     *
     * @param offset         偏移量.
     */
    public static boolean cropVideoWithOffset(String srcVideo,
                                              String saveAsLocation,
                                              String progressFile,
                                              int videoMinWidth,
                                              int videoMinHeight,
                                              int requestDstWidth,
                                              long start,
                                              long end,
                                              int offset) {
        // Produces a 480x480 MP4 by scaling the rotated frame so its shorter side is 480 and
        // cutting a 480x480 window offset pixels along the longer side.
        boolean isSuccess = false;

        try {
            if (StringUtils.isEmpty(srcVideo)) {
                return isSuccess;
            }
            File srcFile = new File(srcVideo);
            if (!callara.client.android.utils.java.FileUtils.checkFile(srcFile)) {
                return isSuccess;
            }

            StringBuffer command = new StringBuffer("ffmpeg" + getLogCommand());
            command.append(" -ss ");
            command.append(TimeUtils.formatGMTTime(start));
            command.append(" -t ");
            command.append(TimeUtils.formatGMTTime(end - start));
            command.append(" -i \"");
            command.append(srcVideo);
            command.append("\"");
            int dstWidth = videoMinWidth;
            int dstHeight = videoMinHeight;

            //读取角度.
            int rotate = 0;
            if (AndroidUtils.hasJellyBeanMr1()) {
                MediaMetadataRetriever retriever =
                        new MediaMetadataRetriever();
                retriever.setDataSource(srcVideo);
                try {
                    rotate = Integer.parseInt(
                            retriever.extractMetadata(
                                    MediaMetadataRetriever
                                            .METADATA_KEY_VIDEO_ROTATION));
                } catch (NumberFormatException e) {
                }
            } else {
                rotate = UtilityAdapter.VideoGetMetadataRotate(srcVideo);
            }

            // Same rotation switch and rotate-tag handling as cropVideoWithScaleCenter.
            boolean hasRotate = true;
            command.append(" -vf \"");
            switch (rotate) {
                case 90:
                    //顺时针90
                    command.append("transpose=1,");
                    break;
                case 180:
                    //翻转
                    command.append("vflip,hflip,");
                    break;
                case 270:
                    //逆时针90
                    command.append("transpose=2,");
                    break;
                default:
                    hasRotate = false;
                    break;
            }

            //角度是90,270.与真正的宽高相反.
            if(rotate == 90 || rotate == 270) {
                int temp = videoMinWidth;
                dstWidth = videoMinHeight;
                dstHeight = temp;
            }

            //较小边不小于480.
            float ratio = 480f / Math.min(dstWidth, dstHeight);
            // Scales so the shorter side becomes 480, e.g. 640x480 stays 640x480 with ratio 1.0
            // and 1280x960 becomes 640x480 with ratio 0.5.
            dstWidth = (int) (dstWidth * ratio);
            dstHeight = (int) (dstHeight * ratio);

            command.append("scale=");
            // The longer side is written explicitly and the shorter one as 480, so the 480x480
            // crop below spans the whole shorter side.
            if (dstWidth >= dstHeight) {
                // 横屏.
                command.append(dstWidth + ":480,");
            } else {
                // 竖屏.
                command.append("480:" + dstHeight + ",");
            }

            // offset moves the window along x for landscape and along y for portrait; the window
            // stays inside the frame for offsets from 0 to the longer side minus 480, e.g. 0 to
            // 160 for 640x480.
            if (dstWidth >= dstHeight) {
                // 横屏.
                command.append("crop=480:480:");
                command.append(offset);
                command.append(":");
                command.append(0);
            } else {
                // 竖屏.
                command.append("crop=480:480:");
                command.append(0);
                command.append(":");
                command.append(offset);
            }

            LogUtils.d("demo", "video width=" + videoMinWidth + " height=" + videoMinHeight + "   ---> " + command.toString());

            command.append("\"");

            if (hasRotate) {
                command.append(" -metadata:s:v rotate=\"\"");
            }
            command.append(" -acodec copy -vcodec h264 -r 15 -progress " + progressFile + " -f mp4 -movflags faststart \"");
            command.append(saveAsLocation);
            command.append("\"");
            LogUtils.d("demo", "rotation:" + rotate);
            LogUtils.d("demo", "videoWidth:" + videoMinWidth);
            LogUtils.d("demo", "videoHeight:" + videoMinHeight);
            LogUtils.d("demo", "width:" + dstWidth);
            LogUtils.d("demo", "height:" + dstHeight);
            LogUtils.d("demo", dstWidth >= dstHeight ? "横向" : "竖向");
            LogUtils.d("demo", "command:" + command.toString());
            LogUtils.d("demo", "-----------------------------------------------------------");

            // Success means FFmpegRun returned 0; any exception while building or running the
            // command gives false.
            isSuccess = (UtilityAdapter.FFmpegRun("", command.toString()) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }


    /**
     * 获取视频的旋转角度.
     */
    public static int readRotation(String srcVideoFile) {
        // Same rotation lookup as the crop methods on its own; an empty path, an unparsable value
        // or any exception returns 0.
        int rotate = 0;

        if (StringUtils.isEmpty(srcVideoFile)) {
            return rotate;
        }

        try {

            if (AndroidUtils.hasJellyBeanMr1()) {
                MediaMetadataRetriever retriever =
                        new MediaMetadataRetriever();
                retriever.setDataSource(srcVideoFile);
                try {
                    rotate = Integer.parseInt(
                            retriever.extractMetadata(
                                    MediaMetadataRetriever
                                            .METADATA_KEY_VIDEO_ROTATION));
                } catch (NumberFormatException e) {
                }
            } else {
                rotate = UtilityAdapter.VideoGetMetadataRotate(srcVideoFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    /**
     * 从视频的metadata中获取时长(秒).
     */
    public static int readSecond(String srcVideoFile) {
        // METADATA_KEY_DURATION is in milliseconds and is truncated to whole seconds, e.g. 7300
        // gives 7; a null or non-numeric value, or any exception, leaves 0.
        int second = 0;

        if (StringUtils.isEmpty(srcVideoFile)) {
            return second;
        }

        try {
            MediaMetadataRetriever retriever =
                    new MediaMetadataRetriever();
            retriever.setDataSource(srcVideoFile);
            try {
                String lengthMsStr =
                        retriever.extractMetadata(MediaMetadataRetriever
                                .METADATA_KEY_DURATION);
                int timeInMs = Integer.valueOf(lengthMsStr);
                second = timeInMs / 1000;
            } catch (NumberFormatException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return second;
    }

    public static boolean concatVideoParts(final Context cxt,
                                           String concatYUV, String outputTempVideoPath) {
        boolean isSuccess = false;
        try {
            String loglevel = getLogCommand();
            // Reads concatYUV as a single input and copies both streams unchanged; aac_adtstoasc
            // rewrites ADTS AAC headers into the form MP4 stores, and faststart moves the index to
            // the front.
            String concatCommand = String.format(
                    "ffmpeg %s -i \"%s\" -vcodec copy -acodec copy " +
                            "-absf aac_adtstoasc -f mp4 -movflags faststart \"%s\"",
                    loglevel, concatYUV,
                    outputTempVideoPath);
            LogUtils.d("demo", "------------->------------->------------->------------->------------->");
            isSuccess = (UtilityAdapter.FFmpegRun("", concatCommand) == 0);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }
    /**
     * 获取视频的时长
     *
     * @param path 视频路径
     */
    public static int getVideoDuration(String path, int videoDuration) {
        int duration = -1;
        // The default videoDuration is in milliseconds and is passed in seconds; the result is
        // truncated to whole seconds and multiplied back, e.g. a reported 7.3 returns 7000.
        double value = getVideoInfo(path, "duration", videoDuration / 1000.0f);
        duration = (int) value;
        duration = duration * 1000;
        return duration;
    }

    /**
     * 获取视频的帧数
     *
     * @param path 视频路径
     */
    public static int getVideoFPS(String path, int defaultValues) {
        int fps = -1;
        // The cast truncates, so a reported 12.0 gives 12 and a fractional rate such as 29.97
        // gives 29.
        double value = getVideoInfo(path, "fps", defaultValues);
        fps = (int) value;
        return fps;
    }

    /**
     * 获取视频的角度
     *
     * @param path 视频路径
     */
    public static int getVideoRotation(String path, int defaultValues) {
        int rotation = -1;
        // A reported rotation of 0 is indistinguishable from no value in getVideoInfo, so 0
        // returns defaultValues.
        double value = getVideoInfo(path, "rotation", defaultValues);
        rotation = (int) value;
        return rotation;
    }

    /**
     * 获取视频的信息 <br>
     * <br>
     * 例：<br>
     * {"width":"128","fps":"12.0","format":"mov,mp4,m4a,3gp,3g2,mj2","height":"154","rotation":"90","duration":"7.3"}
     */
    public static double getVideoInfo(String path, String key, double defaultValues) {
        double value = defaultValues;
        // FFmpegVideoGetInfo returns a JSON string like the example above; an empty result returns
        // the default untouched.
        String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(path);
        if (StringUtils.isNotEmpty(videoInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(videoInfo);
                if (jsonObject != null) {
                    // optInt gives 0 when errcode is absent, so a reply without errcode counts as
                    // success.
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        double infoValue = jsonObject.optDouble(key);
                        // A reported 0 is treated as unknown and keeps the default, so a real
                        // value of 0 also yields the default.
                        if (infoValue != 0) {
                            value = infoValue;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

}
