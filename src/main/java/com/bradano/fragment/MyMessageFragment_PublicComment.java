/*
 * Shows a paged list of the user's messages of one kind, fetched with MD5HttpUtil.RequestPost, and
 * lets the user refresh it, page through it, delete rows by swiping and open a row's detail
 * screen. The kind comes from the "type" argument, and paging is driven by currentPage and
 * totalPage through the pull-to-refresh header and footer listeners. Each response either replaces
 * msgListBeanList with a new adapter (page 1) or appends to it (later pages). That one list is
 * shared by the adapter, the swipe-delete handler and the click handler, so all of them address
 * rows by the same position.
 */
package com.bradano.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bradano.adapter.MyMessageLVAdapter_PublicComment;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.BaseBean;
import com.bradano.bean.MyMessageLVBean_PublicComment;
import com.bradano.lovesound.MessageDetailActivity;
import com.bradano.lovesound.R;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.SwipeMenuCreatorUtils_zhq;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 我的消息里面的应用和评论消息
 */
public class MyMessageFragment_PublicComment extends BaseFragment {
	/**
	 * The first start after init does not load here; every later start resets to page 1, so the
	 * response builds a new adapter instead of appending to old rows. The rows shown until then
	 * stay backed by the old list.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (isFirst) {
			isFirst = false;
		} else {
			currentPage = 1;
			loadData();
		}
	}

	@ViewInject(id = R.id.ptrv)
	PullToRefreshView ptrv;
	@ViewInject(id = R.id.swlv)
	SwipeMenuListView swlv;
	/**
	 * Zero-based message kind; it is read again from the arguments on every loadData call.
	 */
	private Integer type;

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_my_message;
	}

	/**
	 * Set from the most recent successful response; the footer handler compares it with
	 * currentPage to decide whether another page exists.
	 */
	private Integer totalPage;
	/**
	 * Null until the first loadData call, which sets it to 1.
	 */
	private Integer currentPage;
	/**
	 * Set in init so that the first onStart skips the reload.
	 */
	private boolean isFirst;
	private MyMessageLVBean_PublicComment bean;
	private MyMessageLVAdapter_PublicComment adapter;
	/**
	 * The same list object is handed to the adapter, so appending to it or removing from it only
	 * needs notifyDataSetChanged.
	 */
	private List<MyMessageLVBean_PublicComment.DataBean.MsgListBean> msgListBeanList;

	@Override
	public void init() {
		isFirst = true;
		initPtrv();
		initSwlv();
	}

	@Override
	public void loadData() {
		if (currentPage == null) {
			currentPage = 1;
		}

		// 页面里的类型从0开始，接口参数从1开始，所以请求时加一

		Bundle bundle = getArguments();

		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so a bundle without "type" asks for
			// kind 1.
			type = bundle.getInt("type");
		}

		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(Contact.Api_key, Contact.Api_key_Value);

		map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
		map.put("p", "" + currentPage);
		map.put("msg_type", "" + (type + 1));// 加一操作

		MD5HttpUtil.RequestPost(Contact.MYMSG_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {

			@Override
			public void Result(String result) {
				// Both indicators are closed before parsing, so they stop spinning even when the
				// result is null or the status fails.
				onRefreshEnd();
				if (result != null) {
					bean = GsonUtil.getBean(result, MyMessageLVBean_PublicComment.class);

					if (MD5HttpUtil.Check_Status(bean.getStatus())) {
						// 获取总页数
						totalPage = bean.getData().getPage().getTotalPage();

						// 当页数大于1并且列表数据不为空的情况下，执行数据更新操作
						if (currentPage > 1 && msgListBeanList != null && adapter != null) {
							// For example, 10 rows from page 1 plus 10 rows from page 2 leaves 20
							// rows in the same list.
							msgListBeanList.addAll(bean.getData().getMsg_list());

							adapter.notifyDataSetChanged();
						} else {
							// Page 1, or the case where no adapter exists yet, replaces the list
							// and builds a new adapter, which drops every earlier row.
							msgListBeanList = bean.getData().getMsg_list();

							adapter = new MyMessageLVAdapter_PublicComment(msgListBeanList, swlv.getContext(), R.layout.item_private_message);
							swlv.setAdapter(adapter);
						}
					}
				} else if (currentPage > 1) {
					// The next page did not arrive, so the next pull asks for it again.
					currentPage--;
				}
			}
		}, true);
	}

	private void initPtrv() {
		ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				currentPage = 1;
				loadData();
			}
		});
		ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// At the last page no request is sent, so the indicator has to be closed here
				// because no response will arrive to close it.
				if (currentPage.equals(totalPage)) {
					showToast(getActivity(), "没有更多内容啦!");
					onRefreshEnd();
				} else {
					// The page number moves forward before the request, and Result moves it back
					// if no result arrives.
					currentPage++;
					loadData();
				}
			}
		});
	}

	private void initSwlv() {
		// 创建菜单工具
		SwipeMenuCreatorUtils_zhq swipeMenuCreatorUtils = new SwipeMenuCreatorUtils_zhq(getActivity(), swlv);
		// 设置菜单监听
		swipeMenuCreatorUtils.setlistener(new SwipeMenuCreatorUtils_zhq.SwipeMenuCreatorListener() {

			@Override
			public void delete(final int position) {
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put(Contact.Api_key, Contact.Api_key_Value);

				map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
				// The swiped position indexes msgListBeanList directly, and the server receives
				// that row's id.
				map.put("id", msgListBeanList.get(position).getId());
				// The detail screen receives the same "2" as its "type" below.
				map.put("type", "2");

				MD5HttpUtil.RequestPost(Contact.DELETEMESSAGE_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {

					@Override
					public void Result(String result) {
						if (result != null) {
							BaseBean bean = GsonUtil.getBean(result, BaseBean.class);

							showToast(getActivity(), bean.getMessage());

							if (MD5HttpUtil.Check_Status(bean.getStatus())) {
								// The row is removed only after the status check passes, using the
								// position that was captured when the swipe happened.
								msgListBeanList.remove(position);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, true);
			}
		});

		swlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view's position maps one-to-one onto msgListBeanList because the
				// adapter is built on that list.
				MyMessageLVBean_PublicComment.DataBean.MsgListBean bean = msgListBeanList.get(position);

				// 用于点击列表后，跳转到下个页面
				Bundle bundle = new Bundle();
				bundle.putString("title", bean.getTitle());
				bundle.putString("content", bean.getContent());
				bundle.putString("time", bean.getAdd_time());
				bundle.putString("id", msgListBeanList.get(position).getId());
				bundle.putString("type", "2");

				bundle.putBoolean("delete", true);
				openActivity(MessageDetailActivity.class, bundle);
			}
		});
	}

	/**
	 * Both indicators are closed because either a header pull or a footer pull may have started
	 * the request.
	 */
	private void onRefreshEnd() {
		ptrv.onFooterRefreshComplete();
		ptrv.onHeaderRefreshComplete();
	}
}
