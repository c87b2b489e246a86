/*
 * Sets up a swipe menu on a SwipeMenuListView. The constructor installs a creator that gives each
 * row one red delete item 90 dp wide, plus a click handler. The handler passes clicks on that item
 * to the listener set through setlistener. The listener field is read at click time, so it can be
 * set any time after construction.
 */
package com.bradano.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 给 SwipeMenuListView 加上侧滑“删除”菜单，点击删除时回调 delete(position)
 */
public class SwipeMenuCreatorUtils_zhq {

    /**
     * May be null; clicks on the delete item before a listener is set are ignored.
     */
    private SwipeMenuCreatorListener listener;

    public interface SwipeMenuCreatorListener {
        void delete(int position);
    }

    public SwipeMenuCreatorUtils_zhq(final Context context, SwipeMenuListView listView) {
        // The library calls create for each menu it builds, so every row gets its own
        // SwipeMenuItem.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Width is given in pixels, so 90 dp is converted with the display density.
                deleteItem.setWidth(Dp2px2spUtils.dip2px(context, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item create adds, so it is always the delete button.
                if (index == 0 && listener != null) {
                    listener.delete(position);
                }
                return false;
            }
        });
    }

    public void setlistener(SwipeMenuCreatorListener listener) {
        this.listener = listener;
    }
}
