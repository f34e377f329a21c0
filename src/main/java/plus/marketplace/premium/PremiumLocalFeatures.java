/*
 * Builds a column of feature rows inside a caller-supplied LinearLayout and sends each row's tap
 * to a detail sheet. addFeatures fills a fixed, ordered list of feature records and turns each one
 * into a PremiumFeatureCell. For the -1002 row it replaces the icon with a bitmap rendered from a
 * raw SVG resource, then attaches a click handler. That handler, openFeatureDetail, sends the two
 * negative types to HulugramPremiumFeatureSheet and every other type to PremiumFeatureBottomSheet,
 * which is attached to the parent fragment when one is given. No state is kept between calls, so
 * each call only appends new views to the container.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.SvgHelper;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.PremiumFeatureBottomSheet;
import org.telegram.ui.PremiumFeatureCell;
import org.telegram.ui.PremiumPreviewFragment;

/**
 * Holds only static helpers; because it is abstract, it cannot be instantiated with new.
 */
public abstract class PremiumLocalFeatures {

    /**
     * Convenience overload that passes a null parent fragment, so taps fall through to the
     * context-based sheet constructor in openFeatureDetail.
     */
    public static void addFeatures(Context context, LinearLayout container, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        addFeatures(context, container, currentAccount, resourcesProvider, null);
    }

