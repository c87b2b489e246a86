/*
 * Stand-in for the afinal library (net.tsz.afinal): only the members this app calls.
 * Callback of FinalHttp.download; every method runs on the main thread. The methods do nothing
 * by default, so overrides may call super.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** 请求开始 */
    public void onStart() {
    }

    /** 请求成功，t 为结果（下载时为目标文件） */
    public void onSuccess(T t) {
    }

    /**
     * 请求失败
     *
     * @param t       失败原因
     * @param errorNo HTTP 状态码；连接或读写出错时为 0
     * @param strMsg  失败说明
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
