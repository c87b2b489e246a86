/*
 * Shows a paged list of the activities the user started, for one of three kinds chosen by the
 * "type" argument, with pull-down refresh and pull-up paging. The kind is read once in init and is
 * sent to the server plus one. It also selects the adapter mode in chooseAdapter. Every adapter
 * receives the onCancel callback; when the adapter reports that a cancel succeeded at a position,
 * the fragment removes that row from the shared beanList and redraws. Every start after the first
 * clears the list and reloads page 1.
 */
package com.bradano.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.bradano.adapter.MyPublicInterestActivityLVAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.MyPublicInterestActivityLVBean;
import com.bradano.lovesound.R;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 我发起的兴趣活动页面
 */
public class MyPublicInterestActivityFragment extends BaseFragment {
	@Override
	public void onStart() {
		super.onStart();

		if (isFirst) {
			isFirst = false;
		} else {
			currentPage = 1;
			// Clearing the list forces the response into the replace branch, which builds a new
			// adapter.
			beanList = null;
			loadData();
		}
	}

	@ViewInject(id = R.id.ptrv)
	PullToRefreshView ptrv;
	@ViewInject(id = R.id.lv)
	ListView lv;
	private Integer totalPage;
	private Integer currentPage;
	private boolean isFirst;
	/**
	 * Stays 0 when there are no arguments; it is read once in init.
	 */
	private int type;
	private MyPublicInterestActivityLVAdapter adapter;
	/**
	 * This must be assigned before chooseAdapter runs, because each adapter receives it when it is
	 * constructed.
	 */
	private MyPublicInterestActivityLVAdapter.OnCancel onCancel;
	private List<MyPublicInterestActivityLVBean.DataBean.MyActivityBean> beanList;

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_my_public_interest_activity;
	}

	@Override
	public void init() {
		isFirst = true;

		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
		
		initPtrv();
		initListener();

	}

	private void initListener() {
		onCancel = new MyPublicInterestActivityLVAdapter.OnCancel() {

			@Override
			public void cancelSuccess(int position) {
				// 从数据源里面移除该数据，然后更新到Adapter里面
				beanList.remove(position);
				// The position is the one reported by the adapter, and it indexes the same
				// beanList the adapter displays.
				adapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void loadData() {
		if (currentPage == null) {
			currentPage = 1;
		}

		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(Contact.Api_key, Contact.Api_key_Value);

		map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
		map.put("p", "" + currentPage);
		// For example, type 2 sends type_id "3".
		map.put("type_id", "" + (type + 1));
		MD5HttpUtil.RequestPost(Contact.MYPUBLICINTERESTACTIVITY_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {

			@Override
			public void Result(String result) {
				onRefreshEnd();

				if (result != null) {
					MyPublicInterestActivityLVBean bean = GsonUtil.getBean(result, MyPublicInterestActivityLVBean.class);

					// The total page count is taken from the response before the status is
					// checked.
					totalPage = bean.getData().getPage().getTotalPage();

					if (MD5HttpUtil.Check_Status(bean.getStatus())) {
						if (currentPage > 1 && beanList != null && adapter != null) {
							beanList.addAll(bean.getData().getMy_activity());

							adapter.notifyDataSetChanged();
						} else {
							beanList = bean.getData().getMy_activity();

							// Only types 0 to 2 build a new adapter; any other type leaves the
							// adapter field as it was before setAdapter.
							chooseAdapter(type);

							lv.setAdapter(adapter);
						}

					}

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
				if (currentPage == totalPage) {
					showToast(getActivity(), "没有更多内容啦!");
					onRefreshEnd();
				} else {
					// The page number moves forward before the request, and the response appends
					// that page to beanList.
					currentPage++;
					loadData();
				}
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

	/***
	 * 根据类型选择Adapter的显示
	 * 
	 * @param type
	 *            传递的参数类型 0、1、2
	 */
	private void chooseAdapter(int type) {
		// The three cases differ only in the mode argument, which equals type.
		switch (type) {
		case 0:
			adapter = new MyPublicInterestActivityLVAdapter(beanList, getActivity(), R.layout.item_my_public_interest_activity, 0, TAG, onCancel);
			break;
		case 1:
			adapter = new MyPublicInterestActivityLVAdapter(beanList, getActivity(), R.layout.item_my_public_interest_activity, 1, TAG, onCancel);
			break;
		case 2:
			adapter = new MyPublicInterestActivityLVAdapter(beanList, getActivity(), R.layout.item_my_public_interest_activity, 2, TAG, onCancel);
			break;
		default:
			break;
		}
	}
}
