/*
 * Carries one banner entry as four strings: an id, an image URL, a link URL and a type code. The
 * constructor passes every argument through its setter, and the class is Serializable, so a whole
 * instance can go through Java serialization.
 */
package com.health.walking.object;

import java.io.Serializable;

public class BannerData implements Serializable
{
    private static final long serialVersionUID = -6478653543700946975L;

    private String bannerId = "";
    private String imgUrl = "";
    private String linkUrl = "";
    /**
     * The "0" and "" defaults apply only until the constructor runs. The constructor overwrites
     * every field with the passed values, so a null argument leaves that field null.
     */
    private String bType = "0";

    public BannerData(String bannerId, String imgUrl, String linkUrl, String bType) {
        setBannerId(bannerId);
        setImgUrl(imgUrl);
        setLinkUrl(linkUrl);
        setBType(bType);
    }

    /**
     * The output spans four lines with one field on each.
     */
    public String toString()
    {
        String s = "{ bannerId = " + bannerId + "\n";
        s += " , imgUrl = " + imgUrl + "\n";
        s += " , linkUrl = " + linkUrl + "\n";
        s += " , bType = " + bType + " }";
        return s;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBtype() {
        return bType;
    }

    public void setBType(String bType) {
        this.bType = bType;
    }
}
