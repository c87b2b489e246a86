/*
 * Models an activity detail response with only a data part and its detail: title, actuator,
 * content, star_time, end_time, img_url, vedio_url, type and typerID, all kept as strings.
 */
package com.bradano.bean;

/**
 * 编辑活动时读取的活动详情。
 */
public class ActivityDetailBean {
    /**
     * There is no status field here, unlike ActivityBean; only data is read from the response.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DetailBean detail;

        public DetailBean getDetail() {
            return detail;
        }

        public static class DetailBean {
            private String title;
            private String actuator;
            private String content;
            /**
             * star_time and end_time are strings, so any date handling has to convert them first.
             */
            private String star_time;
            private String end_time;
            private String img_url;
            private String vedio_url;
            /**
             * type and typerID are two separate fields; both are strings.
             */
            private String type;
            private String typerID;

            public String getTitle() {
                return title;
            }

            public String getActuator() {
                return actuator;
            }

            public String getContent() {
                return content;
            }

            public String getStar_time() {
                return star_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getVedio_url() {
                return vedio_url;
            }

            public String getType() {
                return type;
            }

            public String getTyperID() {
                return typerID;
            }
        }
    }
}