    /**
     * Appends one cell per record to container and never clears it first, so calling this twice on
     * the same container shows every row twice.
     */
    public static void addFeatures(Context context, LinearLayout container, int currentAccount, Theme.ResourcesProvider resourcesProvider, BaseFragment parentFragment) {
        // The order of the add calls below is the on-screen order of the rows.
        ArrayList<PremiumPreviewFragment.PremiumFeatureData> features = new ArrayList<>();
        // The first two records use negative, app-local type values. The same literals -1001 and
        // -1002 are compared in the loop and in openFeatureDetail, so changing one here means
        // changing those checks too.
        features.add(new PremiumPreviewFragment.PremiumFeatureData(-1001, R.drawable.verified_profile,
            "\u12e8\u121b\u1228\u130b\u1308\u132b \u121d\u120d\u12ad\u1275",
            "\u1218\u1208\u12eb\u12ce\u1295 \u1260Telegram Premium \u12e8\u121b\u1228\u130b\u1308\u132b \u121d\u120d\u12ad\u1275 \u1260\u130d\u120d\u133d \u12eb\u1233\u12e9\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(-1002, R.drawable.msg_payment_card,
            "\u1260\u1274\u120c\u1265\u122d \u1355\u122a\u121a\u12e8\u121d \u12ed\u130d\u12d9",
            "\u1260HuluPay \u1260\u12a9\u120d \u1260\u1274\u120c\u1265\u122d \u1260\u1240\u120b\u1209 \u12ed\u12ad\u1348\u1209\u1362 Mastercard \u12a0\u12eb\u1235\u1348\u120d\u130d\u121d\u1362"));
        // Non-negative type values are forwarded unchanged to
        // PremiumPreviewFragment.sentShowFeaturePreview and PremiumFeatureBottomSheet, so each
        // value selects what those classes show for the row.
        features.add(new PremiumPreviewFragment.PremiumFeatureData(14, R.drawable.msg_filled_stories,
            "\u12e8\u1270\u123b\u123b\u1209 \u1235\u1276\u122a\u12ce\u127d",
            "\u1245\u12f5\u121a\u12eb \u1245\u12f0\u121d \u1270\u12a8\u1270\u120d\u1363 \u1235\u12cd\u122d \u1201\u1290\u1273\u1363 \u124b\u121a \u12e8\u12a5\u12ed\u1273 \u1273\u122a\u12ad \u12a5\u1293 \u120c\u120e\u127d\u121d\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(1, R.drawable.msg_premium_uploads,
            "4GB \u12e8\u134b\u12ed\u120d \u1218\u1320\u1295",
            "\u12a5\u1235\u12a8 4GB \u12f5\u1228\u1235 \u134b\u12ed\u120e\u127d\u1295 \u12ed\u120b\u12a9\u1363 \u121b\u12a8\u121b\u127b\u12cd\u121d \u12eb\u120d\u1270\u1308\u12f0\u1260 \u1290\u12cd\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(0, R.drawable.msg_premium_limits,
            "\u12e8\u1270\u1328\u1218\u1229 \u1308\u12f0\u1266\u127d",
            "\u12a5\u1235\u12a8 1000 \u127b\u1293\u120e\u127d\u1363 30 \u134e\u120d\u12f0\u122e\u127d\u1363 10 \u1352\u1296\u127d\u1363 20 \u12e8\u1215\u12dd\u1265 \u120a\u1295\u12ae\u127d\u1363 4 \u1218\u1208\u12eb\u12ce\u127d \u12a5\u1293 \u120c\u120e\u127d\u121d\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(28, R.drawable.filled_premium_business,
            "\u1274\u120c\u130d\u122b\u121d \u1262\u12dd\u1290\u1235",
            "\u1266\u1273\u1363 \u12e8\u1235\u122b \u1230\u12d3\u1275\u1363 \u1348\u1323\u1295 \u1218\u120d\u1236\u127d \u12a5\u1293 \u120c\u120e\u127d \u12e8\u1262\u12dd\u1290\u1235 \u1263\u1205\u122a\u12eb\u1275\u1295 \u12eb\u130d\u1299\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(26, R.drawable.menu_premium_seen,
            "\u12e8\u1218\u1328\u1228\u123b \u1218\u1273\u12e8\u1275 \u130a\u12dc",
            "\u12e8\u122b\u1235\u12ce\u1295 \u1262\u12f0\u1265\u1241\u121d \u12e8\u120c\u120e\u127d\u1295 \u1218\u1328\u1228\u123b \u1218\u1273\u12e8\u1275 \u12a5\u1293 \u12e8\u1270\u1290\u1260\u1260\u1260\u1275 \u130a\u12dc \u12ed\u1218\u120d\u12a8\u1271\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(8, R.drawable.msg_premium_voice,
            "\u12f5\u121d\u1345\u1295 \u12c8\u12f0 \u133d\u1211\u134d",
            "\u12e8\u12f5\u121d\u1345 \u1218\u120d\u12d5\u12ad\u1276\u127d\u1295 \u133d\u1211\u134d \u1260\u1240\u120b\u1209 \u12eb\u1295\u1265\u1261\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(2, R.drawable.msg_premium_speed,
            "\u1348\u1323\u1295 \u12e8\u121b\u12cd\u1228\u12f5 \u134d\u1325\u1290\u1275",
            "\u121a\u12f2\u12eb \u12a5\u1293 \u1230\u1290\u12f6\u127d\u1295 \u1232\u12eb\u12c8\u122d\u12f1 \u12e8\u134d\u1325\u1290\u1275 \u1308\u12f0\u1265 \u12a0\u12ed\u1296\u122d\u121d\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(3, R.drawable.msg_premium_ads,
            "\u121b\u1235\u1273\u12c8\u1242\u12eb \u12e8\u1208\u121d",
            "\u1260Telegram \u12cd\u1235\u1325 \u12a8\u121b\u1235\u1273\u12c8\u1242\u12eb \u1290\u1343 \u12e8\u1206\u1290 \u1270\u121e\u12ad\u122e \u12eb\u130d\u1299\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(6, R.drawable.msg_premium_badge,
            "\u12e8\u1355\u122a\u121a\u12e8\u121d \u1263\u1305",
            "\u12a8\u1235\u121d\u12ce \u130e\u1295 \u12e8\u1355\u122a\u121a\u12e8\u121d \u1263\u1305 \u12ed\u1273\u12eb\u120d\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(5, R.drawable.msg_premium_stickers,
            "\u1355\u122a\u121a\u12e8\u121d \u1235\u1272\u12a8\u122e\u127d",
            "\u1219\u1209 \u1235\u12ad\u122a\u1295 \u12a0\u1292\u121c\u123d\u1295 \u12eb\u120b\u1278\u12cd\u1295 \u120d\u12e9 \u1235\u1272\u12a8\u122e\u127d \u12ed\u1320\u1240\u1219\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(11, R.drawable.msg_premium_emoji,
            "\u1265\u1301 \u12a2\u121e\u1302\u12ce\u127d",
            "\u1260\u1218\u120d\u12d5\u12ad\u1276\u127d \u12a5\u1293 \u1260\u1218\u130d\u1208\u132b\u12ce\u127d \u120d\u12e9 \u12a2\u121e\u1302\u12ce\u127d\u1295 \u12ed\u1320\u1240\u1219\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(9, R.drawable.menu_premium_tools,
            "\u12e8\u127b\u1275 \u12a0\u1235\u1270\u12f3\u12f0\u122d",
            "\u1290\u1263\u122a \u134e\u120d\u12f0\u122d\u1363 \u122b\u1235-\u1230\u122d \u1218\u12dd\u1308\u1265 \u121b\u1235\u1240\u1218\u1325 \u12a5\u1293 \u12e8\u127b\u1275 \u121b\u12f0\u122b\u1300\u1275 \u1263\u1205\u122a\u12eb\u1275\u1295 \u12eb\u130d\u1299\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(27, R.drawable.filled_messages_paid,
            "\u12e8\u1218\u120d\u12d5\u12ad\u1275 \u130d\u120b\u12ca\u1290\u1275",
            "\u121b\u1295 \u1218\u120d\u12d5\u12ad\u1275 \u120a\u120d\u12ad\u120d\u12ce \u12a5\u1295\u12f0\u121a\u127d\u120d \u1260\u1270\u123b\u1208 \u1218\u1295\u1308\u12f5 \u12ed\u1246\u1323\u1320\u1229\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(7, R.drawable.msg_premium_avatar,
            "\u12a0\u1292\u121c\u1275\u12f5 \u1355\u122e\u134b\u12ed\u120d",
            "\u12e8\u126a\u12f2\u12ee \u1355\u122e\u134b\u12ed\u120d \u134e\u1276\u12ce \u1260\u12cd\u12ed\u12ed\u1276\u127d \u12cd\u1235\u1325 \u12ed\u1295\u1240\u1233\u1240\u1233\u120d\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(24, R.drawable.premium_tags,
            "\u12e8\u1270\u1240\u1218\u1321 \u1218\u1208\u12eb\u12ce\u127d",
            "\u1260Saved Messages \u12cd\u1235\u1325 \u1218\u120d\u12d5\u12ad\u1276\u127d\u1295 \u1260\u1218\u1208\u12eb \u12eb\u12f0\u122b\u1301\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(10, R.drawable.msg_premium_icons,
            "\u12e8\u1218\u1270\u130d\u1260\u122a\u12eb \u12a0\u12f6\u12ce\u127d",
            "\u1208Telegram \u1218\u1270\u130d\u1260\u122a\u12eb\u12ce \u120d\u12e9 \u12a0\u12f6 \u12ed\u121d\u1228\u1321\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(12, R.drawable.premium_status,
            "\u12e8\u12a2\u121e\u1302 \u1201\u1294\u1273",
            "\u12a8\u1235\u121d\u12ce \u130e\u1295 \u12e8\u121a\u1273\u12ed \u1265\u1301 \u12e8\u12a2\u121e\u1302 \u1201\u1294\u1273 \u12eb\u12d8\u130b\u1301\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(13, R.drawable.msg_premium_translate,
            "\u1275\u122d\u1309\u121d",
            "\u1218\u120d\u12d5\u12ad\u1276\u127d\u1295 \u12a5\u1293 \u1219\u1209 \u127b\u1276\u127d\u1295 \u1260\u134d\u1325\u1290\u1275 \u12ed\u1270\u122d\u1309\u1219\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(22, R.drawable.premium_wallpaper,
            "\u12e8\u127b\u1275 \u12f3\u122b\u12ce\u127d",
            "\u1208\u130d\u120d \u12cd\u12ed\u12ed\u1276\u127d \u120d\u12e9 \u12f3\u122b\u12ce\u127d\u1295 \u12eb\u12d8\u130b\u1301\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(23, R.drawable.premium_colors,
            "\u12e8\u1355\u122e\u134b\u12ed\u120d \u1240\u1208\u121d",
            "\u1208\u1235\u121d\u12ce\u1363 \u120a\u1295\u12ae\u127d\u12ce \u12a5\u1293 \u1218\u120d\u1236\u127d\u12ce \u1265\u1301 \u1240\u1208\u121d \u12ed\u121d\u1228\u1321\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(38, R.drawable.menu_premium_effects,
            "\u12e8\u1218\u120d\u12d5\u12ad\u1275 \u12a4\u134c\u12ad\u1276\u127d",
            "\u1218\u120d\u12d5\u12ad\u1276\u127d\u1295 \u1260\u1219\u1209 \u1235\u12ad\u122a\u1295 \u12a4\u134c\u12ad\u1276\u127d \u12ed\u120b\u12a9\u1362"));
        // Reuses the msg_premium_icons drawable that type 10 already uses.
        features.add(new PremiumPreviewFragment.PremiumFeatureData(39, R.drawable.msg_premium_icons,
            "\u12e8\u1235\u122b \u12dd\u122d\u12dd\u122e\u127d",
            "\u1260\u127b\u1276\u127d \u12cd\u1235\u1325 \u1270\u130d\u1263\u122e\u127d\u1295 \u12eb\u12f0\u122b\u1301 \u12a5\u1293 \u12ed\u12a8\u1273\u1270\u1209\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(41, R.drawable.filled_sharing_off2_24,
            "\u1218\u130b\u122b\u1275\u1295 \u1218\u1308\u12f0\u1265",
            "\u12e8\u121a\u120d\u12a9\u1275 \u12ed\u12d8\u1275 \u12c8\u12f0 \u120c\u120e\u127d \u12a5\u1295\u12f3\u12ed\u130b\u122b \u12ed\u1308\u12f5\u1261\u1362"));
        features.add(new PremiumPreviewFragment.PremiumFeatureData(42, R.drawable.premium_ai_editor,
            "\u12e8AI \u133d\u1211\u134d \u121b\u123b\u123b\u12eb",
            "\u133d\u1211\u134d\u12ce\u1295 \u1260AI \u12eb\u123b\u123d\u1209\u1363 \u12eb\u1233\u1325\u1229 \u12c8\u12ed\u121d \u1243\u1293\u12cd\u1295 \u12ed\u1240\u12ed\u1229\u1362"));

        // An index loop is used instead of for-each because the index decides the flag passed to
        // setData.
        for (int i = 0; i < features.size(); i++) {
            PremiumPreviewFragment.PremiumFeatureData data = features.get(i);
            PremiumFeatureCell cell = new PremiumFeatureCell(context, resourcesProvider);
            // The second argument is false only for the final row. With the 26 records above, rows
            // 0 to 24 get true and row 25 gets false.
            cell.setData(data, i != features.size() - 1);

            // Only the -1002 row gets its icon replaced. When loadTelebirrLogo returns null, the
            // cell keeps whatever image setData gave it.
            if (data.type == -1002) {
                // The size 28 is in dp and is converted to pixels inside loadTelebirrLogo. For
                // example, on a screen density of 3 it asks for roughly an 84 by 84 pixel bitmap.
                Bitmap logoBitmap = loadTelebirrLogo(context, 28);
                if (logoBitmap != null) {
                    // FIT_CENTER scales the bitmap to fit inside the view while keeping its aspect
                    // ratio, and centers it.
                    cell.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    cell.imageView.setImageBitmap(logoBitmap);
                }
            }

            // The lambda captures this iteration's data, so each row opens its own record rather
            // than the last one in the list.
            cell.setOnClickListener(v -> openFeatureDetail(context, currentAccount, resourcesProvider, parentFragment, data));
            // Each row spans the container's width and has a fixed height of 76.
            container.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 76));
        }
    }

    /**
     * Sends a tapped record to one of two sheet types based only on data.type.
     */
    private static void openFeatureDetail(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider, BaseFragment parentFragment, PremiumPreviewFragment.PremiumFeatureData data) {
        // Negative types are app-local features shown in the app's own sheet
        if (data.type == -1001 || data.type == -1002) {
            // The local sheet receives the whole record, not just its type. It is shown on its own
            // even when parentFragment is non-null, and no preview event is sent for these two
            // types.
            new HulugramPremiumFeatureSheet(context, data, resourcesProvider).show();
        } else {
            // Runs before either sheet opens for every non-local type, whether or not a parent
            // fragment exists.
            PremiumPreviewFragment.sentShowFeaturePreview(currentAccount, data.type);
            // With a fragment, showDialog hands the sheet to that fragment. Without one, the sheet
            // is built from the context and resourcesProvider and shown directly. Both branches
            // pass false as the third argument.
            if (parentFragment != null) {
                parentFragment.showDialog(new PremiumFeatureBottomSheet(parentFragment, data.type, false));
            } else {
                new PremiumFeatureBottomSheet(context, data.type, false, resourcesProvider).show();
            }
        }
    }

    /**
     * Package-private, so other classes in this package can reuse it. It returns a square bitmap
     * of size dp per side, or null when the resource cannot be opened or rendered, or when the
     * render is too small.
     */
    static Bitmap loadTelebirrLogo(Context context, int size) {
        Bitmap result = null;
        // Declared outside the try block so the finally block can close it.
        InputStream svgStream = null;
        try {
            svgStream = context.getResources().openRawResource(R.raw.tele_birr);
            // Width and height both come from the same dp value, so the requested bitmap is
            // square. The last argument is passed as false.
            Bitmap bitmap = SvgHelper.getBitmap(svgStream, AndroidUtilities.dp(size), AndroidUtilities.dp(size), false);
            // Rejects bitmaps that are 1 pixel or less on either side. For example, a 1 by 84
            // render leaves result null, and the caller keeps its default icon.
            if (bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                result = bitmap;
            }
        } catch (Exception e) {
            // Any exception, such as a missing raw resource or an SVG parse failure, yields null.
            // The finally block still runs before this return, so an opened stream is closed.
            return null;
        } finally {
            // Still null when openRawResource threw before assigning the stream.
            if (svgStream != null) {
                try {
                    // Failures on close are swallowed so they cannot turn an already decoded
                    // bitmap into an exception for the caller.
                    svgStream.close();
                } catch (Exception ignored) {}
            }
        }
        // Holds the bitmap only if the size check passed, and null otherwise.
        return result;
    }
}
