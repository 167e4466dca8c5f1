/*
 * Small stand-in for the flask colour picker library (no registry serves it), written from its
 * caller WatermarkSettingActivity: builds an AlertDialog holding a ColorPickerView with density(n)
 * swatches, the initial colour first (selected) and then n-1 hues evenly round the colour wheel.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;
    private int initialColor = Color.BLACK;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 10;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) ->
                listener.onClick(dialog, pickerView.getSelectedColor(), pickerView.getAllColors()));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Here density is the number of swatches: the initial colour followed by density-1 hues. In
     * the library, density sets how finely the colour wheel is divided into circles.
     */
    public AlertDialog build() {
        int n = Math.max(density, 1);
        int[] colors = new int[n];
        colors[0] = initialColor;
        for (int i = 1; i < n; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * (i - 1) / (n - 1), 0.85f, 0.9f});
        }
        pickerView.setColors(colors, 0, wheelType);
        builder.setView(pickerView);
        return builder.create();
    }
}
