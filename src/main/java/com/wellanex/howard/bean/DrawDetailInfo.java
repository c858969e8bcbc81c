/*
 * Models a detail response as one DataBean holding three parts: a commodity with its images and
 * activity, a winning order with its user and buy count, and a list of participation records.
 * ListBean extends ParentBean, so its records can share one List<ParentBean> with ImgBean and
 * OldDrawInfo.DataBean entries and be told apart by type. Only CommodityBean and its ActivityBean
 * implement Serializable; the wrapper, DataBean, WinOrdBean, ListBean and UserBean do not, so only
 * the commodity subtree can be written with Java serialization.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 抽奖详情（orders_searchDetailList.ws）
 */
public class DrawDetailInfo {
    /**
     * Null until set; every read of the nested parts must check it first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The only serializable part of this DataBean, so it is the piece that can be handed on by
         * itself.
         */
        private CommodityBean commodity;
        /**
         * May be null when no winning order is present in the data; check before reading user or
         * buyNumber.
         */
        private WinOrdBean winOrd;
        /**
         * Participation records; each inherits type from ParentBean, which stays 0 unless
         * something calls setType.
         */
        private List<ListBean> list;

        public CommodityBean getCommodity() {
            return commodity;
        }

        public void setCommodity(CommodityBean commodity) {
            this.commodity = commodity;
        }

        public WinOrdBean getWinOrd() {
            return winOrd;
        }

        public void setWinOrd(WinOrdBean winOrd) {
            this.winOrd = winOrd;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Implements Serializable so it can be passed on without the rest of DataBean, which does
         * not.
         */
        public static class CommodityBean implements Serializable {
            /**
             * Kept apart from the image fields; nothing in this class joins the prefix to any
             * image value.
             */
            private String urlPrefix;
            /**
             * Three introduce images and five detail images are separate fields rather than a
             * list, so code building an image list must read each getter and skip null ones.
             */
            private String introduceImg1;
            private String introduceImg2;
            private String introduceImg3;
            private String detailImg1;
            private String detailImg2;
            private String detailImg3;
            private String detailImg4;
            private String detailImg5;
            /**
             * Must be Serializable too, or serializing CommodityBean would throw
             * NotSerializableException.
             */
            private ActivityBean activity;

            public String getUrlPrefix() {
                return urlPrefix;
            }

            public void setUrlPrefix(String urlPrefix) {
                this.urlPrefix = urlPrefix;
            }

            public String getIntroduceImg1() {
                return introduceImg1;
            }

            public void setIntroduceImg1(String introduceImg1) {
                this.introduceImg1 = introduceImg1;
            }

            public String getIntroduceImg2() {
                return introduceImg2;
            }

            public void setIntroduceImg2(String introduceImg2) {
                this.introduceImg2 = introduceImg2;
            }

            public String getIntroduceImg3() {
                return introduceImg3;
            }

            public void setIntroduceImg3(String introduceImg3) {
                this.introduceImg3 = introduceImg3;
            }

            public String getDetailImg1() {
                return detailImg1;
            }

            public void setDetailImg1(String detailImg1) {
                this.detailImg1 = detailImg1;
            }

            public String getDetailImg2() {
                return detailImg2;
            }

            public void setDetailImg2(String detailImg2) {
                this.detailImg2 = detailImg2;
            }

            public String getDetailImg3() {
                return detailImg3;
            }

            public void setDetailImg3(String detailImg3) {
                this.detailImg3 = detailImg3;
            }

            public String getDetailImg4() {
                return detailImg4;
            }

            public void setDetailImg4(String detailImg4) {
                this.detailImg4 = detailImg4;
            }

            public String getDetailImg5() {
                return detailImg5;
            }

            public void setDetailImg5(String detailImg5) {
                this.detailImg5 = detailImg5;
            }

            public ActivityBean getActivity() {
                return activity;
            }

            public void setActivity(ActivityBean activity) {
                this.activity = activity;
            }

            /**
             * A separate type from WillOpenInfo.ActivityBean and AllTypeInfo.ActivityBean despite
             * shared field names, so values must be copied field by field between them.
             */
            public static class ActivityBean implements Serializable {
                private int id;
                private int commodityId;
                private String commodityName;
                private String showName;
                /**
                 * maxJoinPeople and remaineWishingNo are ints while wishingNo is a String, so
                 * comparing them needs wishingNo parsed first.
                 */
                private int maxJoinPeople;
                private int remaineWishingNo;
                /**
                 * finishTime and updateTime are stored as given, with no date parsing or time zone
                 * handling here.
                 */
                private String finishTime;
                private String wishingNo;
                private String updateTime;
                /**
                 * An int code with no constants defined here; whatever value is set is stored as
                 * is.
                 */
                private int targetState;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getCommodityId() {
                    return commodityId;
                }

                public void setCommodityId(int commodityId) {
                    this.commodityId = commodityId;
                }

                public String getCommodityName() {
                    return commodityName;
                }

                public void setCommodityName(String commodityName) {
                    this.commodityName = commodityName;
                }

                public String getShowName() {
                    return showName;
                }

                public void setShowName(String showName) {
                    this.showName = showName;
                }

                public int getMaxJoinPeople() {
                    return maxJoinPeople;
                }

                public void setMaxJoinPeople(int maxJoinPeople) {
                    this.maxJoinPeople = maxJoinPeople;
                }

                public int getRemaineWishingNo() {
                    return remaineWishingNo;
                }

                public void setRemaineWishingNo(int remaineWishingNo) {
                    this.remaineWishingNo = remaineWishingNo;
                }

                public String getFinishTime() {
                    return finishTime;
                }

                public void setFinishTime(String finishTime) {
                    this.finishTime = finishTime;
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

                public int getTargetState() {
                    return targetState;
                }

                public void setTargetState(int targetState) {
                    this.targetState = targetState;
                }
            }
        }

        /**
         * Not Serializable and holds its own UserBean reference, so it cannot travel with
         * CommodityBean.
         */
        public static class WinOrdBean {
            private UserBean user;
            /**
             * Int count, defaulting to 0 when not set.
             */
            private int buyNumber;

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            public int getBuyNumber() {
                return buyNumber;
            }

            public void setBuyNumber(int buyNumber) {
                this.buyNumber = buyNumber;
            }
        }

        /**
         * Gets its list row type from ParentBean; set that type before adding the record to a
         * mixed list.
         */
        public static class ListBean extends ParentBean {
            private UserBean user;
            /**
             * Kept as a string; ordering records by it would need parsing.
             */
            private String payTime;
            private int buyNumber;

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            public String getPayTime() {
                return payTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }

            public int getBuyNumber() {
                return buyNumber;
            }

            public void setBuyNumber(int buyNumber) {
                this.buyNumber = buyNumber;
            }
        }

        /**
         * A distinct type from OldDrawInfo.DataBean.UserBean even though both hold img and
         * niceName, so the two cannot be assigned to each other.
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
