/*
 * Lists Book entries of a subject in the subjectbook_item layout: cover image, name, author with a
 * prefix label, and subtitle as the description. Rows are recycled through a BookViewHolder kept
 * in the view tag. The inherited viewList supplies the items, and row ids are the book ids.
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

public class SubjectDetailsBookAdapter extends IPullToRefreshListAdapter<Book> {
	public SubjectDetailsBookAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// intValue() on the book id is widened to long for the row id.
		return viewList.get(position).getBookId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subjectbook_item, null);
			holder = new BookViewHolder();
			holder.imgview = (ImageView) convertView.findViewById(R.id.subject_bookImg);
			holder.bookName = (TextView) convertView.findViewById(R.id.subject_bookName);
			holder.bookAuthor = (TextView) convertView.findViewById(R.id.subject_bookAuthor);
			holder.bookDescription = (TextView) convertView.findViewById(R.id.subject_bookDescription);
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder) convertView.getTag();
		}
		// 根据Book对象设置相应的值
		Book book = (Book) viewList.get(position);
		String url = "http://img.tvportal.example/" + book.getBookImg();
		// Visibility is reset to VISIBLE on each bind so a recycled row always shows its cover.
		holder.imgview.setVisibility(View.VISIBLE);
		ApplicationHelper.fb.display(holder.imgview, url);
		holder.bookName.setText(book.getBookName());
		// The author line always carries the fixed author label before the name, so an empty
		// author still shows the label.
		holder.bookAuthor.setText("作者："+book.getAuthor());
		// The description view is filled from the book's subtitle field.
		holder.bookDescription.setText(book.getSubtitle());
		return convertView;
	}
	
	static class BookViewHolder {
		ImageView imgview;
		TextView bookName, bookAuthor;
		TextView bookDescription;
	}
}
