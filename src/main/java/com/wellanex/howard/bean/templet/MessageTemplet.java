/*
 * Two constants, Head with id 9 and Body with id 6, kept in mId and mName. getType returns the
 * matching constant or null, so getType(7) yields null.
 */
package com.wellanex.howard.bean.templet;

public enum MessageTemplet {
    Head(9, "Head"),
    Body(6, "Body");

    private int mId;
    private String mName;

    MessageTemplet(int id, String name) {
        mId = id;
        mName = name;
    }

    public static MessageTemplet getType(int id) {
        return id == Head.mId ? Head :
                id == Body.mId ? Body :
                null;
    }

    public int findById() {
        return mId;
    }

    public String findByName() {
        return mName;
    }
}
