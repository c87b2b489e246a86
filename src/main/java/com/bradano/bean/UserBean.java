/*
 * Holds the user's profile response: status, a message, and a DataBean with account details,
 * counts, a review state and organization details with a list of proof images. UserBean, DataBean
 * and GComfirimgBean all implement Serializable. Default Java serialization of the outer object
 * walks every non-static, non-transient field and throws NotSerializableException on any that is
 * not serializable.
 */
package com.bradano.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心的用户信息，也作为 Intent 的 extra 在页面间传递，所以可序列化。
 * name_check："0" 未申请，"1" 待审核，"2" 未通过，"3" 审核通过。
 */
public class UserBean implements Serializable {
    /**
     * Fixed, so serialized copies stay readable across compatible changes such as adding a field;
     * an incompatible change, such as a field type change, still fails on read.
     */
    private static final long serialVersionUID = 1L;
    private String status;
    private String message;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String head_img;
        private String user_name;
        private String phone;
        private String email;
        private String name;
        private String idcode;
        private String integral;
        private String liveness;
        private String concern;
        private String hx_concern;
        private String is_dailySign;
        /**
         * A String, so compare it against "0" to "3" with equals, not as a number.
         */
        private String name_check;
        private String g_name;
        private String g_address;
        private String g_responsible;
        private String g_contact;
        private String g_idcord;
        /**
         * List itself is not Serializable; serialization works only if the list object actually
         * stored is, as ArrayList is.
         */
        private List<GComfirimgBean> g_comfirimg;

        public String getHead_img() {
            return head_img;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getIdcode() {
            return idcode;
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

        public String getHx_concern() {
            return hx_concern;
        }

        public String getIs_dailySign() {
            return is_dailySign;
        }

        public String getName_check() {
            return name_check;
        }

        public String getG_name() {
            return g_name;
        }

        public String getG_address() {
            return g_address;
        }

        public String getG_responsible() {
            return g_responsible;
        }

        public String getG_contact() {
            return g_contact;
        }

        public String getG_idcord() {
            return g_idcord;
        }

        public List<GComfirimgBean> getG_comfirimg() {
            return g_comfirimg;
        }

        /**
         * Serializable for the same reason as its parents, because it sits inside g_comfirimg.
         */
        public static class GComfirimgBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private String original_img;

            public String getOriginal_img() {
                return original_img;
            }
        }
    }
}
