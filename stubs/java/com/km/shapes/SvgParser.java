package com.km.shapes;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for the maker's shapes library: reads a shape resource, an XML drawable whose <path>
 * elements carry android:pathData (as in a vector drawable), and adds their outline to
 * ShapePaths.paths as one Path in the resource's own coordinates.
 */
public class SvgParser {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void parse(Context context, int resId) {
        Path shape = new Path();
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    shape.addPath(PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unreadable shape resource " + resId, e);
        } finally {
            parser.close();
        }
        ShapePaths.paths.add(shape);
    }
}
