/*
 * Checks how the product list stored in CacheUtil decides hasProduct, isDocConvertVip and
 * isOcrCommonVip. The product helper builds either a product with no time limit or one whose
 * expiry lies a given number of milliseconds from now. Each test replaces the whole list through
 * setUserProducts before it asserts.
 */
package com.pribevel.wechatrestore.utils;

import com.pribevel.wechatrestore.http.response.UserProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;

import static com.pribevel.wechatrestore.constants.ProductTypeEnum.TYPE_DOC_CONVERT_VIP;
import static com.pribevel.wechatrestore.constants.ProductTypeEnum.TYPE_ZIXUN;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cached products decide the VIP checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {
    private static final long HOUR = 3600 * 1000;

    /**
     * Passing null gives an unlimited product with no expiry. Otherwise the product is
     * time-limited and expires now plus expiresIn, so -HOUR gives a product that expired an hour
     * ago.
     */
    private static UserProduct product(int typeNo, Long expiresIn) {
        UserProduct p = new UserProduct().setProductTypeNo(typeNo).setLimitTime(expiresIn != null);
        return expiresIn == null ? p : p.setExpireTime(new Timestamp(System.currentTimeMillis() + expiresIn));
    }

    @Test
    public void hasProductNeedsTypeAndValidity() {
        assertFalse(CacheUtil.hasProduct(TYPE_ZIXUN));
        // Type 1200 expired an hour ago and 2000 is valid for an hour. Since 1200 is the type the
        // second test uses for document-conversion VIP, the expectation is that an expired product
        // does not count.
        CacheUtil.setUserProducts(Arrays.asList(product(1200, -HOUR), product(2000, HOUR)));
        assertTrue(CacheUtil.hasProduct(TYPE_ZIXUN));
        assertFalse(CacheUtil.hasProduct(TYPE_DOC_CONVERT_VIP));
    }

    @Test
    public void docConvertVipAndOcrVipAreSeparateProducts() {
        // An unlimited product of type 1300 makes only the OCR check true, and 1200 below makes
        // only the conversion check true.
        CacheUtil.setUserProducts(Collections.singletonList(product(1300, null)));
        assertTrue(CacheUtil.isOcrCommonVip());
        assertFalse(CacheUtil.isDocConvertVip());
        CacheUtil.setUserProducts(Collections.singletonList(product(1200, null)));
        assertTrue(CacheUtil.isDocConvertVip());
        assertFalse(CacheUtil.isOcrCommonVip());
    }
}
