/*
 * Stand-in for the xUtils3 library (org.xutils): only the members this app calls.
 */
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public interface HttpManager {

    /**
     * Sends params as a POST on a background thread; the callback runs on the main thread.
     */
    <T> Callback.Cancelable post(RequestParams entity, Callback.CommonCallback<T> callback);
}
