/*
 * Turns a string into a square QR code bitmap with ZXing and can draw a logo at its centre.
 * encodeQrCode encodes with error correction level H and UTF-8 and writes each matrix cell as a
 * black or white ARGB pixel. When a logo is given, it passes the result to overlayLogo, which
 * copies the code onto a new canvas and draws the logo scaled to a fifth of the code's width.
 */
package com.valmetor.gbpassenger.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeEncoder {
    private final static String CHARSET_UTF8 = "utf-8";

    //二维码生成
    public static Bitmap encodeQrCode(String contents, int imgSize, Bitmap logoBitmap) throws WriterException {

        Hashtable hst = new Hashtable();
        // Level H is the highest ZXing error-correction level, which helps the code stay readable
        // with its centre covered by the logo.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hst.put(EncodeHintType.CHARACTER_SET, CHARSET_UTF8);
        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();

        BitMatrix matrix = qrCodeWriter.encode(contents, BarcodeFormat.QR_CODE, imgSize, imgSize, hst);
        // The bitmap size is taken from the matrix rather than from imgSize.
        int imgWidth = matrix.getWidth();
        int imgHeight = matrix.getHeight();
        // Pixels are stored row by row: with width 300, cell (5, 2) goes to index 2*300+5 = 605.
        int[] image = new int[imgWidth * imgHeight];
        for (int y = 0; y < imgHeight; y++) {
            for (int x = 0; x < imgWidth; x++) {
                if (matrix.get(x, y)) {
                    // Dark modules are written black; light modules are written opaque white.
                    image[y * imgWidth + x] = 0xFF000000;
                } else {
                    image[y * imgWidth + x] = 0xFFFFFFFF;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the rows are packed with no padding.
        bitmap.setPixels(image, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        return logoBitmap != null ? overlayLogo(bitmap, logoBitmap) : bitmap;
    }

    /**
     * @param qrBitmap  二维码图片
     * @param logoImage logo图片
     * @return 合并后的图片
     */
    private static Bitmap overlayLogo(Bitmap qrBitmap, Bitmap logoImage) {
        // Divisor for the logo's target width: the logo ends up one fifth as wide as the code.
        int WIDTH_DEFAULT = 5;
        if (qrBitmap == null) return null;

        if (logoImage == null) return qrBitmap;

        Bitmap bitmap = null;
        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();
        int logoWidth = logoImage.getWidth();
        int logoHeight = logoImage.getHeight();

        if (qrWidth == 0 || qrHeight == 0) return null;

        if (logoWidth == 0 || logoHeight == 0) return qrBitmap;
        // Example: a code 500 wide and a logo 50 wide give 500/5/50 = 2, so the logo is drawn 100
        // px wide; the height uses the same factor, which keeps the logo's aspect ratio.
        float scaleWidth = ((float) qrWidth * 1.0f) / (float) WIDTH_DEFAULT / (float) logoWidth;
        float scaleHeight = scaleWidth;

        bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);

            // Scaling around the code's centre keeps a logo that is centred in unscaled
            // coordinates centred after scaling.
            canvas.scale(scaleWidth, scaleHeight, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logoImage, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
