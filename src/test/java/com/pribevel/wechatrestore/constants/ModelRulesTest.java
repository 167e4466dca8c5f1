/*
 * Checks the constants enums' code helpers and the Parcelable round trips of StampParam and
 * ContentResolveFile under Robolectric, where Parcel works as on a device. Each round-trip test
 * writes an object into a Parcel, rewinds it and reads it back through the class's CREATOR, then
 * compares every field in a single list assertion.
 */
package com.pribevel.wechatrestore.constants;

import android.net.Uri;
import android.os.Parcel;

import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.http.StampAlignmentEnum;
import com.pribevel.wechatrestore.http.StampParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The enums' code rules and the Parcelables' round trips.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void enumRules() {
        // Codes are joined with a comma after each one, so two abilities give "1,5," with the
        // trailing comma.
        assertEquals("1,5,", AbilityEnum.WORD_TO_PDF.or(AbilityEnum.PDF_TO_WORD));
        // All thirteen codes, each followed by a comma.
        assertEquals("1,2,3,4,5,6,7,8,9,10,11,12,13,", AbilityEnum.allAbility());
        assertEquals(ProductTypeEnum.TYPE_OCR_COMMON, ProductTypeEnum.valueOfNo(1300));
        // Number 0 matches no type and maps to UNKOWN, spelled as in the enum.
        assertEquals(ProductTypeEnum.UNKOWN, ProductTypeEnum.valueOfNo(0));
        assertEquals(Arrays.asList(".doc", ".docx"), FileTypeEnum.WORD.getFileExtensionWithDot());
    }

    /**
     * Returns the filled Parcel rather than the object; the caller reads it through a CREATOR.
     */
    private static Parcel roundTrip(android.os.Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0; otherwise the read would
        // start past the data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void stampParamRoundTrip() {
        // Each setter returns the object, so the whole value is built in one chain; the content
        // holds a newline and non-ASCII text to test string encoding.
        StampParam in = new StampParam().setFontColorR(1).setFontColorG(2).setFontColorB(3).setTextSize(33f)
                .setHorizontalSpace(4).setVerticalSpace(5).setMargin(6).setOpacity(0.7).setRotate(45)
                .setAlignment(StampAlignmentEnum.RIGHT_BOTTOM).setContent("机密\n2");
        StampParam out = StampParam.CREATOR.createFromParcel(roundTrip(in));
        // Boxed values are compared, so the expected types have to match the getters: textSize is
        // a Float (33f), while the spaces, margin and rotate read back as Double (4.0, not 4),
        // which an Integer would never equal.
        assertEquals(Arrays.asList(1, 2, 3, 33f, 4.0, 5.0, 6.0, 0.7, 45.0, StampAlignmentEnum.RIGHT_BOTTOM, "机密\n2"),
                Arrays.asList(out.getFontColorR(), out.getFontColorG(), out.getFontColorB(), out.getTextSize(),
                        out.getHorizontalSpace(), out.getVerticalSpace(), out.getMargin(), out.getOpacity(),
                        out.getRotate(), out.getAlignment(), out.getContent()));
    }

    @Test
    public void contentResolveFileRoundTrip() {
        Uri uri = Uri.parse("content://media/external/file/7");
        ContentResolveFile in = new ContentResolveFile().setFileName("a").setFilePath("/sd/a.pdf").setUri(uri)
                .setFileSize(123).setFileTime(456).setFileExtension(".pdf");
        ContentResolveFile out = ContentResolveFile.CREATOR.createFromParcel(roundTrip(in));
        // The size and time are read back as Long, hence 123L and 456L.
        assertEquals(Arrays.asList("a", "/sd/a.pdf", uri, 123L, 456L, ".pdf"),
                Arrays.asList(out.getFileName(), out.getFilePath(), out.getUri(), out.getFileSize(),
                        out.getFileTime(), out.getFileExtension()));
    }
}
