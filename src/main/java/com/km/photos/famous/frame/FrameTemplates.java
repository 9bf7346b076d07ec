/*
 * Holds static tables for ten built-in frame templates and turns them into FrameItem lists. Row i
 * of every table belongs to template i. framePositions and frameLayouts each give one holder as
 * center x, center y, radius and rotation; canvasSizes gives the canvas. buildFrameItems pairs the
 * shared imagePaths list with these rows by index. createCenteredFrame and createSplitFrame
 * instead compute holders from any canvas size.
 */
package com.km.photos.famous.frame;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FrameTemplates {

    /**
     * positionSets[j][i] is holder j of template i. It is assigned in the static block at the end
     * because static initialisers run in textual order; assigning it at this declaration would
     * capture the two tables while still null.
     */
    private static final int[][][] positionSets;

    /**
     * Shared mutable list that callers fill before buildFrameItems. Each entry's index selects the
     * table row, so it must not hold more entries than the tables have rows (ten).
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();

    public static final int[][] framePositions={
            {140,150,100,0},
            {140,140,100,0},
            {650,140,100,0},
            {140,140,100,0},
            {140,150,100,0},
            {140,140,100,0},
            {140,140,100,0},
            {650,140,100,0},
            {140,140,100,0},
            {650,140,100,0}

    };


    public static final int[][] frameLayouts={
            {720,340,100,0},
            {720,340,100,0},
            {400,250,100,0},
            {700,250,100,0},
            {700,200,100,0},
            {700,140,100,0},
            {700,200,100,0},
            {150,140,100,0},
            {700,200,100,0},
            {140,220,100,0}
    };

    /**
     * Every template uses an 854x480 landscape canvas, so ImagePagerAdapter center-crops each of
     * these previews.
     */
    public static final int [][] canvasSizes =
            {
                    {854,480},
                    {854,480},
                    {854,480},
                    {854,480},
                    {854,480},
                    {854,480},
                    {854,480},
                    {854,480},
                    {854,480},
                    {854,480}
            };

    /**
     * Ten drawable URIs; previewUris holds the same entries in the same order.
     */
    public static String[] drawableUris = new String[]{
            "drawable://2131231082",
            "drawable://2131231084",
            "drawable://2131231085",
            "drawable://2131231086",
            "drawable://2131231087",
            "drawable://2131231088",
            "drawable://2131231089",
            "drawable://2131231090",
            "drawable://2131231091",
            "drawable://2131231083"
    };

    public static String[] previewUris = new String[]{
            "drawable://2131231082",
            "drawable://2131231084",
            "drawable://2131231085",
            "drawable://2131231086",
            "drawable://2131231087",
            "drawable://2131231088",
            "drawable://2131231089",
            "drawable://2131231090",
            "drawable://2131231091",
            "drawable://2131231083"
    };

    static {
        positionSets = new int[][][] {
                framePositions,
                frameLayouts
        };
    }

    /**
     * Returns one FrameItem per imagePaths entry, each with up to frameHolders holders taken in
     * table order. frameHolders 0 gives no holders, 1 uses only framePositions, and 2 or more uses
     * both tables. Each rect is a square whose half-side is radius plus rotation. For example,
     * framePositions row 0 {140,150,100,0} gives the rect (40,50)-(240,250) and a point at
     * (140,150) with radius 100.
     */
    public static List<FrameItem> buildFrameItems(final Context context, int frameHolders) {
        List<FrameItem> itemList = new ArrayList<>();
        FrameItem item = new FrameItem();

        for(int i = 0; i < imagePaths.size(); i++) {

            FrameItem frame = new FrameItem();
            frame.setPath(imagePaths.get(i));

            List<Rect> rects = new ArrayList<>();
            List<FramePoint> points = new ArrayList<>();

            for(int j = 0; j < positionSets.length; j++) {

                // Stops once frameHolders tables have been used, even if positionSets has more.
                if(j >= frameHolders)
                    break;

                // each entry holds center x, center y, radius and rotation
                Rect rect = new Rect(
                        positionSets[j][i][0] - (positionSets[j][i][2] + positionSets[j][i][3]),
                        positionSets[j][i][1] - (positionSets[j][i][2] + positionSets[j][i][3]),
                        positionSets[j][i][0] + (positionSets[j][i][2] + positionSets[j][i][3]),
                        positionSets[j][i][1] + (positionSets[j][i][2] + positionSets[j][i][3])
                );

                FramePoint point = new FramePoint();
                point.setCenterX(positionSets[j][i][0]);
                point.setCenterY(positionSets[j][i][1]);
                point.setRadius(positionSets[j][i][2]);
                point.setRotation(positionSets[j][i][3]);

                points.add(point);

                // A holder with an empty rect still adds its point, so points and rects may differ
                // in length.
                if(rect.width() > 0 && rect.height() > 0)
                    rects.add(rect);

            }

            frame.setPoints(points);
            frame.setRects(rects);

            frame.setWidth(canvasSizes[i][0]);
            frame.setHeight(canvasSizes[i][1]);

            itemList.add(frame);
        }

        return itemList;
    }

    /**
     * Builds the first holder as a square of side width/8 (integer division), with its top-left
     * corner at 30% of each edge. For 854x480: 854/4=213, /2=106, giving rect (256,144)-(362,250),
     * center (309,197), radius 53. With isTwoHolders, a second rect 4*rectWidth wide and rectWidth
     * tall is centred horizontally; its top sits at 30% of the height for landscape and 40% for
     * portrait. For 854x480 that rect is (215,144)-(639,250). Both points use radius rectWidth/2.
     */
    public static FrameItem createCenteredFrame(final Context context, int width, int height, String imagePath, boolean isTwoHolders) {
        List<Rect> rects = new ArrayList<>();

        int rectWidth = (width / 4) / 2;

        Rect rect = new Rect((int)(width * 0.3f), (int)(height * 0.3f), (int)(width * 0.3f) + rectWidth, (int)(height * 0.3f)+ rectWidth);
        FrameItem item = new FrameItem();
        FrameItem frame = new FrameItem();
        frame.setPath(imagePath);

        List<FramePoint> points = new ArrayList<>();

        FramePoint point = new FramePoint();
        point.setCenterX(rect.centerX());
        point.setCenterY(rect.centerY());
        point.setRadius(rectWidth/2);
        point.setRotation(0);
        points.add(point);

        if(rect.width() > 0 && rect.height() > 0)
            rects.add(rect);

        if(isTwoHolders) {
            if (width > height) {
                rect = new Rect((int) (width * 0.5f) - rectWidth * 2, (int) (height * 0.3f), (int) (width * 0.5f) + rectWidth * 2, (int) (height * 0.3f + rectWidth));
            } else {
                rect = new Rect((int) (width * 0.5f) - rectWidth * 2, (int) (height * 0.4f), (int) (width * 0.5f) + rectWidth * 2, (int) (height * 0.4f + rectWidth));
            }

             point = new FramePoint();
            point.setCenterX(rect.centerX());
            point.setCenterY(rect.centerY());
            point.setRadius(rectWidth/2);
            point.setRotation(0);
            points.add(point);

            if(rect.width() > 0 && rect.height() > 0)
                rects.add(rect);
        }

        frame.setPoints(points);
        frame.setRects(rects);

        frame.setWidth(width);
        frame.setHeight(height);
        return frame;
    }

    /**
     * Side is a third of the longer edge times 0.7, with integer division first. For 854x480:
     * 854/3=284, giving 198. The rect is the square (85,96)-(283,294).
     */
    public static FrameItem createSplitFrame(final Context context, int width, int height, String imagePath, boolean isTwoHolders) {
        List<Rect> rects = new ArrayList<>();

        float scaleFactor = 0.7f;
        int rectWidth;


        Rect rect;
        if(width > height) {
            rectWidth = (int) ((width / 3) * scaleFactor);

            rect = new Rect((int) (width * 0.1f), (int) (height * 0.2f), (int) (width * 0.1f) + rectWidth, (int) (height * 0.2f) + rectWidth);
        }else{
            // In portrait the first rect is twice rectWidth wide. For 480x854: 854/3=284,
            // *0.7=198, so the rect is (96,85)-(492,283).
            rectWidth = (int) ((height / 3) * scaleFactor);

            rect = new Rect((int) (width * 0.2f), (int) (height * 0.1f), (int) (width * 0.2f) + rectWidth * 2, (int) (height * 0.1f) + rectWidth);

        }
        FrameItem frame = new FrameItem();
        frame.setPath(imagePath);

        List<FramePoint> points = new ArrayList<>();

        FramePoint point = new FramePoint();
        point.setCenterX(rect.centerX());
        point.setCenterY(rect.centerY());
        point.setRadius(rectWidth/2);
        point.setRotation(0);
        points.add(point);

        if(rect.width() > 0 && rect.height() > 0) {
            rects.add(rect);
        }

        // The second holder uses the same layout as in createCenteredFrame but with this method's
        // larger rectWidth. For 854x480 (rectWidth 198) it is (31,144)-(823,342).
        if(isTwoHolders) {
            if (width > height) {
                rect = new Rect((int) (width * 0.5f) - rectWidth * 2, (int) (height * 0.3f), (int) (width * 0.5f) + rectWidth * 2, (int) (height * 0.3f + rectWidth));
            } else {
                rect = new Rect((int) (width * 0.5f) - rectWidth * 2, (int) (height * 0.4f), (int) (width * 0.5f) + rectWidth * 2, (int) (height * 0.4f + rectWidth));
            }

            point = new FramePoint();
            point.setCenterX(rect.centerX());
            point.setCenterY(rect.centerY());
            point.setRadius(rectWidth/2);
            point.setRotation(0);
            points.add(point);

            if(rect.width() > 0 && rect.height() > 0) {
                rects.add(rect);
            }
        }

        frame.setPoints(points);
        frame.setRects(rects);

        frame.setWidth(width);
        frame.setHeight(height);
        return frame;
    }

}
