package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the maker's text-art library: a screen built in code where the user types a text,
 * shown in the colour passed under TextArtExtras.EXTRA_TEXT_COLOR (black without one). Done draws
 * the text on a transparent bitmap, saves it as a PNG and returns its path under "textimgurl".
 */
public class TextArtLibActivity extends Activity {

    private static final int PADDING = 10;

    private EditText input;
    private int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        color = getIntent().getIntExtra(TextArtExtras.EXTRA_TEXT_COLOR, Color.BLACK);
        input = new EditText(this);
        input.setSingleLine();
        input.setTextSize(32);
        input.setTextColor(color);
        input.setHint("Type your text");
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> save());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);
        layout.addView(done);
        setContentView(layout);
    }

    private void save() {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "Type a text first", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(120);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * PADDING, bounds.height() + 2 * PADDING, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, PADDING - bounds.left, PADDING - bounds.top, paint);
        File file = new File(getCacheDir(), "textart_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Unable to save the text", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
        finish();
    }
}
