/*
 * Maps one home-page response onto nested plain objects: a status string at the top, then a
 * DataBean with a banner list, an activity list and a page object. Nothing here parses, validates
 * or computes. Each getter returns the stored reference, so a key the data lacks leaves its getter
 * returning null, or 0 for the int totalPage. Only ActivityListBean has setters, so a row's like
 * count and collection flag can be changed in place after loading; everything else stays as read.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 首页：轮播图、活动列表和分页。
 */
public class HomeBean {
    /**
     * Kept as text, so any success check on it has to be a string comparison.
     */
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<BannerBean> banner;
        /**
         * Stays null, not empty, when nothing fills it; guard before iterating.
         */
        private List<ActivityListBean> activity_list;
        private PageBean page;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<ActivityListBean> getActivity_list() {
            return activity_list;
        }

        public PageBean getPage() {
            return page;
        }

        public static class BannerBean {
            private String img_url;

            public String getImg_url() {
                return img_url;
            }
        }

        public static class PageBean {
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        /**
         * Every field is a String, counts and flags included, so sums or numeric comparisons need
         * parsing first.
         */
        public static class ActivityListBean {
            private String activity_id;
            private String title;
            private String user_name;
            private String actuator;
            private String type;
            private String img_url;
            private String end_time;
            private String like_num;
            private String assess_count;
            private String user_type;
            private String is_collection;
            private String is_join;

            public String getActivity_id() {
                return activity_id;
            }

            public String getTitle() {
                return title;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getActuator() {
                return actuator;
            }

            public String getType() {
                return type;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getLike_num() {
                return like_num;
            }

            /**
             * Replaces the like count in place; because it is a String, an increment has to parse
             * and re-format it.
             */
            public void setLike_num(String like_num) {
                this.like_num = like_num;
            }

            public String getAssess_count() {
                return assess_count;
            }

            public String getUser_type() {
                return user_type;
            }

            public String getIs_collection() {
                return is_collection;
            }

            public void setIs_collection(String is_collection) {
                this.is_collection = is_collection;
            }

            public String getIs_join() {
                return is_join;
            }
        }
    }
}
