/*
 * Shows four guide images full screen in a ViewPager. The activity closes with result code 1011
 * and an intent addressed to BaseActivity, either when the help button is tapped or after repeated
 * scroll callbacks at rest on the last page. The adapter serves ImageViews built once in onCreate,
 * and the page-change listener counts the last-page callbacks, resetting on any other page.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.CommonUtils;
import com.pelredex.dyst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导帮助页
 */
public class LoginHelpActivity extends Activity {
    //图片的资源id
    private int[] imageResId;
    //图片view集合
    private List<ImageView> imageViews;
    //定义viewpager对象
    private ViewPager viewPager;

    /**
     * Number of onPageScrolled calls reported with zero offset on the last page since the pager
     * last showed another page; five of them finish the activity.
     */
    private int  count =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去状态栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.log_hel);
        // The array length sets the page count in getCount, and the loop below makes one ImageView
        // per entry, so pages and images stay in step when entries are added or removed.
        imageResId = new int[]{
                R.drawable.pic_guide_1,
                R.drawable.pic_guide_2,
                R.drawable.pic_guide_3,
                R.drawable.pic_guide_4
        };
        imageViews = new ArrayList<>();
        for (int i = 0; i < imageResId.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageResId[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageViews.add(imageView);
        }

        LinearLayout.LayoutParams newParams=new LinearLayout.LayoutParams(CommonUtils.dip2px(this,15),CommonUtils.dip2px(this,15));
        newParams.setMargins(CommonUtils.dip2px(this,4), 0, CommonUtils.dip2px(this,4), 0);

        viewPager = (ViewPager) findViewById(R.id.logh_vp);
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        findViewById(R.id.login_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the scroll path: result 1011 with this intent reaches the caller
                // when finish runs.
                Intent data = new Intent(LoginHelpActivity.this, BaseActivity.class);
                // 给调用者指定setResult以后， 调用者再调用finish()的时候就会带入设置的返回值。 本主调为1011
                setResult(1011, data);
                finish();
            }
        });
    }

    //适配器--填充数据
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {//得到size
            return imageResId.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            //把View对象添加到container中
            ((ViewPager) container).addView(imageViews.get(position));
            //把View对象返回给了框架
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private int oldPosition = 0;

        public void onPageScrollStateChanged(int positon) {

        }

        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

            // With four images the last index is 3, and position - positionOffsetPixels == 3 holds
            // there only when the pixel offset is 0. Each such call increments count, and the
            // fifth finishes with result 1011. Any callback on another page resets count to 0.
            if (position==imageViews.size()-1)
            {
                if (position-positionOffsetPixels==imageViews.size()-1)
                {
                    count++;
                    if (count>=5)
                    {
                        Intent data = new Intent(LoginHelpActivity.this, BaseActivity.class);
                        // 给调用者指定setResult以后， 调用者再调用finish()的时候就会带入设置的返回值。 本主调为1011
                        setResult(1011, data);
                        finish();
                    }

                }

            }else
            {
                count=0;
            }

        }


        public void onPageSelected(int position) {
            LinearLayout.LayoutParams newParams=new LinearLayout.LayoutParams(CommonUtils.dip2px(LoginHelpActivity.this,10),CommonUtils.dip2px(LoginHelpActivity.this,10));
            newParams.setMargins(CommonUtils.dip2px(LoginHelpActivity.this,4), 0, CommonUtils.dip2px(LoginHelpActivity.this,4), 0);

            LinearLayout.LayoutParams newParams1=new LinearLayout.LayoutParams(CommonUtils.dip2px(LoginHelpActivity.this,15),CommonUtils.dip2px(LoginHelpActivity.this,15));
            newParams1.setMargins(CommonUtils.dip2px(LoginHelpActivity.this,4), 0, CommonUtils.dip2px(LoginHelpActivity.this,4), 0);



            oldPosition = position;
        }
    }

    //给图片添加点击事件
    private class MyImaViewButistener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Gives the same 1011 result and finish as the help button wherever it is attached as
            // a click listener.
            Intent data = new Intent(LoginHelpActivity.this, BaseActivity.class);
            // 给调用者指定setResult以后， 调用者再调用finish()的时候就会带入设置的返回值。 本主调为1011
            setResult(1011, data);
            finish();
        }
    }
}
