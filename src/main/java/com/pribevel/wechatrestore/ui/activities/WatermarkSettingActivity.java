/*
 * Edits a watermark stamp configuration that arrives as a Parcelable StampParam and hands it back
 * as the activity result. initView reads the parameter first, fills every control from it in
 * initViewData, and only afterwards attaches listeners, so each slider move, dialog confirmation
 * or color pick writes straight into the same stampParam object. The chosen alignment decides
 * whether the spacing panels are shown. Pressing OK returns the edited object with RESULT_OK;
 * leaving any other way sets no result data.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.pribevel.wechatrestore.http.StampAlignmentEnum;
import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.ListUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WatermarkSettingActivity extends BaseActivity {
    private TextView tvAlignment;
    private View vbtnAlignment;
    private TextView tvColor;
    private View vbtnColor;
    private SeekBar seekbarTextSize;
    private TextView tvTextSize;
    private SeekBar seekbarHorizontalSpace;
    private TextView tvHorizontalSpace ;
    private SeekBar seekbarVerticalSpace;
    private TextView tvVerticalSpace;
    private SeekBar seekbarMargin;
    private TextView tvMargin;
    private SeekBar seekbarOpacity;
    private TextView tvOpacity;
    private SeekBar seekbarRotate;
    private TextView tvRotate;
    private TextView tvContent;
    private View vbtnContent;
    private View panelHorizontalSpace;
    private View panelVerticalSpace;

    /**
     * Shared mutable state: every handler writes into this one instance, and okButtonClick returns
     * it. It stays null until parseIntent runs.
     */
    private StampParam stampParam;

    public static final String EXTRA_STAMP_PARAM = "EXTRA_STAMP_PARAM";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_setting;
    }

    /**
     * Order matters here: parseIntent must run before initViewData reads stampParam, and
     * initViewData must run before the listeners are attached.
     */
    @Override
    protected void initView() {
        // get the Intent that started this Activity
        parseIntent();

        setToolbarTitle("水印设置").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvAlignment = findViewById(R.id.tvAlignment);
        vbtnAlignment = findViewById(R.id.vbtnAlignment);

        tvColor = findViewById(R.id.tvColor);
        vbtnColor = findViewById(R.id.vbtnColor);

        seekbarTextSize = findViewById(R.id.seekbarTextSize);
        tvTextSize= findViewById(R.id.tvTextSize);

        seekbarHorizontalSpace = findViewById(R.id.seekbarHorizontalSpace);
        tvHorizontalSpace = findViewById(R.id.tvHorizontalSpace);

        seekbarVerticalSpace = findViewById(R.id.seekbarVerticalSpace);
        tvVerticalSpace = findViewById(R.id.tvVerticalSpace);

        seekbarMargin = findViewById(R.id.seekbarMargin);
        tvMargin= findViewById(R.id.tvMargin);

        seekbarOpacity = findViewById(R.id.seekbarOpacity);
        tvOpacity= findViewById(R.id.tvOpacity);

        seekbarRotate = findViewById(R.id.seekbarRotate);
        tvRotate = findViewById(R.id.tvRotate);

        tvContent = findViewById(R.id.tvContent);
        vbtnContent = findViewById(R.id.vbtnContent);

        panelHorizontalSpace = findViewById(R.id.panelHorizontalSpace);
        panelVerticalSpace = findViewById(R.id.panelVerticalSpace);


        // Called while no seek bar listeners exist yet. If the listeners were already attached,
        // the setProgress calls here would write the int-cast values back into stampParam, so a
        // text size of 12.5 would become 12.
        initViewData();

        vbtnAlignment.setOnClickListener(v -> showAlignments());
        vbtnColor.setOnClickListener(v -> showColors());

        seekbarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider copies its integer progress into its label and into the matching
                // StampParam field right away; there is no separate apply step.
                tvTextSize.setText(progress+"");
                stampParam.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarHorizontalSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvHorizontalSpace.setText(progress+"");
                stampParam.setHorizontalSpace(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarVerticalSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVerticalSpace.setText(progress+"");
                stampParam.setVerticalSpace(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarMargin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvMargin.setText(progress+"");
                stampParam.setMargin(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The opacity slider works in hundredths: progress 45 becomes 0.45, shown as
                // "0.45" and stored as 0.45.
                tvOpacity.setText(decimalFormat.format(progress/100.0));
                stampParam.setOpacity(progress/100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvRotate.setText(progress+"");
                stampParam.setRotate(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        vbtnContent.setOnClickListener(v -> showEditContent());

        findViewById(R.id.tvMenuOk).setOnClickListener(v -> okButtonClick());
    }

    /**
     * Two-decimal pattern used by the opacity label both here and in initViewData; 0.5 prints as
     * "0.50". As a field initializer it runs at construction, before initView uses it.
     */
    DecimalFormat decimalFormat=new DecimalFormat("0.00");


    private void showEditContent() {

        // The input callback does nothing. The text is read from the edit field only when the
        // positive button is pressed, so cancelling leaves the content unchanged. Because of
        // autoDismiss(false), each button has to dismiss the dialog itself.
        new MaterialDialog.Builder(this)
                .title("请输入水印的内容")
                .content("可以换行")
                .input("请输入水印的内容", stampParam.getContent(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                }).inputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .positiveText("确定").onPositive((d,  w) -> {
                    stampParam.setContent(d.getInputEditText().getText().toString());
                    tvContent.setText(d.getInputEditText().getText().toString());
                    d.dismiss();
                })
                .negativeText("取消").onNegative((d,  w) -> {
                    d.dismiss();
                })
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * 显示颜色选择框
     */
    private void showColors(){
        // The picker starts from the stored red, green and blue channels; Color.rgb makes that
        // starting color fully opaque.
        int initColor = Color.rgb(stampParam.getFontColorR(), stampParam.getFontColorG(), stampParam.getFontColorB());
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("选择颜色")
                .initialColor(initColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton("确定", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Only the red, green and blue channels are stored, so any alpha in the
                        // picked color is dropped, while the swatch background shows the picked
                        // color as it is.
                        int r=Color.red(selectedColor);
                        int g=Color.green(selectedColor);
                        int b=Color.blue(selectedColor);
                        stampParam.setFontColorR(r);
                        stampParam.setFontColorG(g);
                        stampParam.setFontColorB(b);
                        tvColor.setBackgroundColor(selectedColor);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Callers must put a StampParam under EXTRA_STAMP_PARAM, because everything after this reads
     * stampParam without a null check.
     */
    void parseIntent(){
        Intent intent = getIntent();
        // get the object using the key
        stampParam = intent.getParcelableExtra(EXTRA_STAMP_PARAM);
    }

    void initViewData(){
        // Numeric fields are cast to int for the sliders, which drops any fraction, while the
        // labels show the uncast values.
        tvColor.setBackgroundColor(Color.rgb(stampParam.getFontColorR(),stampParam.getFontColorG(),stampParam.getFontColorB()));
        tvAlignment.setText(stampParam.getAlignment().getDesc());
        tvTextSize.setText(""+stampParam.getTextSize());
        seekbarTextSize.setProgress((int)stampParam.getTextSize());

        tvHorizontalSpace.setText(""+stampParam.getHorizontalSpace());
        seekbarHorizontalSpace.setProgress((int)stampParam.getHorizontalSpace());

        tvVerticalSpace.setText(""+stampParam.getVerticalSpace());
        seekbarVerticalSpace.setProgress((int)stampParam.getVerticalSpace());

        tvMargin.setText(""+stampParam.getMargin());
        seekbarMargin.setProgress((int)stampParam.getMargin());

        tvRotate.setText(""+stampParam.getRotate());
        seekbarRotate.setProgress((int)stampParam.getRotate());

        tvOpacity.setText(decimalFormat.format(stampParam.getOpacity()));
        // Stored opacity is scaled by 100 for the slider, so 0.5 becomes progress 50.
        seekbarOpacity.setProgress((int)(stampParam.getOpacity()*100));

        tvContent.setText(stampParam.getContent());

        showHideViews();
    }

    /**
     * Horizontal and vertical spacing apply only to the FULL_PAGE alignment, so their panels are
     * hidden for every other alignment. Runs on load and again after each alignment change.
     */
    void showHideViews(){
        if(stampParam.getAlignment() == StampAlignmentEnum.FULL_PAGE){
            panelHorizontalSpace.setVisibility(View.VISIBLE);
            panelVerticalSpace.setVisibility(View.VISIBLE);
        }else{
            panelHorizontalSpace.setVisibility(View.GONE);
            panelVerticalSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the same stampParam instance, edited in place, under EXTRA_STAMP_PARAM with RESULT_OK,
     * then closes the screen.
     */
    public void okButtonClick(){
        Intent intent=new Intent();
        intent.putExtra(EXTRA_STAMP_PARAM, stampParam);
        setResult(RESULT_OK,intent);
        finish();
    }


    void showAlignments(){

        // Names are built in enum order, so a position in the names list maps directly to the same
        // position in values.
        StampAlignmentEnum[] values = StampAlignmentEnum.values();
        List<String> names = new ArrayList<>();
        for (StampAlignmentEnum stampAlignment : values) {
            names.add(stampAlignment.getDesc());
        }

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("请选择水印位置")
                .items(names)
                .positiveText("确定").onPositive((d,  w) -> {
                })
                .itemsCallbackSingleChoice(0, (dialog1, itemView, which, text) -> {
                    // The clicked text is mapped back to an enum value by its description; if two
                    // alignments shared a description, the first would win. An index of -1 leaves
                    // the dialog open with a hint, and returning true keeps the clicked item
                    // selected.
                    int index = ListUtil.indexOf(names, text.toString());
                    if(index!=-1) {
                        dialog1.dismiss();
                        stampParam.setAlignment(values[index]);
                        tvAlignment.setText(values[index].getDesc());
                        showHideViews();
                        dialog1.dismiss();
                    }else{
                        ToastUtil.showToast("请选择水印位置");
                    }
                    return true;
                })
                .negativeText("取消").onNegative((d,  w) -> {
                    d.dismiss();
                })
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .show();
        // After the dialog is shown, its radio selection moves from the default index 0 to the
        // current alignment, found the same way by description.
        int selectedIndex = ListUtil.indexOf(names, stampParam.getAlignment().getDesc());
        dialog.setSelectedIndex(selectedIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
