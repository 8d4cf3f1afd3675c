/*
 * Turns a text into a QR code bitmap with ZXing: the encoder builds a bit matrix at the requested
 * pixel size, and each set bit becomes a black pixel, each clear bit a white one, in an ARGB
 * bitmap.
 */
package callara.client.android.qrcode.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QrcodeUtils {
    /** 二维码边长(像素) */
    private static final int QRCODE_SIZE = 480;

    private QrcodeUtils() {
    }

    /**
     * Encodes the content, as UTF-8, into a square black-on-white QR code bitmap.
     */
    public static Bitmap createQrcode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-Latin text be encoded, and a margin of 1 keeps the quiet zone narrow so
        // the code fills more of the image.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // Throws WriterException when the content cannot be encoded; the size used below is read
        // back from the matrix rather than the constant.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order, index y * width + x, which matches setPixels with a stride of
                // width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
