/*
 * Models the activity list response: a status, and a data part holding the page of activity
 * entries and the paging figures. Every field of an entry is held as a string.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 公益活动列表（活动页、搜索结果、分类列表）。
 */
public class ActivityBean {
    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Activity_list> activity_list;
        private Page page;

        public List<Activity_list> getActivity_list() {
            return activity_list;
        }

        public Page getPage() {
            return page;
        }

        public static class Page {
            /**
             * totalPage and count are strings here, unlike the int totalPage in
             * CheckApplicantLVBean, so callers must parse them before comparing them with a page
             * number.
             */
            private String totalPage;
            private String count;

            public String getTotalPage() {
                return totalPage;
            }

            public String getCount() {
                return count;
            }
        }

        public static class Activity_list {
            private String activity_id;
            private String title;
            private String user_name;
            private String actuator;
            private String type;
            private String img_url;
            private String end_time;
            /**
             * like_num is a string even though it is a count; updating it after a like means
             * parsing, changing and writing back text, e.g. "12" to "13".
             */
            private String like_num;
            private String assess_count;
            private String user_type;
            /**
             * is_collection and is_join are flags kept as strings, so checks compare text values.
             */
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
             * One of only two setters, so a row's like count and collection flag can change in
             * place without reloading the list.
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
