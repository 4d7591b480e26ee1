/*
 * Describes one weighted banner entry: what to render, its click action, its draw weight and the
 * install-tracking options SmartBannerView reads.
 */
package com.lorvebex.sdk.helpers.smartbanners.storage;

public class SmartBannerItemSettings {
    public String type;
    public String content;
    public String action;
    public int percent;
    public float ratio;
    public String[] apps;
    public int percent_apps;
    public int percent_click;
    public String app_to_track;
    public int track;
}
