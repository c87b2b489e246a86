/*
 * Static format checks that return false for null input, while delHTMLTag returns null for null.
 * The JSON checks parse the first value with JSONTokener and test its type. Phone, email and ID
 * checks use precompiled patterns, and 18-digit IDs also have their check character verified.
 */
package com.bradano.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.regex.Pattern;

/**
 * 格式校验工具：json、手机号、邮箱、身份证号，以及去除html标签
 */
public class CheckUtil {

    //中国大陆11位手机号码
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Local part of letters, digits and ._%+-, then one or more dot-separated domain labels,
     * ending in a label of at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    //18位身份证：17位数字 + 校验位(数字或X)
    private static final Pattern IDCARD_18 = Pattern.compile("^\\d{17}[0-9Xx]$");
    //15位老身份证：全数字
    private static final Pattern IDCARD_15 = Pattern.compile("^\\d{15}$");
    //18位身份证前17位的加权因子
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    //加权和除以11的余数对应的校验位
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 是否为json对象
     */
    public static boolean isJson(String str) {
        // Only the first value is read by nextValue, so text after a complete object is not
        // examined.
        return parse(str) instanceof JSONObject;
    }

    /**
     * 是否为json数组
     */
    public static boolean isJsonArray(String str) {
        return parse(str) instanceof JSONArray;
    }

    private static Object parse(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Malformed text throws JSONException, which is turned into null so both callers
            // return false.
            return new JSONTokener(str).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 是否为手机号码
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否为邮箱地址
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 是否为身份证号：18位（含校验位）或15位
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // 15-digit numbers pass on format alone; they have no check character.
        if (IDCARD_15.matcher(idCard).matches()) {
            return true;
        }
        if (!IDCARD_18.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        // charAt(i) - '0' yields the digit because IDCARD_18 already guaranteed the first 17
        // characters are digits.
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHT[i];
        }
        // The remainder picks the expected check character, and toUpperCase lets a lowercase x
        // match. For example, a weighted sum of 13 gives 13 % 11 = 2, so the last character must
        // be 'X'.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK[sum % 11];
    }

    /**
     * 去除html标签（含script、style块），并去掉首尾空白
     */
    public static String delHTMLTag(String htmlStr) {
        if (htmlStr == null) {
            return null;
        }
        // Script and style blocks go first, together with their content; the generic tag pass
        // alone would leave their inner text. The lazy match stops at the first closing tag, so
        // two blocks with text between them are not merged.
        String str = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE).matcher(htmlStr).replaceAll("");
        str = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("");
        // Any remaining <...> tag is removed; character entities such as &nbsp; are left as they
        // are.
        str = Pattern.compile("<[^>]+>").matcher(str).replaceAll("");
        return str.trim();
    }
}
