/*
 * Feeds search history strings to a dropdown and appends one extra row that clears the history.
 * Clicking a normal row passes its text to SearchFragment.searchRenameArray, and clicking the
 * extra row calls delRenameArray. The filter returns the whole list whatever text is typed.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torreren.fragment.SearchFragment;
import com.pelredex.dyst.R;

public class RenameArrayAdapter extends BaseAdapter implements Filterable {
private LayoutInflater mInflater;
private String[] historyArr;
private SearchFragment fragment;

public RenameArrayAdapter(Context context, String[] objects,SearchFragment fragment) {
mInflater = LayoutInflater.from(context);
this.fragment=fragment;

// The array is one slot longer than the input so the marker fits last: three entries give an array
// of four, with the marker at index 3.
this.historyArr = new String[objects.length+1];

int index=0;
for(String temp:objects){
this.historyArr[index]=temp;
index++;
}

// Trailing marker entry renders the "clear history" row
this.historyArr[index]="CLEAN_DATA";

}

@Override
public int getCount() { // 获取数量
return historyArr.length;
}

@Override
public Object getItem(int position) { // 获取数据项
return historyArr[position];
}

@Override
public long getItemId(int position) { // 获取数据项id
return 0;
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {

View array_item;
// convertView is not reused; each call inflates a new row of the matching kind. Any history entry
// equal to the marker text is also drawn as a clear row.
if(historyArr[position].equals("CLEAN_DATA")){
array_item =
(View) mInflater.inflate(R.layout.customer_search_delhis,null);
array_item.setOnClickListener(new View.OnClickListener(){

@Override
public void onClick(View v) {
fragment.delRenameArray();
}

});
}else{
// The platform one-line dropdown layout has a TextView as its root, which the cast below relies
// on.
array_item =
(View) mInflater.inflate(android.R.layout.simple_dropdown_item_1line,null);

TextView tv=(TextView)array_item;
tv.setText(historyArr[position]);
array_item.setOnClickListener(new View.OnClickListener(){

@Override
public void onClick(View v) {
// position is final so the listener can capture it and read the matching entry at click time.
fragment.searchRenameArray(historyArr[position]);
}

});
}



return array_item;
}

@Override
public Filter getFilter() {
Filter filter = new ArrayFilter(this);
return filter;
}

private class ArrayFilter extends Filter {
BaseAdapter adapter;

public ArrayFilter(BaseAdapter adapter) {
this.adapter = adapter;
}

@Override
protected FilterResults performFiltering(CharSequence sequence) {
FilterResults results = new FilterResults();

results.values = historyArr;
results.count = historyArr.length;

return results;
}

@Override
protected void publishResults(CharSequence constraint, FilterResults filterResults) {
if (filterResults.count > 0) {
adapter.notifyDataSetChanged();
} else {
adapter.notifyDataSetInvalidated();
}
}
}

}
