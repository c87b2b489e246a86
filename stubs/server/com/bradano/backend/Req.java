/*
 * Backend stand-in for local runs and tests: one parsed request (the form or multipart text
 * fields, the file parts, and the path-style parameters of the pages).
 */
package com.bradano.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

class Req {

    /** 上传的文件部分 */
    static class Upload {
        String field;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    /** "Ctrl/action" */
    String action = "";
    /** 文本参数（含 api_sign），TreeMap 按 String 顺序排列，与客户端签名的顺序相同 */
    final Map<String, String> params = new TreeMap<>();
    /** 文件部分，按上传顺序 */
    final Map<String, Upload> files = new LinkedHashMap<>();

    String param(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    String session() {
        return param("session_id");
    }

    int intParam(String key) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 页码 p，从 1 开始 */
    int page() {
        int p = intParam("p");
        return p < 1 ? 1 : p;
    }
}
