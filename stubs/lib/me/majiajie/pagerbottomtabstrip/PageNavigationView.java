/*
 * Small stand-in for the PagerBottomTabStrip library (no registry serves it), written from its
 * callers DocMainActivity and activity_doc_main: a bottom bar of icon + text tabs. The selected
 * tab shows its text in the accent colour and its icon fully opaque, the others grey and faded.
 */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a white horizontal bar of equal-width cells, each an icon above a label.
 * material().addItem collects icons and titles, and build() swaps in fresh cells. It ties each
 * cell's click to the returned NavigationController and leaves every tab dimmed until setSelect
 * calls showSelected.
 */
public class PageNavigationView extends LinearLayout {
    static final int SELECTED_COLOR = 0xFF1E6FD9;
    static final int NORMAL_COLOR = 0xFF888888;

    public PageNavigationView(Context context) {
        this(context, null);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    void showSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout item = (LinearLayout) getChildAt(i);
            boolean on = i == index;
            item.setSelected(on);
            item.getChildAt(0).setAlpha(on ? 1f : 0.45f);
            ((TextView) item.getChildAt(1)).setTextColor(on ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    public class MaterialBuilder {
        private final List<Integer> icons = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MaterialBuilder addItem(@DrawableRes int drawable, String title) {
            icons.add(drawable);
            titles.add(title);
            return this;
        }

        public NavigationController build() {
            removeAllViews();
            NavigationController controller = new NavigationController(PageNavigationView.this);
            float dp = getResources().getDisplayMetrics().density;
            for (int i = 0; i < icons.size(); i++) {
                LinearLayout item = new LinearLayout(getContext());
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER);
                item.setPadding(0, (int) (6 * dp), 0, (int) (4 * dp));
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(icons.get(i));
                item.addView(icon, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
                TextView text = new TextView(getContext());
                text.setText(titles.get(i));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                item.addView(text);
                final int index = i;
                item.setOnClickListener(v -> controller.setSelect(index));
                addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            showSelected(-1);
            return controller;
        }
    }
}
