/*
 * Stand-in for the afinal library (net.tsz.afinal): only the members this app calls.
 * Marks a field that FinalActivity.initInjectedView fills with the view of the given id.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /** 要绑定的 View 的 id */
    int id();

    /** 点击时调用的方法名，方法签名为 m(View)；空串表示不绑定点击 */
    String click() default "";

    /** 列表项点击时调用的方法名，方法签名为 m(AdapterView, View, int, long)；空串表示不绑定 */
    String itemClick() default "";
}
