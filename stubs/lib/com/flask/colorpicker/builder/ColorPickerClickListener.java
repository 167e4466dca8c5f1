/*
 * Small stand-in for the flask colour picker library (no registry serves it), written from its
 * caller WatermarkSettingActivity: receives the chosen colour when the dialog is confirmed.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int selectedColor, Integer[] allColors);
}
