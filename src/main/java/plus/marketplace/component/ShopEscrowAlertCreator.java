package plus.marketplace.component;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

import org.telegram.messenger.FileLog;

/**
 * Creates QR code bitmaps.
 */
public class ShopEscrowAlertCreator {

    /**
     * Create a QR code bitmap from a string.
     *
     * @param ctx       Context
     * @param payString The string to encode
     * @param qrBitmap  Optional reusable bitmap (can be null)
     * @return QR code bitmap or null if encoding fails
     */
    public static Bitmap createQR(Context ctx, String payString, Bitmap qrBitmap) {
        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter writer = new QRCodeWriter();
            // Output is a 768x768 bitmap with no quiet-zone margin and medium error correction;
            // the passed bitmap is handed to the writer as a reusable target.
            qrBitmap = writer.encode(payString, 768, 768, hints, qrBitmap);
            writer.getImageSize();
            return qrBitmap;
        } catch (Exception e) {
            // Any encoding failure is only logged, and the method then returns null, so callers
            // must handle null.
            FileLog.e(e);
        }
        return null;
    }
}
