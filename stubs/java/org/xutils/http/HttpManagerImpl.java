/*
 * Stand-in for the xUtils3 library (org.xutils): only the members this app calls.
 * post() sends the fields of a RequestParams over HttpURLConnection on a background thread:
 * multipart/form-data (text fields and file parts) when multipart is set or a file is present,
 * otherwise a url-encoded form. The response body, as a String, goes to the callback on the
 * main thread.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.HttpManager;
import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HttpManagerImpl implements HttpManager {
    private static final int TIMEOUT = 15000;
    private static final String CRLF = "\r\n";

    @Override
    public <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback) {
        PostTask<T> task = new PostTask<T>(entity, callback, new Handler(Looper.getMainLooper()));
        // Each request gets a new thread of its own here, whereas xUtils3 runs requests on its own
        // thread pool.
        new Thread(task, "xutils-post").start();
        return task;
    }

    private static class PostTask<T> implements Runnable, Callback.Cancelable {
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        private final Handler handler;
        private volatile boolean cancelled;
        private volatile HttpURLConnection conn;

        PostTask(RequestParams params, Callback.CommonCallback<T> callback, Handler handler) {
            this.params = params;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void cancel() {
            cancelled = true;
            HttpURLConnection c = conn;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            String body = null;
            Throwable error = null;
            try {
                body = send();
            } catch (Throwable t) {
                error = t;
            }
            final String result = body;
            final Throwable ex = error;
            handler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    if (cancelled) {
                        callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    } else if (ex != null) {
                        callback.onError(ex, false);
                    } else {
                        try {
                            // The response body is always handed over as a String, whatever T is.
                            // xUtils3 converts the body to the callback's declared result type
                            // instead. A callback that expects another type gets a
                            // ClassCastException here, and it is reported through onError with
                            // isOnCallback true.
                            callback.onSuccess((T) result);
                        } catch (Throwable t) {
                            callback.onError(t, true);
                        }
                    }
                    callback.onFinished();
                }
            });
        }

        private String send() throws IOException {
            boolean multipart = params.isMultipart();
            for (RequestParams.BodyParam p : params.bodyParams) {
                if (p.file != null) {
                    multipart = true;
                }
            }
            List<Object> parts = new ArrayList<Object>();
            String contentType;
            if (multipart) {
                String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
                contentType = "multipart/form-data; boundary=" + boundary;
                for (RequestParams.BodyParam p : params.bodyParams) {
                    if (p.file == null && p.value == null) {
                        continue;
                    }
                    StringBuilder head = new StringBuilder();
                    head.append("--").append(boundary).append(CRLF);
                    head.append("Content-Disposition: form-data; name=\"").append(p.name).append('"');
                    if (p.file != null) {
                        head.append("; filename=\"").append(p.file.getName()).append('"').append(CRLF);
                        head.append("Content-Type: ").append(p.contentType == null
                                ? "application/octet-stream" : p.contentType).append(CRLF);
                        head.append(CRLF);
                        parts.add(utf8(head.toString()));
                        parts.add(p.file);
                        parts.add(utf8(CRLF));
                    } else {
                        head.append(CRLF).append(CRLF).append(p.value).append(CRLF);
                        parts.add(utf8(head.toString()));
                    }
                }
                parts.add(utf8("--" + boundary + "--" + CRLF));
            } else {
                contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                StringBuilder form = new StringBuilder();
                for (RequestParams.BodyParam p : params.bodyParams) {
                    if (p.value == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.value, "UTF-8"));
                }
                parts.add(utf8(form.toString()));
            }
            long length = 0;
            for (Object part : parts) {
                length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
            }

            HttpURLConnection c = (HttpURLConnection) new URL(params.getUri()).openConnection();
            conn = c;
            try {
                c.setConnectTimeout(TIMEOUT);
                c.setReadTimeout(TIMEOUT);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                c.setFixedLengthStreamingMode(length);
                OutputStream out = c.getOutputStream();
                try {
                    for (Object part : parts) {
                        if (part instanceof File) {
                            copy(new FileInputStream((File) part), out);
                        } else {
                            out.write((byte[]) part);
                        }
                    }
                } finally {
                    out.close();
                }
                int code = c.getResponseCode();
                if (code < 200 || code >= 300) {
                    // A status outside 200–299 reaches onError as a plain IOException that holds
                    // only the code and reason in its message. xUtils3 passes an HttpException
                    // instead, which carries the code as a field.
                    throw new IOException("HTTP " + code + " " + c.getResponseMessage());
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(c.getInputStream(), bytes);
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                c.disconnect();
            }
        }
    }

    private static byte[] utf8(String s) throws UnsupportedEncodingException {
        return s.getBytes("UTF-8");
    }

    /** Copies in to out and closes in. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
