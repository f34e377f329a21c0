// Stand-in for the host's own copy of ZXing's QRCodeWriter, which draws the code straight into a
// Bitmap and leaves a blank square in the middle for an icon. The code is made by ZXing's
// Encoder (Maven's com.google.zxing:core); this class takes the place of that library's writer.
package com.google.zxing.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Map;

public final class QRCodeWriter {

    private int imageSize;

    /** The code of the text, black on white, scaled to width x height (bitmap is reused when it fits). */
    public Bitmap encode(String contents, int width, int height, Map<EncodeHintType, ?> hints, Bitmap bitmap) throws WriterException {
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        if (hints != null && hints.get(EncodeHintType.ERROR_CORRECTION) instanceof ErrorCorrectionLevel) {
            level = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
        }
        int margin = 4;
        if (hints != null && hints.get(EncodeHintType.MARGIN) != null) {
            margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }
        ByteMatrix matrix = Encoder.encode(contents, level, hints).getMatrix();
        int modules = matrix.getWidth() + margin * 2;
        float cell = Math.min(width, height) / (float) modules;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // A square of a fifth of the code stays blank in the middle for the icon.
        int hole = matrix.getWidth() / 5;
        int holeStart = (matrix.getWidth() - hole) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                boolean inHole = x >= holeStart && x < holeStart + hole && y >= holeStart && y < holeStart + hole;
                if (matrix.get(x, y) == 1 && !inHole) {
                    float left = (x + margin) * cell;
                    float top = (y + margin) * cell;
                    canvas.drawRect(left, top, left + cell, top + cell, paint);
                }
            }
        }
        imageSize = (int) (hole * cell);
        return bitmap;
    }

    /** The side of the blank square in the middle, in the bitmap's pixels. */
    public int getImageSize() {
        return imageSize;
    }

    /** ZXing's own form: the code as a BitMatrix of width x height with a margin of 4 modules. */
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The format is ignored; ZXing's writer throws IllegalArgumentException unless it is
        // QR_CODE, and also for empty contents.
        ByteMatrix matrix = Encoder.encode(contents, ErrorCorrectionLevel.L, null).getMatrix();
        int modules = matrix.getWidth() + 8;
        int scale = Math.max(1, Math.min(width, height) / modules);
        int left = (width - matrix.getWidth() * scale) / 2;
        int top = (height - matrix.getHeight() * scale) / 2;
        // Always exactly width x height; ZXing's writer widens its output to at least the code
        // plus its margin.
        BitMatrix output = new BitMatrix(width, height);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y) == 1) {
                    output.setRegion(left + x * scale, top + y * scale, scale, scale);
                }
            }
        }
        return output;
    }
}
