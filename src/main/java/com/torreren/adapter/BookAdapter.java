/*
 * Binds each Book to a list row with cover, name, author and subtitle, and prefixes the author
 * with the label 作者： (Author:). Row ids are book ids. The cover URL, the fixed host prefix plus
 * the book's image path, is passed to ApplicationHelper.fb.display.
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

public class BookAdapter extends IPullToRefreshListAdapter<Book> {
	
	public BookAdapter(Context context) {
		super(context);
	}
	
	@Override
	public long getItemId(int position) { 
		return viewList.get(position).getBookId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder;
		// Views are looked up once per inflated row and cached in the holder tag. Every bind then
		// overwrites all four views, so a recycled row shows only the current book.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.subjectbook_item, null);
			holder=new BookViewHolder();
			holder.imgview=(ImageView)convertView.findViewById(R.id.subject_bookImg);
			holder.bookName=(TextView)convertView.findViewById(R.id.subject_bookName);
			holder.bookAuthor=(TextView)convertView.findViewById(R.id.subject_bookAuthor);
			holder.bookDescription=(TextView)convertView.findViewById(R.id.subject_bookDescription);
			convertView.setTag(holder);
		}else{
			holder=(BookViewHolder)convertView.getTag();
		}
		final Book book=viewList.get(position);
		final String url="http://s.allook.cn/"+book.getBookImg();
		ApplicationHelper.fb.display(holder.imgview, url);
		holder.bookName.setText(book.getBookName());
		holder.bookAuthor.setText("作者："+book.getAuthor());
		holder.bookDescription.setText(book.getSubtitle());
		return convertView;
		}
	
	static class BookViewHolder {
		ImageView imgview;
		TextView bookName;
		TextView bookAuthor;
		TextView bookDescription;
	}
	
}
