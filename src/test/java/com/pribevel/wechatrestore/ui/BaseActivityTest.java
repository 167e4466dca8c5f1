/*
 * Tests the navigation guard and dialog helpers inherited by a plain screen, SettingActivity. The
 * activity is driven through Robolectric. The first test checks that only one navigation is taken
 * per resume and that a pause/resume cycle allows another. The second test checks that a confirm
 * dialog runs its callback and closes. It also checks that a showing progress dialog ignores a
 * second show until it is dismissed.
 */
package com.pribevel.wechatrestore.ui;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.activities.BuyProductActivity;
import com.pribevel.wechatrestore.ui.activities.SettingActivity;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseActivity's guarded navigation and its dialogs, on a plain screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void oneNavigationPerResume() {
        // setup() runs create, start and resume, so the activity begins resumed and may navigate
        // once.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        activity.goActivity(Main2Activity.class);
        activity.goBuyProductActivity(ProductTypeEnum.TYPE_ZIXUN, true);
        // getNextStartedActivity removes the intent it returns, so the null on the next line
        // proves the buy call queued nothing after goActivity.
        assertEquals(Main2Activity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
        // goActivity leaves the caller running.
        assertFalse(activity.isFinishing());

        // A fresh resume allows one more navigation, so the buy call below is taken.
        controller.pause().resume();
        activity.goBuyProductActivity(ProductTypeEnum.TYPE_ZIXUN, true);
        Intent buy = shadow.getNextStartedActivity();
        assertEquals(BuyProductActivity.class.getName(), buy.getComponent().getClassName());
        // The product type travels as the enum constant's name string.
        assertEquals("TYPE_ZIXUN", buy.getStringExtra(NavigateUtil.EXTRA_PRODUCT_TYPE));
        // Passing true to goBuyProductActivity leaves this activity finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogs() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AtomicBoolean confirmed = new AtomicBoolean();
        // The listener gets (dialog, which); clicking POSITIVE below must both call it and close
        // the dialog.
        activity.showMDialog("温馨提示", "内容", "确定", (d, w) -> confirmed.set(true), false);
        MaterialDialog confirm = activity.materialDialog;
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(confirmed.get());
        assertFalse(confirm.isShowing());

        // A progress dialog keeps its first text until it is dismissed.
        activity.showPgDialog("A", "x");
        // The progress dialog from "A" is still showing, so this call keeps title "A".
        activity.showPgDialog("B", "y");
        assertEquals("A", activity.progressDialog.getTitleView().getText().toString());
        activity.dismissPgDialog();
        // After dismissPgDialog the next show takes its own title, "B".
        activity.showPgDialog("B", "y");
        assertEquals("B", activity.progressDialog.getTitleView().getText().toString());
    }
}
