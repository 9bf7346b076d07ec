package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.settings.BrushSettings;

import java.lang.reflect.Constructor;

/**
 * Stand-in for the maker's drawing library: the drawing tool panel, built in code, which the
 * caller adds to its layout through getView(). Sliders set the colour (and opacity when asked
 * for) and the size, a list sets the style. OK builds a Brush of that style, hands it to
 * onBrushSelected and its colour to onColorPicked, and removes the panel; Cancel calls onCancel.
 * Settings from the last brush, when given, win over the initial colour.
 */
public class ColorPickerPanel {

    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerPanel panel, int color);

        void onCancel(ColorPickerPanel panel);
    }

    /** Brush class names, in BrushStyles order. */
    static final String[] STYLES = {"Common", "Fur", "Triangle", "Beads", "Bright", "Crayon",
            "Neon", "Gem", "Blossom", "Sprite", "Sea", "Reverse", "RandomFlowers", "Hearts", "Leaves",
            "Stars", "Shape", "Drawable", "Line", "Dotted", "Dashed", "Ribbon", "Web", "Stamp",
            "Pencil", "Chalk", "Marker", "Ink", "Spray", "Glow", "Shadow", "Blur", "Pattern", "Normal",
            "Outline", "Dash", "Dot", "Emboss", "Sketch", "Star", "Heart", "Circle", "Square",
            "Sticker"};
    private static final String[] LABELS = {"Red", "Green", "Blue", "Opacity", "Size"};

    private final LinearLayout view;
    private final SeekBar[] bars = new SeekBar[LABELS.length];
    private final Spinner styles;
    private final Context context;
    /** The style ids the list offers; all of them until the host names the ones it draws. */
    private int[] ids = new int[STYLES.length];
    private boolean showing;

    public ColorPickerPanel(final Context context, int color, boolean supportsAlpha,
            final OnColorPickedListener listener, final OnBrushSelectedListener brushListener,
            final BrushSettings settings) {
        this.context = context;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        int opacity = 255, size = 10, style = 0;
        if (settings != null) {
            color = settings.getColor();
            opacity = settings.getOpacity();
            size = settings.getSize();
            style = settings.getStyle();
        }
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final View preview = new View(context);
        view.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        int[] values = {Color.red(color), Color.green(color), Color.blue(color), opacity, size};
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < LABELS.length; i++) {
            if (i == 3 && !supportsAlpha) {
                continue;
            }
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            bars[i] = new SeekBar(context);
            bars[i].setContentDescription(LABELS[i]);
            bars[i].setMax(i == 4 ? 100 : 255);
            bars[i].setProgress(values[i]);
            bars[i].setOnSeekBarChangeListener(update);
            view.addView(label);
            view.addView(bars[i]);
        }
        preview.setBackgroundColor(getColor());
        styles = new Spinner(context);
        setStyles(ids);
        styles.setSelection(style);
        view.addView(styles);

        LinearLayout buttons = new LinearLayout(context);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Brush brush = newBrush(context, ids[styles.getSelectedItemPosition()]);
                brush.setColor(getColor());
                brush.setOpacity(bars[3] == null ? 255 : bars[3].getProgress());
                brush.setSize(Math.max(1, bars[4].getProgress()));
                if (settings != null) {
                    brush.setSpacing(settings.getSpacing());
                }
                dismiss();
                brushListener.onBrushSelected(brush);
                listener.onColorPicked(ColorPickerPanel.this, brush.getColor());
            }
        });
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel(ColorPickerPanel.this);
            }
        });
        buttons.addView(ok);
        buttons.addView(cancel);
        view.addView(buttons);
    }

    /**
     * Offers only these styles (a drawing view builds its later strokes for its own styles),
     * keeping the chosen one when it is among them and the first otherwise.
     */
    public void setStyles(int... styleIds) {
        int chosen = styles.getAdapter() == null ? -1 : ids[styles.getSelectedItemPosition()];
        ids = styleIds;
        String[] names = new String[ids.length];
        int selection = 0;
        for (int i = 0; i < ids.length; i++) {
            names[i] = STYLES[ids[i]];
            if (ids[i] == chosen) {
                selection = i;
            }
        }
        styles.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, names));
        styles.setSelection(selection);
    }

    /** Builds the brush of a style with whichever constructor its class has. */
    public static Brush newBrush(Context context, int style) {
        try {
            Class<?> type = Class.forName("com.km.drawonphotolib.brushes." + STYLES[style] + "Brush");
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 0) {
                    return (Brush) constructor.newInstance();
                } else if (parameters[0] == Context.class) {
                    return (Brush) constructor.newInstance(context);
                }
            }
            DisplayMetrics screen = context.getResources().getDisplayMetrics();
            return (Brush) type.getConstructor(int.class, int.class)
                    .newInstance(screen.widthPixels, screen.heightPixels);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int getColor() {
        return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    public View getView() {
        return view;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        showing = false;
    }
}
