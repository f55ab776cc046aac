/*
 * Data for one share request; a downloaded remote image or video replaces its path with a local
 * file path.
 */
package com.lanvelor.fnsdk.core.share;

public class FNShareItem {

    //text, link, image, imageWithText, video
    public String shareType;
    public String title;
    public String desc;
    public String link;
    //本地路径或 http(s) 地址
    public String imagePath;
    public String videoPath;
}
