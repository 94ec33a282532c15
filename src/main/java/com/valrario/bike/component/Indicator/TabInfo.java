/*
 * Holds what one tab page needs: a page id, icon, title and subtitle resource ids, and the
 * fragment shown for that page. A position is assigned later through setPosition. The nested
 * listener interface lets a page be asked to refresh itself.
 */
package com.valrario.bike.component.Indicator;

import com.valrario.bike.ui.base.fragment.BaseFragment;

public class TabInfo {

    public interface PageRefreshListener {
        public void refreshPage();
    }

    private int pageId;
    private int iconResId;
    private int titleResId;
    private int subtitleResId;
    private BaseFragment fragment;
    /**
     * Neither constructor sets this field, so it stays 0 until setPosition is called.
     */
    private int position;

    public TabInfo(int pageId, int iconResId, int titleResId, int subtitleResId, BaseFragment fragment) {
        super();
        this.pageId = pageId;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
        this.fragment = fragment;
    }

    /**
     * Variant for tabs without an icon: iconResId keeps the int default of 0, so getIconResId
     * returns 0 for these tabs.
     */
    public TabInfo(int pageId, int titleResId, int subtitleResId, BaseFragment fragment) {
        super();
        this.pageId = pageId;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
        this.fragment = fragment;
    }

    public int getPageId() {
        return pageId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getSubtitleResId() {
        return subtitleResId;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
