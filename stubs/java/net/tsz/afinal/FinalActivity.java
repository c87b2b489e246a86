/*
 * Stand-in for the afinal library (net.tsz.afinal): only the members this app calls.
 * initInjectedView fills the @ViewInject fields of an object from a view tree and binds the
 * click and item-click handlers they name.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class FinalActivity extends Activity {
    private static final String TAG = "FinalActivity";

    /**
     * Same as initInjectedView(activity, the activity's window decor view).
     */
    public static void initInjectedView(Activity activity) {
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    /**
     * For each @ViewInject field declared by the object's own class: a field that already holds a
     * value is left alone (a header layout is injected into the same object after its main
     * layout); otherwise it gets root.findViewById(id), and the handlers named by click and
     * itemClick are bound to that view. A field that cannot be set is logged and skipped.
     */
    public static void initInjectedView(Object injectedSource, View sourceView) {
        for (Field field : injectedSource.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (field.get(injectedSource) != null) {
                    continue;
                }
                View view = sourceView.findViewById(viewInject.id());
                field.set(injectedSource, view);
                if (view == null) {
                    continue;
                }
                String click = viewInject.click();
                if (click.length() > 0) {
                    view.setOnClickListener(new ClickHandler(injectedSource, click));
                }
                String itemClick = viewInject.itemClick();
                if (itemClick.length() > 0 && view instanceof AdapterView) {
                    ((AdapterView<?>) view).setOnItemClickListener(new ClickHandler(injectedSource, itemClick));
                }
            } catch (Exception e) {
                Log.e(TAG, "绑定 " + field.getName() + " 失败", e);
            }
        }
    }

    /**
     * Calls the named method of the handler object by reflection. The method is looked up on the
     * object's own class when the event comes; a missing method or a failing call is logged.
     */
    private static class ClickHandler implements View.OnClickListener, AdapterView.OnItemClickListener {
        private final Object handler;
        private final String methodName;

        ClickHandler(Object handler, String methodName) {
            this.handler = handler;
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            try {
                Method method = handler.getClass().getDeclaredMethod(methodName, View.class);
                method.setAccessible(true);
                method.invoke(handler, v);
            } catch (Exception e) {
                Log.e(TAG, "调用 " + methodName + "(View) 失败", e);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Method method = handler.getClass().getDeclaredMethod(methodName,
                        AdapterView.class, View.class, int.class, long.class);
                method.setAccessible(true);
                method.invoke(handler, parent, view, position, id);
            } catch (Exception e) {
                Log.e(TAG, "调用 " + methodName + "(AdapterView, View, int, long) 失败", e);
            }
        }
    }
}
