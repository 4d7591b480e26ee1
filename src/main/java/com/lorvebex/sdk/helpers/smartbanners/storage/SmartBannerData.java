/*
 * Holds one banner slot's weighted entries in content and its padding in dp, read by
 * SmartBannerView.
 */
package com.lorvebex.sdk.helpers.smartbanners.storage;

import java.util.List;

public class SmartBannerData {
    public int id;
    public int margin_top=0;
    public int margin_left=0;
    public int margin_right=0;
    public int margin_bottom=0;
    public List<SmartBannerItemSettings> content = null;

}
