/*
 * Serializable holder pairing an integer status and an integer indexType with an untyped payload.
 * It is built either empty and filled through setters, or in one step by the three-argument
 * constructor. toString prints all three values, using the payload's own toString.
 */
package com.wellanex.howard.bean.templet;

import java.io.Serializable;

public class TempletEntity implements Serializable {
   private int status;
    private int indexType;//模板类型
    /**
     * Declared as Object, so readers must cast to the type they expect. Serializing the entity
     * only succeeds if the stored object is itself serializable.
     */
    private Object templetData;

    public TempletEntity() {
    }

    public TempletEntity(int status, int indexType, Object templetData) {
        this.status = status;
        this.indexType = indexType;
        this.templetData = templetData;
    }

    @Override
    public String toString() {
        return "TempletEntity{" +
                "status=" + status +
                ", indexType=" + indexType +
                ", templetData=" + templetData +
                '}';
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public Object getTempletData() {
        return templetData;
    }

    public void setTempletData(Object templetData) {
        this.templetData = templetData;
    }
}
