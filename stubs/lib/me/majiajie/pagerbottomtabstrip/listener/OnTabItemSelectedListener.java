/*
 * Small stand-in for the PagerBottomTabStrip library (no registry serves it), written from its
 * caller DocMainActivity: told when a tab is chosen, or chosen again.
 */
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
