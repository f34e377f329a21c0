// Stand-in for the host's SvgHelper: draws an SVG's filled rect, circle and ellipse shapes (no
// paths, no gradients) scaled from its viewBox to the asked size.
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SvgHelper {

    public static Bitmap getBitmap(String svg, int width, int height, boolean white) {
        return getBitmap(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), width, height, white);
    }

    public static Bitmap getBitmap(InputStream stream, int width, int height, boolean white) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("svg".equals(tag)) {
                    String box = parser.getAttributeValue(null, "viewBox");
                    float w = number(parser, "width", width), h = number(parser, "height", height);
                    if (box != null) {
                        String[] v = box.trim().split("[ ,]+");
                        canvas.translate(-Float.parseFloat(v[0]) * width / Float.parseFloat(v[2]), -Float.parseFloat(v[1]) * height / Float.parseFloat(v[3]));
                        w = Float.parseFloat(v[2]);
                        h = Float.parseFloat(v[3]);
                    }
                    canvas.scale(width / w, height / h);
                    continue;
                }
                // Unlike SVG, fill is not inherited from an enclosing group, and an unset fill is
                // black.
                String fill = parser.getAttributeValue(null, "fill");
                if ("none".equals(fill)) {
                    continue;
                }
                // Colours that SVG allows but Color.parseColor rejects, such as #abc or rgb(),
                // throw and make the whole result null.
                paint.setColor(white ? Color.WHITE : fill == null ? Color.BLACK : Color.parseColor(fill));
                if ("rect".equals(tag)) {
                    float x = number(parser, "x", 0), y = number(parser, "y", 0), rx = number(parser, "rx", 0);
                    canvas.drawRoundRect(new RectF(x, y, x + number(parser, "width", 0), y + number(parser, "height", 0)), rx, rx, paint);
                } else if ("circle".equals(tag)) {
                    canvas.drawCircle(number(parser, "cx", 0), number(parser, "cy", 0), number(parser, "r", 0), paint);
                } else if ("ellipse".equals(tag)) {
                    float cx = number(parser, "cx", 0), cy = number(parser, "cy", 0), rx = number(parser, "rx", 0), ry = number(parser, "ry", 0);
                    canvas.drawOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), paint);
                }
            }
            return bitmap;
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    private static float number(XmlPullParser parser, String name, float fallback) {
        String value = parser.getAttributeValue(null, name);
        // Units are stripped, so unlike SVG, 50% reads as 50 user units.
        return value == null ? fallback : Float.parseFloat(value.replaceAll("[^0-9.\\-]", ""));
    }
}
