/*
 * Wraps a list of past results, each a DataBean that extends ParentBean so it can sit in the same
 * List<ParentBean> as DrawDetailInfo records and ImgBean images. Each entry carries its own user,
 * a display name, the winner's buy count, a wishing number and an update time. All members are
 * plain getters and setters; the type used to tell rows apart is not filled in here and stays 0
 * until setType is called.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * 往期揭晓（activity_searchOne.ws）
 */
public class OldDrawInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Call setType before adding an entry to a mixed list, since a list adapter choosing rows by
     * type would otherwise see 0.
     */
    public static class DataBean extends ParentBean {
        private UserBean user;
        private String showName;
        /**
         * Int count defaulting to 0, while wishingNo below is a String, so the two cannot be
         * compared without parsing.
         */
        private int winBuyNumber;
        private String wishingNo;
        /**
         * Stored as given, with no date parsing or formatting here.
         */
        private String updateTime;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public int getWinBuyNumber() {
            return winBuyNumber;
        }

        public void setWinBuyNumber(int winBuyNumber) {
            this.winBuyNumber = winBuyNumber;
        }

        public String getWishingNo() {
            return wishingNo;
        }

        public void setWishingNo(String wishingNo) {
            this.wishingNo = wishingNo;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * Nested here as its own type, separate from DrawDetailInfo.DataBean.UserBean despite the
         * identical fields, so one cannot be assigned to the other.
         */
        public static class UserBean {
            private String img;
            private String niceName;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getNiceName() {
                return niceName;
            }

            public void setNiceName(String niceName) {
                this.niceName = niceName;
            }
        }
    }
}
