/*
 * Runs the search screen, which has three parts: a type label that picks one of two result
 * screens, a row of past-search tags, and a row of hot-word tags fetched from the server. The past
 * searches are kept through ShareUtil under the key "SearchWord" as one string joined by ",,,".
 * loadData must run before any search, since GetSearchWord reads historySearched, which
 * iniTabFlowLayout sets from storage. The keyboard's done action saves the trimmed word, refreshes
 * the history tags and clear button, then opens the result screen matching the label. Tapping any
 * tag only copies its word into the box.
 */
package com.bradano.lovesound;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.adapter.SearchHotListAdapter;
import com.bradano.base.BaseActivity;
import com.bradano.base.BaseApplication;
import com.bradano.base.Contact;
import com.bradano.bean.SearchHotBean;
import com.bradano.utils.Dp2px2spUtils;
import com.bradano.utils.GsonUtil;
import com.bradano.utils.MD5HttpUtil;
import com.bradano.utils.ShareUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends BaseActivity{
	@ViewInject(id=R.id.tf_historySearched)TagFlowLayout tf_historySearched;
	@ViewInject(id=R.id.tf_otherSearched)TagFlowLayout tf_otherSearched;
	@ViewInject(click="onClick",id=R.id.tv_searchType)TextView tv_searchType;
	@ViewInject(id=R.id.et_search)EditText et_search;
	@ViewInject(click="onClick",id=R.id.tv_cancel)TextView tv_cancel;
	@ViewInject(click="onClick",id=R.id.search_clear)ImageView search_clear;
	@ViewInject(click="onClick",id=R.id.clear)TextView clear;
	/**
	 * historySearched mirrors the stored history split on ",,,"; it stays null until
	 * iniTabFlowLayout first runs. otherSeatched holds the hot words.
	 */
	private String[] historySearched,otherSeatched;
	private LayoutInflater layoutInflater;
	/**
	 * The raw stored history string; GetSearchWord appends to it, and initClear and the clear
	 * button test its length.
	 */
	private String old_search_word = "";
	private String search_word = "";
	private PopupWindow popupWindow;
	private List<String> select_type = new ArrayList<String>();
	private SearchHotBean hot_bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			// An extra "type" of 0 or 1 picks the first or second label; any other value, or no
			// extras at all, leaves the layout's text.
			switch (bundle.getInt("type")) {
			case 0:
				tv_searchType.setText("活动");
				break;
			case 1:
				tv_searchType.setText("公益团体");
				break;	
			default:
				break;
			}
		}
		layoutInflater = LayoutInflater.from(this);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the done action is consumed; other actions return false and get the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					GetSearchWord();
					InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);
					// The label text is matched against the same two strings held in select_type,
					// and a label matching neither opens nothing. The keyword is passed untrimmed,
					// while the saved history word is trimmed.
					String searchType = tv_searchType.getText().toString();
					String keyword = et_search.getText().toString();
					if (!TextUtils.isEmpty(searchType)) {
						Bundle bundle = new Bundle();
						bundle.putString("keyword", keyword);
						switch (searchType) {
						case "活动":
							openActivity(SearchActivityActivity.class, bundle);
							break;
						case "公益团体":
							openActivity(SearchGroupActivity.class, bundle);
							break;
						default:
							break;
						}
					}					
					handled = true;
				}
				return handled;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}				
				@Override
				public void afterTextChanged(Editable s) {
					if (s!=null) {
						if (s.toString().length()>0) {
							search_clear.setVisibility(View.VISIBLE);
						}else {
							search_clear.setVisibility(View.GONE);
						}
					}					
				}
			});
	}
	
	/**
	 * Uses historySearched as set by iniTabFlowLayout, so loadData must have run first. A word
	 * already in the history is not stored again. Example: a stored "a,,,b" plus a new "c" is
	 * saved as "a,,,b,,,c". With an empty history the word is stored alone. A saved word is read
	 * back into the history at once, so the words of one visit accumulate.
	 */
	private void GetSearchWord(){
		// Trimming makes " a " match a stored "a". An empty word is still saved: with history "a"
		// the stored string becomes "a,,,", and split drops the trailing empty piece, so the tags
		// still show only "a".
		search_word = et_search.getText().toString().trim();	
		boolean Notset = false;
		if (historySearched.length>0) {
			for (int i = 0; i < historySearched.length; i++) {
				if (historySearched[i].equals(search_word)) {
					Notset = true;
					break;
				}
			}
		}
		if (!Notset)	{
			if (historySearched != null) {
				if (historySearched.length < 1) {
					ShareUtil.setString(this, "SearchWord", search_word);
				} else {
					ShareUtil.setString(this, "SearchWord", old_search_word + ",,," + search_word);
				}
			} else {
				ShareUtil.setString(this, "SearchWord", search_word);
			}
			iniTabFlowLayout();
			initClear();
		}		
	}
	
	@Override
	public void loadData() {		
		// The hot words are requested asynchronously, so the history tags and clear button are set
		// up before that reply arrives.
		load_type_select();
		load_select_word();
		iniTabFlowLayout();
		initClear();		
	}
	
	private void load_type_select(){
		select_type.add("活动");
		select_type.add("公益团体");
	}
	
	private void load_select_word(){
		TreeMap<String, String> map = new TreeMap<String,String>();
		map.put(Contact.Api_key, Contact.Api_key_Value);
		map.put(Contact.Session_Id,BaseApplication.getInstance().session_id);
		MD5HttpUtil.RequestPost(Contact.HOT_SEARCH_WORD_URL, map, this, TAG, new MD5HttpUtil.GetResultListner() {			
			@Override
			public void Result(String result) {
				if (result!=null) {
					hot_bean = GsonUtil.getBean(result, SearchHotBean.class);
					// An empty list leaves the hot-word tags untouched, but hot_bean is already
					// set, which enables the type popup.
					if (hot_bean.getData().size()>0) {
						otherSeatched = new String[hot_bean.getData().size()];
						for (int i = 0; i < hot_bean.getData().size(); i++) {
							otherSeatched[i] = hot_bean.getData().get(i);
						}
						tf_otherSearched.setAdapter(new TagAdapter<String>(otherSeatched) {
							@Override
							public View getView(FlowLayout parent, int position, final String s) {
								TextView  tv_tabflowlayout = (TextView) layoutInflater.inflate(R.layout.item_tabflowlayout, tf_otherSearched, false);
								tv_tabflowlayout.setText(s);
		       					tv_tabflowlayout.setOnClickListener(new View.OnClickListener() {
		       						@Override
		       						public void onClick(View v) {
		       							// Tapping a hot word only fills the box and puts the
		       							// cursor at its end; searching still needs the done
		       							// action.
		       							et_search.setText(s);
		       							et_search.setSelection(s.length());
		       							
		       						}
		       					});
								return tv_tabflowlayout;
							}
						});
					}
				}
			}
		},true);
	}
	/**
	 * Example: a stored "a,,,b" gives tags a and b, and "a" with no separator gives one tag. An
	 * empty stored string only sets a zero-length array and keeps the current tag adapter, which
	 * is why the clear button resets the adapter itself.
	 */
	private void iniTabFlowLayout(){
		old_search_word = ShareUtil.getString(this, "SearchWord","");
		if (old_search_word.length() > 0) {
			if (old_search_word.contains(",,,")) {
				historySearched = old_search_word.split(",,,");
			}else {
				historySearched = new String[1];
				historySearched[0] = old_search_word;
			}
			tf_historySearched.setAdapter(new TagAdapter<String>(historySearched) {
				@Override
				public View getView(FlowLayout parent, int position, final String s) {
					TextView  tv_tabflowlayout = (TextView) layoutInflater.inflate(R.layout.item_tabflowlayout, tf_otherSearched, false);
					tv_tabflowlayout.setText(s);
	       					tv_tabflowlayout.setOnClickListener(new View.OnClickListener() {
	       						@Override
	       						public void onClick(View v) {
	       							et_search.setText(s);
	       							et_search.setSelection(s.length());
	       							
	       						}
	       					});
					return tv_tabflowlayout;
				}
			});
		}else {
			historySearched = new String[0];
		}
	}
	private  void showChooseTypePopupWindow(){
		View Popupview = layoutInflater.inflate(R.layout.popupwindow_search_list,null);
		ListView list = Popupview.findViewById(R.id.listview);
		list.setAdapter(new SearchHotListAdapter(select_type, this, R.layout.popupwindow_search_type));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The chosen text becomes the label, which the done action later matches to pick
				// the result screen.
				tv_searchType.setText(select_type.get(position));
				popupWindow.dismiss();
			}
		});
		// Width is 100 dp converted to pixels and height wraps the list; the final true makes the
		// popup focusable.
		popupWindow = new PopupWindow(Popupview, Dp2px2spUtils.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
       	// On older Android versions a PopupWindow closes on outside touches only when it has a
       	// background, hence the empty BitmapDrawable.
       	popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.showAsDropDown(tv_searchType);
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_searchType:
			// The type popup opens only once the hot-word reply has been parsed; until then a tap
			// resends that request instead.
			if (hot_bean!=null) {
				showChooseTypePopupWindow();
			}else {
				load_select_word();
			}
			
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.search_clear:
			searchClear();
			break;
		case R.id.clear:
			// Clearing wipes the stored string and both in-memory copies, then sets an empty
			// adapter, because iniTabFlowLayout would not replace the old tags for an empty
			// history.
			if (old_search_word.length()>0) {
				ShareUtil.setString(SearchActivity.this, "SearchWord","");
				old_search_word = "";
				historySearched = new String[0];
				tf_historySearched.setAdapter(new TagAdapter<String>(historySearched) {
					@Override
					public View getView(FlowLayout parent, int position, final String s) {
						TextView  tv_tabflowlayout = (TextView) layoutInflater.inflate(R.layout.item_tabflowlayout, tf_otherSearched, false);
						tv_tabflowlayout.setText(s);
		       					tv_tabflowlayout.setOnClickListener(new View.OnClickListener() {
		       						@Override
		       						public void onClick(View v) {
		       							et_search.setText(s);
		       							et_search.setSelection(s.length());
		       							
		       						}
		       					});
						return tv_tabflowlayout;
					}
				});
				initClear();
			}
			break;
		default:
			break;
		}
		
	}
	private void initClear(){
		// The history clear button shows only while the stored history string is non-empty.
		if (old_search_word.length()>0) {
			clear.setVisibility(View.VISIBLE);
		}else {
			clear.setVisibility(View.GONE);
		}
	}
	private void searchClear(){
		// Whitespace-only text counts as empty here, so it is left in place and the icon keeps its
		// state.
		if (et_search.getText().toString().trim().length()>0) {
			et_search.setText("");
			search_clear.setVisibility(View.GONE);
		}
	}
	
}
