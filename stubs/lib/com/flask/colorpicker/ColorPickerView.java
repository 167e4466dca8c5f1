/*
 * Small stand-in for the flask colour picker library (no registry serves it), written from its
 * caller WatermarkSettingActivity: a grid of colour swatches; a tap selects one, and the selected
 * swatch gets a dark ring. The wheel type gives the swatch shape (FLOWER round, CIRCLE square-ish).
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private static final int COLUMNS = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private int[] colors = new int[0];
    private int selected;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    public ColorPickerView(Context context) {
        super(context);
        dp = getResources().getDisplayMetrics().density;
    }

    /**
     * Takes a flat list of swatches and a selected index. The library's view instead draws a
     * colour wheel, from which any colour on the wheel can be picked.
     */
    public void setColors(int[] colors, int selected, WHEEL_TYPE wheelType) {
        this.colors = colors;
        this.selected = selected;
        this.wheelType = wheelType;
        requestLayout();
        invalidate();
    }

    public int getSelectedColor() {
        return colors[selected];
    }

    public Integer[] getAllColors() {
        Integer[] all = new Integer[colors.length];
        for (int i = 0; i < colors.length; i++) {
            all[i] = colors[i];
        }
        return all;
    }

    private float cell() {
        return 48 * dp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (colors.length + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(resolveSize((int) (cell() * COLUMNS), widthMeasureSpec), (int) (cell() * rows + 16 * dp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = cell();
        float left = (getWidth() - c * COLUMNS) / 2;
        for (int i = 0; i < colors.length; i++) {
            float cx = left + (i % COLUMNS) * c + c / 2;
            float cy = 8 * dp + (i / COLUMNS) * c + c / 2;
            float r = c * 0.38f;
            if (i == selected) {
                paint.setColor(Color.DKGRAY);
                drawSwatch(canvas, cx, cy, r + 4 * dp);
                paint.setColor(Color.WHITE);
                drawSwatch(canvas, cx, cy, r + 2 * dp);
            }
            paint.setColor(colors[i]);
            drawSwatch(canvas, cx, cy, r);
        }
    }

    private void drawSwatch(Canvas canvas, float cx, float cy, float r) {
        if (wheelType == WHEEL_TYPE.FLOWER) {
            canvas.drawCircle(cx, cy, r, paint);
        } else {
            canvas.drawRoundRect(cx - r, cy - r, cx + r, cy + r, r / 3, r / 3, paint);
        }
    }

    /**
     * A tap can only choose one of the listed swatches. In the library, a touch picks the colour
     * under the finger anywhere on the wheel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float c = cell();
            int col = (int) ((event.getX() - (getWidth() - c * COLUMNS) / 2) / c);
            int row = (int) ((event.getY() - 8 * dp) / c);
            int i = row * COLUMNS + col;
            if (col >= 0 && col < COLUMNS && row >= 0 && i < colors.length) {
                selected = i;
                invalidate();
            }
        }
        return true;
    }
}
