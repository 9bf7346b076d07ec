package com.km.colorpickerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the maker's colour picker library: a dialog built in code with one slider per
 * channel (alpha only when asked for) over a preview of the colour. OK hands the colour to
 * onColorPicked, Cancel calls onCancel.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorPickedListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorPicked(ColorPickerDialog dialog, int color);
    }

    private final View preview;
    private final SeekBar[] channels;

    public ColorPickerDialog(Context context, int initialColor, boolean supportsAlpha, final OnColorPickedListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        int[] values = {Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        channels = new SeekBar[4];
        for (int i = supportsAlpha ? 0 : 1; i < 4; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
            });
            layout.addView(channels[i]);
        }
        preview.setBackgroundColor(getColor());
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorPicked(ColorPickerDialog.this, getColor());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel(ColorPickerDialog.this);
            }
        });
    }

    private int getColor() {
        int alpha = channels[0] == null ? 255 : channels[0].getProgress();
        return Color.argb(alpha, channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
    }
}
