/*
 * Holds the settings for drawing a text watermark: RGB colour, text size, spacing between repeated
 * marks, margin, opacity, rotation, alignment and the text itself. Every setter returns this, so
 * calls can be chained. The object travels between Android components as a Parcelable, and
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order
 * with the same types. Without any setters it draws red text of size 20, tiled over the whole
 * page, showing the date on which it was created.
 */
package com.pribevel.wechatrestore.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StampParam implements Parcelable {
    /**
     * The defaults 255, 0, 0 give pure red. The setters do not clamp, so values outside 0–255 pass
     * through unchanged.
     */
    private int fontColorR = 255;
    private int fontColorG = 0;
    private int fontColorB = 0;

    private float textSize = 20f;//字体大小
    //水平、垂直间距
    private double horizontalSpace = 50;//每个水平水印的间距
    private double verticalSpace = 100;//每个垂直水印的间距

    //边距
    private double margin = 10;

    private double opacity = 0.5;//水印透明度
    private double rotate = 30;//水印旋转角度
    /**
     * The spacing values mainly matter for FULL_PAGE, which repeats the mark across the page.
     */
    private StampAlignmentEnum alignment = StampAlignmentEnum.FULL_PAGE;
    /**
     * Formatted once at construction in the device's default time zone as yyyy-MM-dd. Later
     * objects get the date on which each is built.
     */
    private String content = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    public StampParam() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting or reordering a field
     * on one side only shifts every later read.
     */
    public StampParam(Parcel parcel){
        fontColorR = parcel.readInt();
        fontColorG = parcel.readInt();
        fontColorB = parcel.readInt();
        textSize = parcel.readFloat();
        horizontalSpace = parcel.readDouble();
        verticalSpace = parcel.readDouble();
        margin = parcel.readDouble();
        opacity = parcel.readDouble();
        rotate = parcel.readDouble();
        // The alignment travels as its constant name. valueOf throws IllegalArgumentException for
        // a name that no constant has, for example after a constant is renamed.
        alignment = StampAlignmentEnum.valueOf(parcel.readString());
        content = parcel.readString();

    }

    public int getFontColorR() {
        return fontColorR;
    }

    public StampParam setFontColorR(int fontColorR) {
        this.fontColorR = fontColorR;
        return this;
    }

    public int getFontColorG() {
        return fontColorG;
    }

    public StampParam setFontColorG(int fontColorG) {
        this.fontColorG = fontColorG;
        return this;
    }

    public int getFontColorB() {
        return fontColorB;
    }

    public StampParam setFontColorB(int fontColorB) {
        this.fontColorB = fontColorB;
        return this;
    }

    public float getTextSize() {
        return textSize;
    }

    public StampParam setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public double getHorizontalSpace() {
        return horizontalSpace;
    }

    public StampParam setHorizontalSpace(double horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        return this;
    }

    public double getVerticalSpace() {
        return verticalSpace;
    }

    public StampParam setVerticalSpace(double verticalSpace) {
        this.verticalSpace = verticalSpace;
        return this;
    }

    public double getMargin() {
        return margin;
    }

    public StampParam setMargin(double margin) {
        this.margin = margin;
        return this;
    }

    public double getOpacity() {
        return opacity;
    }

    public StampParam setOpacity(double opacity) {
        this.opacity = opacity;
        return this;
    }

    public double getRotate() {
        return rotate;
    }

    public StampParam setRotate(double rotate) {
        this.rotate = rotate;
        return this;
    }

    public StampAlignmentEnum getAlignment() {
        return alignment;
    }

    public StampParam setAlignment(StampAlignmentEnum alignment) {
        this.alignment = alignment;
        return this;
    }

    public String getContent() {
        return content;
    }

    public StampParam setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Android finds this factory by the field name CREATOR when it rebuilds objects from a Parcel.
     */
    public static final Creator<StampParam> CREATOR = new Creator<StampParam>() {
        @Override
        public StampParam createFromParcel(Parcel source) {
            return new StampParam(source);
        }

        @Override
        public StampParam[] newArray(int size) {
            return new StampParam[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fontColorR);
        dest.writeInt(fontColorG);
        dest.writeInt(fontColorB);
        dest.writeFloat(textSize);
        dest.writeDouble(horizontalSpace);
        dest.writeDouble(verticalSpace);
        dest.writeDouble(margin);
        dest.writeDouble(opacity);
        dest.writeDouble(rotate);
        // name() throws NullPointerException if alignment was set to null. content may be null,
        // because writeString and readString carry null through.
        dest.writeString(alignment.name());
        dest.writeString(content);

    }
}
