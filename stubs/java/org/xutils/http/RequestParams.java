/*
 * Stand-in for the xUtils3 library (org.xutils): only the members this app calls.
 * The URL and body fields of a POST; text fields and file parts keep the order they were added.
 */
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final String uri;
    private boolean multipart;
    final List<BodyParam> bodyParams = new ArrayList<BodyParam>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    String getUri() {
        return uri;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    boolean isMultipart() {
        return multipart;
    }

    /** 文本字段 */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BodyParam(name, value, null, null));
    }

    /** 文件字段，contentType 如 "image/png" */
    public void addBodyParameter(String name, File value, String contentType) {
        bodyParams.add(new BodyParam(name, null, value, contentType));
    }

    static class BodyParam {
        final String name;
        final String value;
        final File file;
        final String contentType;

        BodyParam(String name, String value, File file, String contentType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.contentType = contentType;
        }
    }
}
