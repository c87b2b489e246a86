/*
 * Holds one user's profile page: status, and a DataBean with a page object, the user's info, an
 * activity count and one page of that user's activities. Info and activity rows are read-only. The
 * int is_concern is the only follow-state field. The activity count arrives as its own String and
 * is not derived from the list.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 个人主页：用户信息和他发布的活动。is_concern：1 未关注，2 已关注。
 */
public class PersonalHomepageMyRelaseTaskLVBean {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PageBean page;
        private InfoBean info;
        /**
         * A String kept apart from activity_list, which holds only one page, so the list size need
         * not equal this count.
         */
        private String activity_count;
        private List<ActivityListBean> activity_list;

        public PageBean getPage() {
            return page;
        }

        public InfoBean getInfo() {
            return info;
        }

        public String getActivity_count() {
            return activity_count;
        }

        public List<ActivityListBean> getActivity_list() {
            return activity_list;
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class InfoBean {
            /**
             * An int, so a missing value reads 0, which is neither of the two documented states.
             */
            private int is_concern;
            private String user_id;
            private String user_name;
            private String head_img;
            /**
             * This and the next three counts are Strings; parse them before doing arithmetic.
             */
            private String integral;
            private String liveness;
            private String concern;
            private String fans;

            public int getIs_concern() {
                return is_concern;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getHead_img() {
                return head_img;
            }

            public String getIntegral() {
                return integral;
            }

            public String getLiveness() {
                return liveness;
            }

            public String getConcern() {
                return concern;
            }

            public String getFans() {
                return fans;
            }
        }

        /**
         * A narrower row than HomeBean's activity row, with only id, title, image and end time. It
         * is a separate class, so the two cannot be swapped for each other.
         */
        public static class ActivityListBean {
            private String activity_id;
            private String title;
            private String img_url;
            private String end_time;

            public String getActivity_id() {
                return activity_id;
            }

            public String getTitle() {
                return title;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getEnd_time() {
                return end_time;
            }
        }
    }
}
