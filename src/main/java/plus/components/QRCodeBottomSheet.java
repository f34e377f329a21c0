/*
 * Builds a bottom sheet that stacks a centred title, a QR image of data and a centred description,
 * top to bottom, on the dialog background colour. The constructor does all the layout in one pass.
 * createQr turns the string into pixels through ZXing's QRCodeWriter; it is static, so it needs no
 * sheet.
 */
package plus.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A QR code of data to be scanned, under a title and over a description. */
public class QRCodeBottomSheet extends BottomSheet {

    public QRCodeBottomSheet(Activity activity, String title, String data, String description) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding goes through AndroidUtilities.dp, so it scales with screen density like the
        // image size below.
        layout.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(16), AndroidUtilities.dp(21), AndroidUtilities.dp(16));
        layout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));

        TextView titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        layout.addView(titleView);

        ImageView imageView = new ImageView(activity);
        // The bitmap is requested at dp(220) pixels so it matches the 220 dp view at one bitmap
        // pixel per screen pixel; at density 2.0 that is 440 by 440. When createQr returns null
        // the view gets no image.
        imageView.setImageBitmap(createQr(data, AndroidUtilities.dp(220)));
        layout.addView(imageView, LayoutHelper.createLinear(220, 220, Gravity.CENTER, 0, 16, 0, 16));

        TextView descriptionView = new TextView(activity);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setText(description);
        layout.addView(descriptionView);
        setContentView(layout);
    }

    /** The code as a black-on-white bitmap of size pixels, or null if data can't be encoded. */
    static Bitmap createQr(String data, int size) {
        try {
            // Both dimensions are size, and the loop below reads only the first size columns and
            // rows of the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
            // The buffer is row-major: pixel (x, y) sits at index y * size + x, so with size 440
            // the pixel (3, 2) is at 2 * 440 + 3 = 883.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Set modules become opaque black and all others opaque white, so the code
                    // keeps its contrast on any theme.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            FileLog.e(e);
            return null;
        }
    }
}
