/*
 * Shows the user's bookmarks in a pull-to-refresh list, loading them in pages of 20 through
 * DataLoadAsyncTask and letting the user open or delete entries. onStart calls initUI to set up
 * the host activity's header and the list, then loadDataList to fetch the first page, and onMore
 * appends later pages when the footer is pulled. The fragment and its inner adapter share markList
 * and isAllOpen. The header's right button toggles edit mode, which shows or hides each row's
 * delete icon, and getView reads isAllOpen so rows built later match. Tapping a row leaves edit
 * mode and opens BookActivity at the bookmarked chapter.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.activity.BookActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerBookMark;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.PrintLog;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.PullToRefreshListView;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMarkFragment extends BaseFragment implements PullToRefreshListView.OnPullDownListener{
    private BaseActivity mActivity;
    private ViewGroup root;
    private PullToRefreshListView mPullView;
    private MarkListAdapter markAdapter;
    /**
     * Backing data for MarkListAdapter, which reads it directly. loadDataList replaces it with a
     * new list before each load, and onMore appends to it.
     */
    private List<CustomerBookMark> markList;
    /**
     * Edit-mode flag: true while delete icons are shown and the right button reads 完成. getView
     * applies it to every row it builds or recycles.
     */
    private boolean isAllOpen = false;;
    /**
     * Reset to 0 in initUI, but each request builds its own start index instead of reading this
     * field.
     */
    private int beginNum = 0;;
    private ImageView noListImg;
    private TextView rightButton;

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a BaseActivity, and any other host throws
        // ClassCastException here. The reference drives the header controls, the loading dialog
        // and the network check.
        mActivity = (BaseActivity)activity;
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The loading dialog opened here is closed by loadDataList's callback or by its catch
        // block.
        mActivity.showLoadingDialog(true);
        root = (ViewGroup)inflater.inflate(R.layout.book_mark_list, container, false);
        return root;
    }

    /**
     * Reconfigures the shared activity header for this screen and wires the list. It is called
     * from onStart, so it runs again each time the fragment starts, and it needs root from
     * onCreateView.
     */
    @SuppressWarnings("unused")
	private void initUI(){
        mActivity.getTitleWidget().setText("我的书签");
        mActivity.setTittleTextSize(20);
        mActivity.setHideLogo(true);
        mActivity.setHideRecentView(true);
        mActivity.setHideSearch(true);
        mActivity.showMenu(false);
        mActivity.getSortTypeLayout().setVisibility(View.GONE);
        rightButton = mActivity.getHeadRightText();
        mPullView = (PullToRefreshListView) root.findViewById(R.id.bookMark_pullListView);
        mPullView.getListView().setDivider(mActivity.getResources().getDrawable(R.drawable.listfg));
        mPullView.getListView().setDividerHeight(1);
        mPullView.getListView().setCacheColorHint(0);
        mPullView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no network, the tap only shows a toast and nothing else changes.
                if(mActivity.isNetOk()){
                    resumeRight();
                    CustomerBookMark mark = (CustomerBookMark) parent.getItemAtPosition(position);
                    // Any BookActivity still held in the static field is finished and the field is
                    // cleared before the new one starts.
                    if(BookActivity.bookActivityInstance != null){
                        BookActivity.bookActivityInstance.finish();
                        BookActivity.bookActivityInstance = null;
                    }
                    Intent intent = new Intent(mActivity,BookActivity.class);
                    intent.putExtra("bookId", "" + mark.getBookId());
                    intent.putExtra("bookName", mark.getBookName());
                    intent.putExtra("order", "" + mark.getChapterIndex());
                    intent.putExtra("mark", "bookmark");
                    intent.putExtra("from", "Bookmark");
                    // Saves the bookmark's position under a key joined with slashes; for example,
                    // book 12, name X and chapter 3 give "12/X/3". The mark's position must be
                    // set, since it is unboxed with intValue().
                    SharedPreUtils.setIntToPre(mActivity, mark.getBookId()+"/"+mark.getBookName()+"/"+
                            mark.getChapterIndex(), mark.getPosition().intValue());
                    startActivity(intent);
                }else{
                    ToaskShow.showToast(mActivity, getResources().getString(R.string.net_no_tip), 0);
                }
            }
        });
        mPullView.setOnPullDownListener(this);
        // The header stays hidden and onRefresh does nothing, so only the footer's load-more is in
        // use.
        mPullView.setHideHeader();
        noListImg = (ImageView) root.findViewById(R.id.bookMark_no_list);
        beginNum = 0;
    }

    /**
     * Leaves edit mode by walking only the rows now on screen, fading out each shown delete icon
     * over 300 ms and hiding it, then resetting the button label and isAllOpen. Off-screen rows
     * are not visited; getView hides their icons when they are rebound, because isAllOpen is now
     * false.
     */
    private void resumeRight() {
        ListView lv = mPullView.getListView();
        for(int i = 0; i < lv.getChildCount(); i++){
            View v = lv.getChildAt(i);
            if(v instanceof RelativeLayout){
                RelativeLayout rlayout = (RelativeLayout)lv.getChildAt(i);
                for(int j = 0; j < rlayout.getChildCount(); j++){
                    View vv = rlayout.getChildAt(j);
                    if(vv instanceof ImageView){
                        ImageView myImageView = (ImageView) rlayout.getChildAt(j);
                        if(myImageView.getId() == R.id.close_order && myImageView.isShown()){
                            AlphaAnimation anim = new AlphaAnimation(1, 0);
                            anim.setDuration(300);
                            myImageView.startAnimation(anim);
                            myImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        rightButton.setText("编辑");
        isAllOpen = false;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from BookActivity rebuilds the list from the first
        // page.
        initUI();
        loadDataList();
    }

    @SuppressWarnings("unchecked")
	private void loadDataList() {
        // Swapping in an empty list and notifying at once clears the visible rows while the
        // request is in flight.
        markList = new ArrayList<CustomerBookMark>();
        if(markAdapter != null){
            markAdapter.notifyDataSetChanged();
        }
        try {
            PrintLog.printError(TAG, "加载书签列表");
            // Request for the first page: 20 items from index 0, ordered by bookmark id
            // descending.
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("cls", "BookMark_list");
            map.put("step",20);
            map.put("totalCount",0);
            map.put("beginNum", 0);
            map.put("dir","desc");
            map.put("sort", "customerBookMarkId");
            String[] attr = {"customerBookMarkId","bookId","bookName","chapterIndex","position",
                    "offset","chapterName","contentName","createTime"};
            DataLoadAsyncTask<CustomerBookMark> task =
                    new DataLoadAsyncTask<CustomerBookMark>(mActivity,map,CustomerBookMark.class,attr
                            ,new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerBookMark>() {
						@Override
                        public void onDataLoadedSuccess(ResultSetsUtils<CustomerBookMark> result) {
                            // Only a result code of 100 updates the view. Any other code leaves
                            // the screen as it is, but the loading dialog is still closed below.
                            if ( result.getResult() == 100) {
                                if( result.getResultSet()!=null &&  result.getResultSet().size() >0){
                                    markList = (List<CustomerBookMark>) result.getResultSet();
                                    // A new adapter is set on each successful first-page load,
                                    // bound to the markList just assigned.
                                    markAdapter = new MarkListAdapter(mActivity);
                                    mPullView.getListView().setAdapter(markAdapter);
                                    mPullView.setVisibility(View.VISIBLE);
                                    noListImg.setVisibility(View.GONE);
                                    mPullView.setHideHeader();
                                    // The load-more footer appears only when the server total
                                    // exceeds one page. For example, a total of 35 shows it and a
                                    // total of 20 hides it.
                                    if(result.getTotalCount() > 20){	//判断是否大于20条数据
                                        mPullView.setShowFooter(); //又下拉显示更多项
                                    }else{
                                        mPullView.setHideFooter();
                                    }
                                    markAdapter.notifyDataSetChanged();
                                    rightButton.setText("编辑");
                                    rightButton.setVisibility(View.VISIBLE);
                                    // The right button's label, visibility and click handler are
                                    // set only once rows exist; doNoOrderWork hides the button
                                    // otherwise.
                                    rightButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            rightButtonListener();
                                        }
                                    });
                                }else{
                                    doNoOrderWork();
                                }
                            }
                            // Runs at the end of every callback, whatever the result code.
                            mActivity.showLoadingDialog(false);
                        }
                    });
            task.setPageType("bookMark");
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.showLoadingDialog(false);
        }
    }

    /**
     * Toggles edit mode. The first pass sets isAllOpen from whether each on-screen row's delete
     * icon is shown, so the value left is the outcome of the last row checked that has such an
     * icon. If it ends true, every shown icon fades out and the label becomes 编辑; otherwise every
     * hidden icon fades in and the label becomes 完成.
     */
    private void rightButtonListener() {
        ListView lv = mPullView.getListView();
        for(int i = 0; i < lv.getChildCount(); i++){
            View v = lv.getChildAt(i);
            if(v instanceof RelativeLayout){
                RelativeLayout rlayout = (RelativeLayout)lv.getChildAt(i);
                for(int j = 0; j < rlayout.getChildCount(); j++){
                    View vv = rlayout.getChildAt(j);
                    if(vv instanceof ImageView){
                        ImageView myImageView = (ImageView) rlayout.getChildAt(j);
                        if(myImageView.getId() == R.id.close_order){
                            if(!myImageView.isShown()){
                                isAllOpen = false;
                                break;
                            }else{
                                isAllOpen = true;
                            }
                        }
                    }
                }
            }
        }
        if(isAllOpen == true){
            for(int i = 0; i < lv.getChildCount(); i++){
                View v = lv.getChildAt(i);
                if(v instanceof RelativeLayout){
                    RelativeLayout rlayout = (RelativeLayout)lv.getChildAt(i);
                    for(int j = 0; j < rlayout.getChildCount(); j++){
                        View vv = rlayout.getChildAt(j);
                        if(vv instanceof ImageView){
                            ImageView myImageView = (ImageView) rlayout.getChildAt(j);
                            if(myImageView.getId() == R.id.close_order){
                                if(myImageView.isShown()){
                                    AlphaAnimation anim = new AlphaAnimation(1, 0);
                                    anim.setDuration(300);
                                    myImageView.startAnimation(anim);
                                    myImageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
            rightButton.setText("编辑");
            isAllOpen = false;
        }else{
            for(int i = 0; i < lv.getChildCount(); i++){
                View v = lv.getChildAt(i);
                if(v instanceof RelativeLayout){
                    RelativeLayout rlayout = (RelativeLayout)lv.getChildAt(i);
                    for(int j = 0; j < rlayout.getChildCount(); j++){
                        View vv = rlayout.getChildAt(j);
                        if(vv instanceof ImageView){
                            ImageView myImageView = (ImageView) rlayout.getChildAt(j);
                            if(myImageView.getId() == R.id.close_order){
                                if(!myImageView.isShown()){
                                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                                    anim.setDuration(300);
                                    myImageView.startAnimation(anim);
                                    myImageView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
            rightButton.setText("完成");
            isAllOpen = true;
        }
    }

    /**
     * Empty state: hides the list and the header's right button and shows the placeholder image.
     * It is used when the first load returns no rows and when the last row is deleted.
     */
    private void doNoOrderWork() {
        //书签列表为空
        mPullView.setVisibility(View.GONE);
        noListImg.setVisibility(View.VISIBLE);
        mActivity.getHeadRightText().setVisibility(View.GONE);
    }

    /**
     * Pull-down refresh is a no-op, and the header is kept hidden.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Loads the next page when the footer is pulled. It needs markAdapter from a successful first
     * load, because the start index comes from the adapter's count.
     */
    @Override
    public void onMore() {
        PrintLog.printError(TAG, "加载更多数据");
        try {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("cls", "BookMark_list");
            map.put("step",20);
            map.put("totalCount",0);
            // The start index is the number of rows already held, so after one full page of 20 the
            // next request starts at 20.
            map.put("beginNum", markAdapter.getCount());//分页起始
            map.put("dir","desc");
            map.put("sort","customerBookMarkId");
            String[] attrString = {"customerBookMarkId","bookId","bookName","belongType","chapterIndex","position",
                    "offSet","chapterName","contentName","createTime"};
            DataLoadAsyncTask<CustomerBookMark> task = new DataLoadAsyncTask<CustomerBookMark>(mActivity, map,
                    CustomerBookMark.class, attrString, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerBookMark>() {
                @Override
                public void onDataLoadedSuccess(ResultSetsUtils<CustomerBookMark> result) {
                    // Called first so that the footer's loading state ends whatever the result.
                    mPullView.notifyDidMore();
                    if( result.getResult() == 100 ){
                        if( result.getResultSet()!=null &&  result.getResultSet().size() >0){
                            // Rows are appended to the same list the adapter reads, so one notify
                            // redraws them.
                            markList.addAll(result.getResultSet());
                            markAdapter.notifyDataSetChanged();
                            // The footer stays while the server total exceeds the rows held. With
                            // a total of 45, holding 40 keeps it and holding 45 hides it.
                            if( result.getTotalCount() > markList.size() ){
                                mPullView.setShowFooter();
                            }else{
                                mPullView.setHideFooter();
                            }
                        }
                    }else{
                        // A code other than 100 only shows a toast, and a success with no rows
                        // changes nothing.
                        ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.data_load_fail), 0);
                    }
                }
            }) ;
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            PrintLog.printError(TAG, "加载更多异常。。。。。。。。");
        }
    }

    /**
     * Reads markList and isAllOpen from the enclosing fragment directly, so each call sees their
     * current values.
     */
    @SuppressWarnings("deprecation")
	class MarkListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private MarkListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return markList.size();
        }

        @Override
        public Object getItem(int i) {
            return markList.get(i);
        }

        /**
         * Row ids are positions, so they shift when a row is deleted.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when there is no view to recycle, and keeps the child lookups in an
         * OrderHolder stored as the view's tag. A new delete listener is bound on each call, so it
         * acts on the current position i and its mark.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final CustomerBookMark mark = markList.get(i);
            OrderHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.myorder_list_item,null);
                holder = new OrderHolder();
                holder.channelTitle = (TextView) view.findViewById(R.id.myorder_channel_title);
                holder.orderTitle = (TextView) view.findViewById(R.id.myorder_list_title);
                holder.orderTime = (TextView) view.findViewById(R.id.myorder_list_time);
                holder.orderDel = (ImageView) view.findViewById(R.id.close_order);
                view.setTag(holder);
            } else {
                holder = (OrderHolder) view.getTag();
            }
            // Visibility is set on every bind because a recycled view may still carry another
            // row's state.
            if(isAllOpen){
                holder.orderDel.setVisibility(View.VISIBLE);
            }else{
                holder.orderDel.setVisibility(View.GONE);
            }
            holder.channelTitle.setText(mark.getBookName());
            holder.orderTitle.setText(mark.getChapterName()+"  "+mark.getContentName());
            holder.orderTime.setText("创建时间："+mark.getCreateTime());
            holder.orderDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("删除书签")
                            .setMessage("是否删除该书签")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes a local preference entry from the "bookmark" file,
                                    // keyed "collect_" followed by the book id, name, chapter
                                    // index and msg joined with no separator. No request is sent
                                    // here, and the row is then dropped from markList by its
                                    // position.
                                    SharedPreferences sP = mActivity.getSharedPreferences("bookmark", 0);
                                    SharedPreferences.Editor ed = sP.edit();
                                    ed.remove("collect_" + mark.getBookId() + mark.getBookName() + mark.getChapterIndex() + mark.getMsg());
                                    ed.commit();
                                    dialog.dismiss();
                                    markList.remove(i);
                                    markAdapter.notifyDataSetChanged();
                                    // Deleting the last row switches to the empty state.
                                    if(markList.size() == 0){
                                        doNoOrderWork();
                                    }
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            return view;
        }
    }


    /**
     * Holds a row's child views so getView does not search the layout again when a view is
     * recycled.
     */
    class OrderHolder {
        TextView channelTitle,orderTitle,orderTime;
        ImageView orderDel;
    }
}
