/*
 * Stand-in for the xUtils3 library (org.xutils): only the members this app calls.
 */
package org.xutils.common;

public interface Callback {

    /**
     * Result of a request, on the main thread: onSuccess, onError or onCancelled, then always
     * onFinished.
     */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /**
         * @param isOnCallback true when the error was thrown by onSuccess itself
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** Handle of a running request. */
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
