/*
 * Abstract base that makes every subclass Serializable and gives each instance its own selection
 * flag, which stays false until setSelected(true) is called.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

public abstract class PhoneType implements Serializable
{
    protected boolean isSelected = false;

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }
}
