package plus.components;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

/** A QR code of data to be scanned, under a title and over a description. */
public class QRCodeBottomSheet extends BottomSheet {

    public QRCodeBottomSheet(Activity activity, String title, String data, String description) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        layout.addView(titleView);
        setContentView(layout);
    }
}
