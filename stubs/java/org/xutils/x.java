/*
 * Stand-in for the xUtils3 library (org.xutils): only the members this app calls.
 * Entry point: the Application saved by Ext.init and the HTTP manager.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManagerImpl;

public final class x {

    private x() {
    }

    /** The Application given to Ext.init. */
    public static Application app() {
        return Ext.app;
    }

    public static HttpManager http() {
        return Ext.httpManager;
    }

    public static class Ext {
        private static Application app;
        private static final HttpManager httpManager = new HttpManagerImpl();

        private Ext() {
        }

        /** Called once from Application.onCreate. */
        public static void init(Application app) {
            Ext.app = app;
        }
    }
}
