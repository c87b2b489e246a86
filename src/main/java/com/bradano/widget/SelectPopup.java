/*
 * A full-screen bottom popup that lets the user pick one string from a wheel, then confirm or
 * cancel. The constructor builds, animates and shows the popup at once, so creating it displays
 * it. The wheel's change listener keeps the current index in select_position. The right button
 * passes that index to the registered listener, the left button reports a cancel, and both then
 * dismiss.
 */
package com.bradano.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.lovesound.R;
import com.bradano.widget.wheel.OnWheelChangedListener;
import com.bradano.widget.wheel.WheelView;
import com.bradano.widget.wheel.adapters.ArrayWheelAdapter;

public class SelectPopup extends PopupWindow {

	private onPopupSelectClickListener onSelectClickListener;
	/**
	 * Starts at 0, so confirming without scrolling reports the first item.
	 */
	private int select_position=0;
	private ArrayWheelAdapter adapter;

	public SelectPopup(Context mContext, View parent, String popup_title,
					   final String[] list) {
		super(parent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		View view = View.inflate(mContext, R.layout.popup_select, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins));
		LinearLayout ll_popup = view.findViewById(R.id.main);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in_2));

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background is what lets PopupWindow close on outside touches and on the back
		// key.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();


		TextView left=view.findViewById(R.id.left);
		TextView title=view.findViewById(R.id.title);
		TextView right=view.findViewById(R.id.right);

		WheelView wheel=view.findViewById(R.id.wheel);
		adapter=new ArrayWheelAdapter<String>(mContext,list);
		adapter.setTextSize(26);
		adapter.setTextColor(Color.parseColor("#000000"));
		// An empty list leaves the wheel without an adapter, yet confirming still reports index 0.
		if(list.length>0){
			wheel.setViewAdapter(adapter);
		}
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				select_position=newValue;
			}
		});

		// Calls isEmpty() directly, so a null title throws; an empty title keeps the layout's own
		// text.
		if(!popup_title.isEmpty()){
			title.setText(popup_title);
		}
		


		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one registered after construction, while
				// the popup is already showing, still gets the callback.
				if(onSelectClickListener!=null){
					onSelectClickListener.onCancelClick();
				}
				dismiss();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onSelectClickListener!=null){
					onSelectClickListener.onSelectClick(select_position);
				}
				dismiss();
			}
		});



	}

	public void setOnPopupSelectClickListener(
			onPopupSelectClickListener onPopupSelectClickListener) {
		this.onSelectClickListener = onPopupSelectClickListener;
	}

	public interface onPopupSelectClickListener {
		public void onSelectClick(int position);
		public void onCancelClick();
	}
}
