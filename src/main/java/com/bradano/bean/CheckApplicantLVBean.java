/*
 * Models the applicant list response: a status, and a data part with paging and the entries, each
 * a name and a phone number.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 查看活动的报名人。
 */
public class CheckApplicantLVBean {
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
        private List<EnteredListBean> entered_list;

        public PageBean getPage() {
            return page;
        }

        public List<EnteredListBean> getEntered_list() {
            return entered_list;
        }

        public static class PageBean {
            /**
             * An int, unlike ActivityBean's string totalPage, so it reads 0 when never set.
             */
            private int totalPage;

            public int getTotalPage() {
                return totalPage;
            }
        }

        public static class EnteredListBean {
            private String name;
            /**
             * phone is a string, which keeps leading zeros and symbols.
             */
            private String phone;

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
