/*
 * Holds one page of organizations: status, plus a Data object with a list of users (id, name,
 * avatar) and a Page object. Unlike the other list beans, the page fields are Strings, and the
 * nested classes are named Data, Page and User_list.
 */
package com.bradano.bean;

import java.util.List;

/**
 * 公益团体列表。
 */
public class OrganizationBean {
    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<User_list> user_list;
        private Page page;

        public List<User_list> getUser_list() {
            return user_list;
        }

        public Page getPage() {
            return page;
        }

        public static class Page {
            /**
             * A String here, so paging needs Integer.parseInt, which throws NumberFormatException
             * on null or non-numeric text; for example, "3" parses to 3.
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

        public static class User_list {
            private String user_id;
            private String user_name;
            private String head_img;

            public String getUser_id() {
                return user_id;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getHead_img() {
                return head_img;
            }
        }
    }
}
