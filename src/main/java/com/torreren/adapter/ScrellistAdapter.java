/*
 * Feeds a list with the texts of a list of CustomerSearch records, followed by one extra row
 * carrying the sentinel "CLEAN_DATA". Clicking that last row asks the SearchFragment to delete its
 * entries. Clicking any other row asks the fragment to search that row's text. The constructor and
 * setHistoryArr build the array the same way, so the row count is always the record count plus
 * one. Both click handlers end with fragment.showCustomerSearch().
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreren.fragment.SearchFragment;
import com.torreren.pojos.CustomerSearch;
import com.pelredex.dyst.R;

import java.util.List;

/**
 * 搜索列表Adapter
 */
public class ScrellistAdapter extends BaseAdapter{
	private String[] historyArr;
	private LayoutInflater mInflater;
	private SearchFragment fragment;
	public ScrellistAdapter(Context context,List<CustomerSearch> temp,SearchFragment frag){
		this.mInflater = LayoutInflater.from(context);
		this.fragment = frag;
		// One slot more than the list size is reserved for the sentinel, so an empty list gives a
		// one-element array that holds only the clear row.
		historyArr = new String[temp.size()+1];
		int i = 0;
		for(CustomerSearch tempCus:temp){
			historyArr[i] = tempCus.getContent();
			i++;
		}
		// After the loop i equals temp.size(), so the sentinel lands in the last slot; with 3
		// records, indices 0 to 2 hold texts and index 3 holds "CLEAN_DATA".
		historyArr[i] = "CLEAN_DATA";
	}
	
	@Override
	public int getCount() {
		return historyArr.length;
	}

	@Override
	public Object getItem(int i) {
		return historyArr[i];
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		// The row type is chosen by comparing the text with the sentinel. A fresh layout is
		// inflated on each call instead of reusing the passed-in view.
		if(historyArr[i].equals("CLEAN_DATA")){
			view = mInflater.inflate(R.layout.customer_search_delhis, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					/********* 清空数据 ************/
					fragment.delRenameArray();//清空数据操作
					fragment.showCustomerSearch();
				}
			});
		}else{
			view = mInflater.inflate(R.layout.customer_search_norhis, null);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(historyArr[i]);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					/********* 历史点击 ************/
					fragment.searchRenameArray(historyArr[i]);
					fragment.showCustomerSearch();
				}
			});
		}
		return view;
	}
	public void setHistoryArr(List<CustomerSearch> temp){
		// Replaces the array with the same layout as the constructor builds: the texts in list
		// order, then the sentinel.
		historyArr = new String[temp.size()+1];
		int i = 0;
		for(CustomerSearch tempCus:temp){
			historyArr[i] = tempCus.getContent();
			i++;
		}
		historyArr[i] = "CLEAN_DATA";
	}
}
