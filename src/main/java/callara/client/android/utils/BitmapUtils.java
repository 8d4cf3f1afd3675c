/*
 * Provides static helpers that decode image files at a reduced size, read EXIF rotation, save
 * bitmaps, and build new bitmaps by rotating, scaling, layering, cropping to a circle, or drawing
 * views and video frames. They are meant to be chained: read the size or decode a sample, apply
 * getExifRotation through rotaingBitmap, then compose and save. Every composing method allocates
 * an ARGB_8888 result, so memory use grows with the output size.
 */
package callara.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, saving and composing bitmaps. Methods that make a new bitmap leave their inputs as
 * they are; the caller recycles them.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Writes the bitmap as PNG when the file name ends in ".png", else as JPEG at full quality.
     */
    public static void saveBitmap(File file, Bitmap bitmap) throws IOException {
        File parent = file.getParentFile();
        // Creates missing parent folders first, since FileOutputStream fails when the directory
        // does not exist.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension test ignores case, so "photo.PNG" is saved as PNG. PNG is lossless and
        // ignores the quality value of 100.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("compress failed: " + file);
            }
            out.flush();
        } finally {
            // The stream is closed even when compress fails and the IOException is thrown.
            out.close();
        }
    }

    /**
     * The image's width and height in pixels, read from its header only; {0, 0} when it cannot be
     * read.
     */
    public static int[] getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // When decoding fails, outWidth and outHeight are -1, and max turns them into 0.
        return new int[] {Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    /**
     * Decodes the image scaled down by a power of two so that it is no larger than needed for
     * reqWidth x reqHeight; null when it cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int inSampleSize = 1;
        // An image already within the requested size keeps a sample size of 1.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // Doubles the sample size while the halved image would still cover the request. For
            // example, 4000x3000 with a request of 1000x750 gives halves of 2000x1500: a size of 1
            // passes and becomes 2, 2 passes (1000, 750) and becomes 4, and 4 fails, so the image
            // decodes at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The same options object is reused for the real decode. A file that cannot be read leaves
        // the size at 1, and this decode returns null.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks
     * for.
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations and files without the tag fall here and report no
                // rotation.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by the angle. With no turn the source itself comes back.
     */
    public static Bitmap rotaingBitmap(int angle, Bitmap source) {
        // Multiples of 360, including 0 and -360, return the same object. In that case recycling
        // the source would also recycle the result.
        if (angle % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering is on, so the turned pixels are smoothed. A 90 or 270 degree turn swaps width
        // and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap cloneBitmap(Bitmap bitmap) {
        // getConfig() can be null for some bitmaps, so ARGB_8888 is used then. The copy is
        // mutable.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Scales to exactly width x height with filtering, ignoring the aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The foreground drawn over the background, at the background's size.
     */
    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        // Both are drawn unscaled from the top-left corner, so any part of the foreground beyond
        // the background's size is cut off.
        canvas.drawBitmap(foreground, 0, 0, null);
        return result;
    }

    /**
     * Puts the picture inside the frame (a map pin): the frame is drawn at its own size and the
     * picture, scaled to the frame's width less padding on both sides, sits centred across it at
     * padding from the top. Null when either is missing.
     */
    public static Bitmap montageBitmapWithBottomHorizontalCenter(Bitmap picture, Bitmap frame, int padding) {
        if (picture == null || frame == null || picture.isRecycled() || frame.isRecycled()) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        // The picture is a square as wide as the frame's smaller side less padding on both sides.
        // For example, a 100x140 frame with padding 10 gives 80. A size of zero or less means
        // there is no room, so null is returned.
        int size = Math.min(width, height) - padding * 2;
        if (size <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(frame, 0, 0, paint);
        int left = (width - size) / 2;
        // The whole picture is stretched into the square without keeping its aspect ratio. With
        // the example above, the target is (10, 10, 90, 90).
        canvas.drawBitmap(picture, new Rect(0, 0, picture.getWidth(), picture.getHeight()),
                new Rect(left, padding, left + size, padding + size), paint);
        return result;
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap circular(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so that the centre of the source lies under the circle. For example,
        // with 200x100 the size is 100 and the shift is -50 on x and 0 on y.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Only pixels inside the circle are painted, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    /**
     * What the view shows now, at its laid-out size; null before it has been laid out.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Lays the view out at exactly width x height pixels and draws it; for views that are not on
     * screen.
     */
    public static Bitmap makeViewBitmap(View view, int width, int height) {
        // EXACTLY specs force this size whatever the view's own layout parameters say. Layout must
        // follow measuring before draw gives correct positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A frame of the video cropped to width x height; null when the video cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        // MINI_KIND takes a frame at the system's mini thumbnail size.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        // Scales and centre-crops to width x height. OPTIONS_RECYCLE_INPUT recycles the
        // intermediate frame, so only the returned bitmap remains.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Decodes an image sent as Base64 text.
     */
    public static Bitmap base64ToBitmap(String base64) {
        // DEFAULT accepts line breaks in the text. Text that is not valid Base64 throws
        // IllegalArgumentException, and bytes that are not an image make the decode return null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
