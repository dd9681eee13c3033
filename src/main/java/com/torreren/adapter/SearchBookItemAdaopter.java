/*
 * Renders Book search results as rows showing a cover image, title and author, using the viewList
 * and inflater inherited from IPullToRefreshListAdapter. Recycled rows carry a ViewHolder in their
 * tag, so findViewById runs only when a row is first inflated. Row ids are the books' ids.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Book;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

public class SearchBookItemAdaopter extends IPullToRefreshListAdapter<Book>{
	public SearchBookItemAdaopter(Context context) {
		super(context);
	}
	
	/**
	 * Caches a row's child views; it is attached with setTag on inflation and read back with
	 * getTag when the row is recycled.
	 */
	static class ViewHolder{
		ImageView imgView;
		TextView topTextView, midTextView;
	}
	@Override
	public long getItemId(int position) {
		// The book id's intValue() result is widened to long to serve as the row id.
		return viewList.get(position).getBookId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_book_items, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.search_bookImg);
			viewHolder.topTextView = (TextView) convertView.findViewById(R.id.search_bookTitle);
			viewHolder.midTextView = (TextView) convertView.findViewById(R.id.search_author);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Book item = (Book) viewList.get(position);
		viewHolder.topTextView.setText(item.getBookName());
		viewHolder.midTextView.setText(item.getAuthor());
		// The image URL is a fixed host prefix followed by the book's stored image path; the view
		// and URL are then passed to ApplicationHelper.fb.
		String url = "http://img.tvportal.example/" + item.getBookImg();
		ApplicationHelper.fb.display(viewHolder.imgView, url);
		return convertView;
	}

}
