/*
 * Lists the chapters of one book and lets the user jump to one of them. onCreate reads the book
 * id, name and current order from the intent, defaulting the order to "1", and getAdapter then
 * requests the chapter list. The listener copies a successful result into listMulu and attaches
 * MuluAdapter, whose rows mark the chapter whose orders value equals the current order. Tapping a
 * row while the network is connected opens BookActivity at that chapter and finishes this screen.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.BookAdapter;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.TorrerenUtils;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuluActivity extends Activity{
    private ListView listView;
    private List<BookAdapter> listMulu;
    private BookAdapter obj;
    private ImageView mulu_title_back;
    /**
     * order is compared by string equality with each chapter's orders value to decide which row
     * shows the current-chapter marker.
     */
    private String id,name,order;//用于课程目录选择
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mulu);
        listView = (ListView)findViewById(R.id.mulu_listview);
        listMulu = new ArrayList<BookAdapter>();
        id=getIntent().getStringExtra("bookId");
        name=getIntent().getStringExtra("bookName");
        order=getIntent().getStringExtra("order");
        // A missing or empty order falls back to "1", which also keeps order non-null for the
        // equals call in getView.
        if (order==null||"".equals(order))
        {
            order="1";
        }
        mulu_title_back = (ImageView)findViewById(R.id.mulu_title_back);
        mulu_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getAdapter();
    };

    DataLoadAsyncTask.OnDataLoadedSuccessListener<BookAdapter> listener = new DataLoadAsyncTask.OnDataLoadedSuccessListener<BookAdapter>() {

        @Override
        public void onDataLoadedSuccess(ResultSetsUtils<BookAdapter> result) {
            // Only result code 100 with a non-empty set fills the list; any other response leaves
            // the list empty and sets no adapter. Rows are appended, so a second load would add to
            // those already present.
            if (result.getResult()==100&&result.getResultSet()!=null&&result.getResultSet().size()>0)
            {
                for (int i = 0; i < result.getResultSet().size(); i++) {
                    obj = (BookAdapter) result.getResultSet().get(i);
                    listMulu.add(obj);
                }
                MuluAdapter adapter = new MuluAdapter(MuluActivity.this);
                listView.setAdapter(adapter);
                listView.setDivider(getResources().getDrawable(R.drawable.listfg));
                listView.setDividerHeight(1);
                adapter.notifyDataSetChanged();
            }

        }
    };
    /*
     * 连接服务器获取数据（绘本目录）
     */
    private void getAdapter(){
        // The request sends bookId and the "Chapter_list" cls value. The string array names the
        // fields passed with BookAdapter.class to the task, and listener receives the resulting
        // set.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("bookId",id);
        map.put("cls","Chapter_list");
        DataLoadAsyncTask<BookAdapter> courseAsyncTask = new DataLoadAsyncTask<BookAdapter>(
                MuluActivity.this, map, BookAdapter.class,
                new String[]{"chapterId", "chapterName", "contentName","orders"}, listener);
        courseAsyncTask.setPageType("liveVideo");
        courseAsyncTask.execute();
    }
    //数据适配器
    public class MuluAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        public MuluAdapter(Context c) {
            this.context = c;
            mInflater = LayoutInflater.from(c);
        }
        @Override
        public int getCount() {
            return listMulu.size();
        }
        @Override
        public Object getItem(int position) {
            return listMulu.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder =null;
            // Recycled rows reuse the tagged ViewHolder instead of looking up the text views
            // again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mulu_item, parent, false);
                holder = new ViewHolder();
                holder.Title = (TextView)convertView.findViewById(R.id.mulu_itemTitle);
                holder.Content = (TextView)convertView.findViewById(R.id.mulu_itemContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BookAdapter obj = listMulu.get(position);
            holder.Title.setText(obj.getChapterName());
            holder.Content.setText(obj.getContentName());
            // Visibility is set in both branches because a recycled row may still show the marker
            // from another chapter; with order "3", only the row whose orders is "3" shows it.
            if (order.equals(obj.getOrders()))
            {
                convertView.findViewById(R.id.capture_now_selected).setVisibility(View.VISIBLE);;
            }else
            {
                convertView.findViewById(R.id.capture_now_selected).setVisibility(View.INVISIBLE);;
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen chapter's orders becomes the new "order" extra, with "muluClick"
                    // set to "1". FLAG_ACTIVITY_CLEAR_TOP reuses an existing BookActivity in this
                    // task and removes the activities above it, and this list finishes so it does
                    // not stay in the back stack. Without a connection, only a toast appears.
                    if (TorrerenUtils.isNetworkConnected(context)) { //判断网络状态
                        Intent intent = new Intent(MuluActivity.this, BookActivity.class);
                        intent.putExtra("bookId",id);
                        intent.putExtra("bookName",name);
                        intent.putExtra("order",obj.getOrders());
                        intent.putExtra("muluClick", "1");
                        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        MuluActivity.this.finish();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.net_no_net), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
    }
    private class ViewHolder {
        TextView Title;
        TextView Content;
    }
}
