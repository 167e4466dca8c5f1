/*
 * Provides the shared base for the app's screens: onCreate builds a lifecycle-aware message
 * handler, inflates the subclass layout from getLayoutId, wires the custom toolbar and then calls
 * initView. Messages posted through postUIMessage travel through uiHandler back to
 * processUIMessage and stop once the activity is destroyed. All navigation helpers share the
 * redirecting flag, which lets through one navigation per resume, so repeated taps start a single
 * screen. It also owns one confirm dialog and one progress dialog, hides the soft keyboard when a
 * touch lands outside the focused EditText, and forwards resume and pause to MobclickAgent.
 */
package com.pribevel.wechatrestore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected TextView toolbar_title;
    protected Toolbar toolbar;
    /**
     * Set by the first navigation call and cleared only in onResume; blocks a second navigation in
     * between.
     */
    protected AtomicBoolean redirecting = new AtomicBoolean(false);
    protected MaterialDialog materialDialog;
    protected MaterialDialog progressDialog;
    /**
     * Its lifecycle state is kept in step by the overridden callbacks below.
     */
    protected ActivitySafeHandler uiHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //使support-vector包中的矢量图在5.0以下机器上可以显示
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Created before setContentView so initView, and anything it triggers, can already post
        // messages.
        uiHandler = new ActivitySafeHandler(this);
        // The layout must be set before internalInitToolbar, which looks up R.id.toolbar and
        // R.id.toolbar_title in it; initView runs last so subclasses find a ready toolbar.
        setContentView(getLayoutId());
        internalInitToolbar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables navigation when the user returns, e.g. after pressing back from a screen
        // opened by goActivity.
        redirecting.set(false);
        MobclickAgent.onResume(this);
        uiHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        uiHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are dropped first, and the DESTORYED state then blocks any that arrive
        // later.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.onDestory();

        // Dismisses any open dialogs so none outlives the activity window.
        dismissDialog();
        dismissPgDialog();
    }

    protected void initView() {

    }


    /**
     * Does nothing by default; subclasses override it to react to messages from postUIMessage.
     */
    public void processUIMessage(Message message) {

    }

    public void postUIMessage(int msgType) {
        // Message.obtain(uiHandler) sets the target, so sendToTarget queues the message on
        // uiHandler and it later reaches processUIMessage.
        Message message = Message.obtain(uiHandler);
        message.what = msgType;
        message.sendToTarget();
    }

    public void postUIMessage(int msgType, int arg1, int arg2, Object data) {
        Message message = Message.obtain(uiHandler);
        message.what = msgType;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = data;
        message.sendToTarget();

    }

    public void postUIMessage(int msgType, Bundle data) {
        Message message = Message.obtain(uiHandler);
        message.what = msgType;
        message.setData(data);
        message.sendToTarget();
    }


    /**
     * The fragment currently shown in R.id.fragment_container, or null before the first
     * showFragment.
     */
    Fragment mCurrentFragment = null;

    public void showFragment(Fragment fragment) {
        // Passing the fragment that is already visible does nothing, so repeated calls with the
        // same fragment are harmless.
        if (fragment != mCurrentFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The previous fragment is hidden rather than removed, so its views and state survive
            // tab switches.
            if (mCurrentFragment != null) {
                ft.hide(mCurrentFragment);
            }
            // The first display adds the fragment; later displays only show it again.
            if (!fragment.isAdded()) {
                ft.add(R.id.fragment_container, fragment).commit();
            } else {
                ft.show(fragment).commit();

            }
            mCurrentFragment = fragment;
        }
    }

    public void goActivity(Class<? extends Activity> clazz) {
        goActivity(clazz, false, null);
    }

    public void goActivity(Class<? extends Activity> clazz, Bundle bundle) {
        goActivity(clazz, false, bundle);
    }

    public void goActivity(Class<? extends Activity> clazz, boolean finishSelf) {
        goActivity(clazz, finishSelf, null);
    }

    public void goActivity(Class<? extends Activity> clazz, boolean finishSelf, Bundle bundle) {
        // getAndSet checks and claims the flag in one step: on a double tap, the first call flips
        // false to true and starts the activity, the second sees true and returns, until onResume
        // resets the flag.
        if (!redirecting.getAndSet(true)) {
            Intent intent = new Intent();
            if (bundle != null) intent.putExtras(bundle);
            intent.setClass(this, clazz);
            startActivity(intent);
            if (finishSelf) {
                this.finish();
            }
        }
    }

    /**
     * Same navigation as the overload above, with the Bundle before the flag; here the bundle is
     * always passed to putExtras.
     */
    public void goActivity(Class<? extends Activity> clazz, Bundle bundle, boolean finishSelf) {

        if (!redirecting.getAndSet(true)) {
            Intent intent = new Intent();
            intent.setClass(this, clazz);
            intent.putExtras(bundle);
            startActivity(intent);
            if (finishSelf) {
                this.finish();
            }
        }
    }

    /**
     * These NavigateUtil wrappers share the same redirecting guard and the optional finish.
     */
    public void goContactInfoActivity(String username, boolean finishSelf) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goContactInfoActivity(this, username);
            if (finishSelf) {
                this.finish();
            }
        }
    }


    public void goChatMessageActivity(String talker, boolean finishSelf) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goChatMessageActivity(this, talker);
            if (finishSelf) {
                this.finish();
            }
        }
    }

    public void goImageViewActivity(String imgpath, boolean isRecoverd, boolean finishSelf) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goImageViewActivity(this, imgpath, isRecoverd);
            if (finishSelf) {
                this.finish();
            }
        }
    }


    public void goBuyProductActivity(ProductTypeEnum productTypeEnum, boolean finishSelf) {
        if (!redirecting.getAndSet(true)) {
            NavigateUtil.goBuyProductActivity(this, productTypeEnum);
            if (finishSelf) {
                this.finish();
            }
        }
    }

    public void showMDialog(String title, String content, String positiveText, MaterialDialog.SingleButtonCallback positiveCallback,
                            boolean cancelOnTouchOutside) {
        // Delegates to the full overload with null for the negative and neutral text and
        // callbacks.
        showMDialog(title, content, positiveText, positiveCallback, null, null, null, null, cancelOnTouchOutside);
    }

    public void showMDialog(String title, String content, String positiveText, MaterialDialog.SingleButtonCallback positiveCallback, String negativeText,
                            MaterialDialog.SingleButtonCallback negativeCallback, boolean cancelOnTouchOutside) {
        showMDialog(title, content, positiveText, positiveCallback, negativeText, negativeCallback, null, null, cancelOnTouchOutside);
    }

    public void showMDialog(String title, String content, String positiveText, MaterialDialog.SingleButtonCallback positiveCallback, String negativeText,
                            MaterialDialog.SingleButtonCallback negativeCallback, String neutralText, MaterialDialog.SingleButtonCallback neutralCallback,
                            boolean cancelOnTouchOutside) {
        // Each call closes the earlier dialog, builds a new one and keeps it in materialDialog so
        // dismissDialog and onDestroy can close it; autoDismiss closes it after any button press.
        dismissDialog();
        materialDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .neutralText(neutralText)
                .onPositive(positiveCallback)
                .onNegative(negativeCallback)
                .onNeutral(neutralCallback)
                .autoDismiss(true)
                .canceledOnTouchOutside(cancelOnTouchOutside)
                .show();
    }


    public void dismissDialog() {
        // Nulling the field makes a second call do nothing.
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }


    public void showPgDialog(String title, String content) {
        showPgDialog(title, content, false);
    }


    public void showPgDialog(String title, String content, boolean cancelable) {
        // An existing dialog is only shown again, and the new title, content and cancelable are
        // ignored until dismissPgDialog clears it; e.g. showPgDialog("A","x") then
        // showPgDialog("B","y") still displays "A".
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(content)
                    .progress(true, 0)
                    .cancelable(cancelable)
                    .canceledOnTouchOutside(false);
            // Only a cancelable dialog gets a close button; otherwise it stays up until
            // dismissPgDialog.
            if (cancelable) {
                builder.positiveText("关闭").onPositive((dlg, which) -> {
                    dlg.dismiss();
                });
            }
            progressDialog = builder.show();
        }

    }

    public void showPgDialog() {
        showPgDialog("加载中", "正在加载数据，请稍后...");
    }


    /**
     * Clearing the field lets the next showPgDialog build a dialog with fresh text.
     */
    public void dismissPgDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Requires a dialog from showPgDialog that has not been dismissed, since progressDialog is
     * dereferenced directly.
     */
    public void updatePgDialogContent(String content) {
        progressDialog.setContent(content);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    public void postEvent(Object msg) {
        EventBus.getDefault().post(msg);
    }


    /**
     * Toolbar navigation acts as back by default; subclasses may override it.
     */
    public void onToolbarLeftIconClicked() {
        onBackPressed();
    }


    /**
     * The layout inflated in onCreate; it must contain R.id.toolbar and R.id.toolbar_title.
     */
    @LayoutRes
    protected abstract int getLayoutId();


    private void internalInitToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Blanks the built-in title so only the separate toolbar_title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
    }

    public BaseActivity setToolbarLeftIcon(@DrawableRes int leftIcon) {
        // A resource id of 0 clears the navigation icon instead of setting one.
        if (leftIcon != 0) {
            toolbar.setNavigationIcon(leftIcon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarLeftIconClicked();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }


        // Returns this so the toolbar setters can be chained.
        return this;
    }

    public BaseActivity setToolbarTitle(String title) {
        toolbar_title.setText(title);
        return this;
    }

    public BaseActivity setToolbarColor(Drawable color) {

        // setBackground exists only from JELLY_BEAN on; older devices keep the default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(color);
        }
        return this;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, so moves and lifts never hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏键盘
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Bounds are the EditText's position in the window plus its size; the comparisons are
            // strict, so with left 100 and width 200 a touch at x 300 counts as outside and hides
            // the keyboard.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留键盘
                return false;
            } else {
                return true;
            }
        }
        // Focus on anything other than an EditText, or no focus at all, leaves the keyboard alone.
        return false;
    }

    /**
     * 获取InputMethodManager，并隐藏键盘
     */
    private void hideSoftInput(IBinder token) {
        // A view with no window token is skipped.
        if (token != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
