/*
 * Holds a status code, a message and a two-level list of entries, each with faqId, faqTitle,
 * faqText and an isOpen flag. The flag is separate from the other data and starts false, so it
 * records only state set later through setOpen. Getters return the stored references, and there is
 * no toString override.
 */
package com.wellanex.howard.bean;

import java.util.List;

public class TroubleInfo
{
    private int code;
    private String msg;
    private List<List<ReturnInfoBean>> returnInfo;

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public List<List<ReturnInfoBean>> getReturnInfo()
    {
        return returnInfo;
    }

    public void setReturnInfo(List<List<ReturnInfoBean>> returnInfo)
    {
        this.returnInfo = returnInfo;
    }

    public static class ReturnInfoBean
    {
        private int faqId;
        private String faqText;
        private String faqTitle;
        /**
         * Explicitly false, which is also the Java default. Each object has its own flag, so
         * toggling one entry leaves every other entry unchanged.
         */
        private boolean isOpen = false;

        public String getFaqTitle()
        {
            return faqTitle;
        }

        public void setFaqTitle(String faqTitle)
        {
            this.faqTitle = faqTitle;
        }

        public int getFaqId()
        {
            return faqId;
        }

        public void setFaqId(int faqId)
        {
            this.faqId = faqId;
        }

        public String getFaqText()
        {
            return faqText;
        }

        public boolean isOpen()
        {
            return isOpen;
        }

        public void setOpen(boolean open)
        {
            isOpen = open;
        }

        public void setFaqText(String faqText)
        {
            this.faqText = faqText;
        }
    }
}
