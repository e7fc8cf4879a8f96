/*
 * Holds one dashboard row's label, link, type and icon name, which the adapter reads to pick
 * layout, glyph and badge.
 */
package com.evrivo.app;

import android.graphics.drawable.Drawable;

class DashboardItem {
    public int id = 0;
    public Drawable icon = null;
    public String label = "empty";
    public String href;
    /**
     * The value "list-divider" makes the adapter draw this row as an uppercased divider.
     */
    public String data_type;
    public String font_icon;

    public  DashboardItem() { }

    /* Initializing the items

     */
    public  DashboardItem(int _id, Drawable _icon, String _label, String _href, String _data_type, String _font_icon) {
        this.id     = _id;
        this.icon   = _icon;
        this.label  = _label;
        this.href   = _href;
        this.data_type = _data_type;
        this.font_icon = _font_icon;
    }

};
