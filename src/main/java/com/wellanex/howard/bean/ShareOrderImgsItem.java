/*
 * Describes one image entry: an id, an isfocus flag, a desc text with a descTxtColor int, two path
 * pairs (localPic/localthbPic and pic/thbpic), and four int values pw, ph, tw and th. It
 * implements Serializable, and all its fields are Strings or primitives, which serialize without
 * extra work. Every getter returns the stored value unchanged and every setter overwrites it, with
 * no checks across fields.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

public class ShareOrderImgsItem implements Serializable
{
    private String id;
    private boolean isfocus;
    private int descTxtColor;
    private String localPic;
    private String localthbPic;
    private String pic;
    private String thbpic;
    private String desc;
    /**
     * All four default to 0 until set and are never checked for sign or range.
     */
    private int pw, ph;
    private int tw, th;

    @Override
    public String toString()
    {
        // Lists fields in a different order from their declaration, with isfocus and descTxtColor
        // last.
        return "ShareOrderImgsItem{" +
                "id='" + id + '\'' +
                ", localPic='" + localPic + '\'' +
                ", localthbPic='" + localthbPic + '\'' +
                ", pic='" + pic + '\'' +
                ", thbpic='" + thbpic + '\'' +
                ", desc='" + desc + '\'' +
                ", pw=" + pw +
                ", ph=" + ph +
                ", tw=" + tw +
                ", th=" + th +
                ", isfocus=" + isfocus +
                ", descTxtColor=" + descTxtColor +
                '}';
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPic()
    {
        return pic;
    }

    public void setPic(String pic)
    {
        this.pic = pic;
    }

    public String getThbpic()
    {
        return thbpic;
    }

    public void setThbpic(String thbpic)
    {
        this.thbpic = thbpic;
    }

    public int getPw()
    {
        return pw;
    }

    public void setPw(int pw)
    {
        this.pw = pw;
    }

    public int getPh()
    {
        return ph;
    }

    public void setPh(int ph)
    {
        this.ph = ph;
    }

    public int getTw()
    {
        return tw;
    }

    public void setTw(int tw)
    {
        this.tw = tw;
    }

    public int getTh()
    {
        return th;
    }

    public void setTh(int th)
    {
        this.th = th;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getLocalPic()
    {
        return localPic;
    }

    public void setLocalPic(String localPic)
    {
        this.localPic = localPic;
    }

    public String getLocalthbPic()
    {
        return localthbPic;
    }

    public void setLocalthbPic(String localthbPic)
    {
        this.localthbPic = localthbPic;
    }

    public int getDescTxtColor()
    {
        return descTxtColor;
    }

    public void setDescTxtColor(int descTxtColor)
    {
        this.descTxtColor = descTxtColor;
    }

    /**
     * The getter is named isfocus(), not getIsfocus() or isIsfocus(), so callers must use this
     * exact name, while the setter is setIsfocus.
     */
    public boolean isfocus()
    {
        return isfocus;
    }

    public void setIsfocus(boolean isfocus)
    {
        this.isfocus = isfocus;
    }
}
