/*
 * Backs the team tab: it loads a paged list of users from USERGROUPS_URL, with pull-down refresh
 * and pull-up paging. Tapping a row opens that user's homepage, and the title-bar icon opens the
 * search screen. A response whose status check fails marks the user as logged out, both in
 * ShareUtil and in BaseApplication. The paging fields are plain ints that start at 1, so no null
 * check is needed before the first request.
 */
package com.bradano.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.OrganizationListviewAdapter;
import com.bradano.base.BaseApplication;
import com.bradano.base.BaseFragment;
import com.bradano.base.Contact;
import com.bradano.bean.OrganizationBean;
import com.bradano.lovesound.PersonalHomepageActivity;
import com.bradano.lovesound.R;
import com.bradano.lovesound.SearchActivity;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;
import com.bradano.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrganizationFragment extends BaseFragment {
	@ViewInject(id = R.id.title)
	TextView title;
	/**
	 * The click and itemClick attributes name the public methods onclick and listItemClick below
	 * by name, so renaming those methods breaks the wiring.
	 */
	@ViewInject(click = "onclick", id = R.id.right)
	ImageView right;
	@ViewInject(id = R.id.refresh)
	PullToRefreshView refresh;
	@ViewInject(id = R.id.listview, itemClick = "listItemClick")
	ListView listview;
	OrganizationListviewAdapter adapter;

	OrganizationBean bean;
	/**
	 * Starts as an empty list and is replaced by page 1's list, which the adapter then shares.
	 */
	List<OrganizationBean.Data.User_list> user_list = new ArrayList<OrganizationBean.Data.User_list>();

	int currentPage = 1;
	/**
	 * Stays 1 until a response arrives, so a footer pull before that only shows the "no more"
	 * toast.
	 */
	int totalPage = 1;

	@Override
	public int getFragmentLayout() {
		return R.layout.organization;
	}

	@Override
	public void init() {
		title.setText(getString(R.string.tabhost_team));

		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				currentPage = 1;
				loadData();
			}
		});
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The >= comparison also stops paging if currentPage is somehow past the last
				// page.
				if (currentPage >= totalPage) {
					showToast(getActivity(), "没有更多内容啦!");
					onRefreshEnd();
				} else {
					currentPage++;
					loadData();
				}
			}
		});

	}

	@Override
	public void loadData() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put(Contact.Api_key, Contact.Api_key_Value);

		map.put(Contact.Session_Id, BaseApplication.getInstance().session_id);
		map.put(Contact.PAGE, "" + currentPage);

		MD5HttpUtil.RequestPost(Contact.USERGROUPS_URL, map, getActivity(), TAG, new MD5HttpUtil.GetResultListner() {

			@Override
			public void Result(String result) {
				onRefreshEnd();

				if (result != null) {
					bean = GsonUtil.getBean(result, OrganizationBean.class);
					if (MD5HttpUtil.Check_Status(bean.getStatus())) {
						// An empty first page clears the list view; an empty later page keeps the
						// rows already shown.
						if (bean.getData().getUser_list().size() > 0) {
							if (currentPage > 1 && user_list != null && adapter != null) {
								user_list.addAll(bean.getData().getUser_list());

								adapter.notifyDataSetChanged();
							} else {
								user_list = bean.getData().getUser_list();

								adapter = new OrganizationListviewAdapter(user_list, listview.getContext(), R.layout.adapter_organization_list_item);

								listview.setAdapter(adapter);
							}
						} else if (currentPage == 1) {
							listview.setAdapter(null);
						}
						// The total arrives as a string and is parsed on every passing response,
						// including one with an empty page.
						totalPage = Integer.parseInt(bean.getData().getPage().getTotalPage());
					} else {
						// Any status that fails the check is treated as a lost login.
						ShareUtil.SetLogin(getActivity(), false);
						BaseApplication.getInstance().setIsLogin(false);
					}
				} else if (currentPage > 1) {
					// The next page did not arrive, so the next pull asks for it again.
					currentPage--;
				}
			}
		}, true);
	}

	private void onRefreshEnd() {
		refresh.onFooterRefreshComplete();
		refresh.onHeaderRefreshComplete();
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position, long arg3) {
		// Rows whose user_id is empty do not respond to a tap.
		if (!user_list.get(position).getUser_id().equals("")) {
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user_list.get(position).getUser_id());
			openActivity(PersonalHomepageActivity.class, bundle);
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.right:
			Bundle bundle = new Bundle();
			// The search screen is opened with type 1.
			bundle.putInt("type", 1);
			openActivity(SearchActivity.class, bundle);
			break;
		}
	}
}
