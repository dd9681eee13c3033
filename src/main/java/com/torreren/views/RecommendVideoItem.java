/*
 * Builds a horizontal strip of recommendation tiles from a list of items and a type string, one
 * inflated tile per item, each opening a detail screen when tapped. The list constructor stores
 * the context and inflater and then calls setValues. setValues picks one branch by type, casts
 * each element to LiveVideo or MainRecomendPojo, inflates a tile, fills its image and texts,
 * attaches a click listener that builds a Bundle and loads a fragment through BaseActivity, and
 * then sizes the tile to a third of the screen width. StringFilter cleans every displayed name,
 * and ToDBC is a separate static helper.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioDetailFragment;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.LiveAudioDetailFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.MicroblogDetailsFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.SubjectDetailsFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.MainRecomendPojo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Subject;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.PrintLog;
import com.pelredex.dyst.ApplicationHelper;
import com.pelredex.dyst.R;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A LinearLayout whose children are the tiles added by setValues. E is only the declared element
 * type of the list; the elements are cast at runtime, so an element of the wrong class throws
 * ClassCastException.
 */
public class RecommendVideoItem<E> extends LinearLayout {
 
	
	/**
	 * Used for inflation, dp conversion, SharedPreferences and the cast to BaseActivity in every
	 * click listener, so the host context must be a BaseActivity.
	 */
	private Context  context;
    /**
     * This field and the view fields below hold only the tile currently being built. findViews or
     * findLiveViews reassigns them on every loop pass, so the click listeners capture the final
     * local item rather than these fields.
     */
    private ImageView recommend_liveCon;
    private LayoutInflater inflater;
    private ImageView mImage;
    private TextView mText;
    private TextView shadowContent;
    private RelativeLayout  relativeLayout;
    private RelativeLayout liveRelativeLayout;
    /**
     * This constructor and the next two leave context and inflater null, so setValues only works
     * on an instance made with the list constructor.
     */
    public RecommendVideoItem(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
	public RecommendVideoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecommendVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 
     * @param context
     * @param list
     * 添加view
     * 根据传过来的数据，动态计算大小，
     */
    public RecommendVideoItem(Context context,List<E> list,final String type) {
        super(context);
        // Both fields must be set before setValues runs, because it inflates through inflater and
        // converts sizes through context.
        this.context=context;
        inflater = LayoutInflater.from(context);
        setValues(list,type);
    }
    
    /**
     * 查找相关的view
     */
    private void findViews(){
 	    // Inflating with a null parent leaves the tile without LayoutParams, which is why each
 	    // branch checks getLayoutParams for null and builds its own. The same four fields are then
 	    // pointed at the new tile's children.
 	    relativeLayout=(RelativeLayout) inflater.inflate(R.layout.gridview_item,null);
       mImage = (ImageView) relativeLayout.findViewById(R.id.mImage);
       shadowContent=(TextView) relativeLayout.findViewById(R.id.shadowContent);
       recommend_liveCon = (ImageView) relativeLayout.findViewById(R.id.recommend_liveCon);
       mText = (TextView) relativeLayout.findViewById(R.id.mText);
    }
    
    private void findLiveViews(){
    	 // Same as findViews but uses the live layout, which also has the gridview_two_layout
    	 // container. The live branch hides that container when nothing is being broadcast.
    	 relativeLayout=(RelativeLayout) inflater.inflate(R.layout.gridview_live_item,null);
         mImage = (ImageView) relativeLayout.findViewById(R.id.mImage);
         shadowContent=(TextView) relativeLayout.findViewById(R.id.shadowContent);
         recommend_liveCon = (ImageView) relativeLayout.findViewById(R.id.recommend_liveCon);
         mText = (TextView) relativeLayout.findViewById(R.id.mText);
         liveRelativeLayout = (RelativeLayout) relativeLayout.findViewById(R.id.gridview_two_layout);
    }
    
    
    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
     * which rounds positive results. For example, 5 dp at density 2.0 gives 10.5, which truncates
     * to 10.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * 
     * @param list
     * @param type
     * 初始化值
     * type返回的所有item的类型
     */
    @SuppressLint("NewApi")
	public void setValues(final List<E> list,final String type) {
    	
    			// Gap in pixels placed as a right margin after every tile except the last one.
    			int divide = CommonUtils.dip2px(context, 5);
    			
    			// Live TV tiles. Each element must be a LiveVideo. A type string that matches no
    			// branch adds no tiles at all, and an empty list also adds none.
    			if("liveVideo".equals(type)){//直播
    				
    				for (int i = 0; i < list.size(); i++) {
    					// Declared final so the anonymous click listener below can read this
    					// item's id after the loop has moved on.
    					final LiveVideo liveVideo=(LiveVideo) list.get(i);
    					// Must run before any text is set, because it replaces the tile and the
    					// view fields with fresh ones for this item.
    					findLiveViews();
            			// When something is on air, the channel name goes in shadowContent, the
            			// programme in mText, and the live icon is shown. A null or empty value
            			// takes the else path.
            			if(liveVideo.getNowBroadcast() != null && liveVideo.getNowBroadcast().length() > 0){
            				 shadowContent.setVisibility(View.VISIBLE);
            				 shadowContent.setText(StringFilter(liveVideo.getRealName()));//频道
            				 mText.setText(StringFilter(liveVideo.getNowBroadcast()));//名称
            				 recommend_liveCon.setVisibility(View.VISIBLE);
            			}else{
            				// With no current broadcast, the second text block is hidden and only
            				// the programme name is shown, in shadowContent.
            				liveRelativeLayout.setVisibility(View.GONE);
            				shadowContent.setText(StringFilter(liveVideo.getProgramName()));//只有名称的时候
            			}
            			// The image path from the item is appended to a fixed host prefix and
            			// passed to ApplicationHelper.fb together with the target ImageView.
            			String url="http://s.media-host.example/"+liveVideo.getFlagImg();
            			ApplicationHelper.fb.display(mImage, url);
            			 //点击事件
            			relativeLayout.setOnClickListener(new OnClickListener() {
            			 @Override
                         public void onClick(View v) {
            			 // The id is turned into a string by concatenation, so a null id becomes
            			 // the text "null". The "from" value tells the detail fragment that it was
            			 // opened from the recommendations, and loadFragment receives true as its
            			 // second argument.
            			 LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();
                         Bundle bundle = new Bundle();
                         bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID,
                                             ""+ liveVideo.getLiveVideoId());
                         bundle.putString("from", "Recommend");
                         detailsFragment.setArguments(bundle);
                         ((BaseActivity)context).loadFragment(detailsFragment, true);
            			 }
                       });
            			
            			// Three tiles share the screen width minus 22 dp. For example, on a
            			// 1080-pixel-wide screen where CommonUtils.dip2px returns 66 for 22 dp,
            			// width is (1080-66)/3 = 338.
            			int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
            			LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            			RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
            			  // For a tile inflated with a null parent this branch is taken and builds
            			  // fresh params. The else branch would only update the width and keep the
            			  // existing height.
            			  if(relativeLayout.getLayoutParams() ==null){
                             	 // The height is the image height plus 44 dp of text area. In the
                             	 // example, 338*138/210 = 222 after integer division, so the
                             	 // height is 222 plus the converted 44 dp.
                             	 params= new LinearLayout.LayoutParams(width, (width *138)/210+CommonUtils.dip2px(context, 44));
                              }else{
                           	    params.width=width;
                              }
                              // The image keeps a 210:138 aspect from width. When params already
                              // exist, only the height is changed and the width stays as the
                              // layout set it.
                              if(imageLayouts == null){
                            	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
                              }else {
                            	  imageLayouts.height = (width *138)/210;
                              }
                              mImage.setLayoutParams(imageLayouts);
                              // The last tile gets no right margin, so the gaps appear only
                              // between tiles. Every tile gets a 4-pixel bottom margin.
                              if(i==list.size()-1){
                            	  params.setMargins(0, 0, 0, 4);
                              }else{
                            	  params.setMargins(0, 0, divide,4);
                              }
                              // The params passed here are the ones attached to the tile. Since
                              // addView is called in list order, tiles appear left to right in
                              // list order.
                              addView(relativeLayout, params);
    				}
    				
    			}else if("video".equals(type)){//视频
    				for (int i = 0; i < list.size(); i++) {
    			      findViews();
    				  final MainRecomendPojo video=(MainRecomendPojo) list.get(i);
    			      String url="http://s.media-host.example/"+video.getProgramImg();
    				  ApplicationHelper.fb.display(mImage, url);
    				  shadowContent.setVisibility(View.GONE);
                      shadowContent.setText(StringFilter(video.getProgramName()));
                      mText.setText(StringFilter(video.getProgramName()));
                      //点击事件
                      relativeLayout.setOnClickListener(new OnClickListener() {
                       @Override
                              public void onClick(View v) {
                       TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
                       Bundle bundle = new Bundle();
                       // Each branch uses its own bundle key for the id ("tvDemand_videoId" here),
                       // and it must match what the target fragment reads.
                       bundle.putString("tvDemand_videoId",
                                           ""+ video.getProgramId());
                       bundle.putString("from", "Recommend");
                       detailsFragment.setArguments(bundle);
                       ((BaseActivity)context).loadFragment(detailsFragment, true);
                      }
                     });

                      //设置大小
                      int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
          			  LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
         			  RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
         			  if(relativeLayout.getLayoutParams() ==null){
                     	 // Non-live tiles reserve 41 dp below the image instead of the live tile's
                     	 // 44 dp.
                     	 params= new LinearLayout.LayoutParams(width, (width *138)/210+CommonUtils.dip2px(context, 41));
                      }else{
                    	 params.width=width;
                      }
                      if(imageLayouts == null){
                    	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
                      }else {
                    	  imageLayouts.height = (width *138)/210;
                      }
                      mImage.setLayoutParams(imageLayouts);
                      if(i==list.size()-1){
                    	  params.setMargins(0, 0, 0, 4);
                      }else{
                    	  params.setMargins(0, 0, divide,4);
                      }
                      addView(relativeLayout, params);
    			}
    				 
    			}else if("liveAudio".equals(type)){//直播音频
    				// Live audio tiles. Unlike the other branches, shadowContent is neither hidden
    				// nor filled here, so it keeps whatever state gridview_item gives it.
    				for (int i = 0; i < list.size(); i++) {
    					findViews();
    					final MainRecomendPojo  liveVideo=(MainRecomendPojo) list.get(i);
    					String url="http://s.media-host.example/"+liveVideo.getProgramImg();
     				   ApplicationHelper.fb.display(mImage, url);
     				   mText.setText(StringFilter(liveVideo.getProgramName()));
     				  //点击事件
                       relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                               public void onClick(View v) {
                    	   Bundle bundle = new Bundle();
                    	   // The program id is passed under the key "liveAudio".
                    	   bundle.putString("liveAudio",""+liveVideo.getProgramId());
                    	   bundle.putString("from", "Recommend");
                    	   LiveAudioDetailFragment audioDetailFragment=new LiveAudioDetailFragment();
                    	   audioDetailFragment.setArguments(bundle);
                           ((BaseActivity)context).loadFragment(audioDetailFragment, true);
                       }
                      });
                       //设置大小
                       int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
           			   LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
          			   RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
          			   if(relativeLayout.getLayoutParams() ==null){
                      	 params= new LinearLayout.LayoutParams(width, (width*138)/210+CommonUtils.dip2px(context, 41));
                       }else{
                      	 params.width=width;
                       }
                       if(imageLayouts == null){
                     	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
                       }else {
                     	  imageLayouts.height = (width *138)/210;
                       }
                       mImage.setLayoutParams(imageLayouts);
                       if(i==list.size()-1){
                     	  params.setMargins(0, 0, 0, 4);
                       }else{
                     	  params.setMargins(0, 0, divide,4);
                       }
                       addView(relativeLayout, params);
    				} 
    			}else if("audio".equals(type)){//音频
    				// Audio tiles, opened in AudioDetailFragment.
    				for (int i = 0; i < list.size(); i++) {
    				 findViews();
    				 final MainRecomendPojo audio=(MainRecomendPojo) list.get(i);
   			         String url="http://s.media-host.example/"+audio.getProgramImg();
   				     ApplicationHelper.fb.display(mImage, url);
   				     shadowContent.setVisibility(View.GONE);
                     mText.setText(StringFilter(audio.getProgramName()));
                     //点击事件
                     relativeLayout.setOnClickListener(new OnClickListener() {
                      @Override
                             public void onClick(View v) {
                     Bundle bundle = new Bundle();
                     // toString is called directly here rather than string concatenation, so a
                     // null program id throws NullPointerException when the tile is tapped instead
                     // of passing "null".
                     bundle.putString("programId",audio.getProgramId().toString());
                     bundle.putString("from","Recommend");
                     AudioDetailFragment audioDetailFragment=new AudioDetailFragment();
                     audioDetailFragment.setArguments(bundle);
                     ((BaseActivity)context).loadFragment(audioDetailFragment, true);
                 }
                    }); 
              //设置大小
              int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
  			  LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
 			  RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
 			 if(relativeLayout.getLayoutParams() ==null){
            	 params= new LinearLayout.LayoutParams(width, (width*138)/210+CommonUtils.dip2px(context, 41));
             }else{
            	 params.width=width;
             }
             if(imageLayouts == null){
            	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
             }else {
            	  imageLayouts.height = (width *138)/210;
             }
             mImage.setLayoutParams(imageLayouts);
             if(i==list.size()-1){
            	  params.setMargins(0, 0, 0, 4);
             }else{
            	  params.setMargins(0, 0, divide,4);
             }
             addView(relativeLayout, params);
    				}
        	 }else if("netVideo".equals(type)){//互联网视频
        		 // Internet video tiles. They use the same layout and sizing as video and pass the
        		 // id under "videoId".
        		 for (int i = 0; i < list.size(); i++) {
       				 findViews();
       				 final MainRecomendPojo netVideo=(MainRecomendPojo) list.get(i);
      			     String url="http://s.media-host.example/"+netVideo.getProgramImg();
      				 ApplicationHelper.fb.display(mImage, url);
      				 shadowContent.setVisibility(View.GONE);
                     shadowContent.setText(StringFilter(netVideo.getProgramName()));
                     mText.setText(StringFilter(netVideo.getProgramName()));
                     //点击事件
                     relativeLayout.setOnClickListener(new OnClickListener() {
                      @Override
                             public void onClick(View v) {
                       Bundle bundle = new Bundle();
                       bundle.putString("videoId",""+ netVideo.getProgramId());
                       bundle.putString("from", "Recommend");
                       NetVideoDetailFragment netVideoDetailFragment =new NetVideoDetailFragment();
                       netVideoDetailFragment.setArguments(bundle);
                       ((BaseActivity)context).loadFragment(netVideoDetailFragment, true);                        
                 }
                    }); 
              //设置大小
              
              int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
          	  LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
         	  RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
         	  if(relativeLayout.getLayoutParams() ==null){
            	 params= new LinearLayout.LayoutParams(width, (width*138)/210+CommonUtils.dip2px(context, 41));
             }else{
            	 params.width=width;
             }
             if(imageLayouts == null){
            	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
             }else {
            	  imageLayouts.height = (width *138)/210;
             }
             mImage.setLayoutParams(imageLayouts);
             if(i==list.size()-1){
            	  params.setMargins(0, 0, 0, 4);
             }else{
            	  params.setMargins(0, 0, divide,4);
             }
             addView(relativeLayout, params);
    				}
        	 }else if("music".equals(type)){//音乐
        		 // Music tiles, opened in MusicDetailFragment with the id under "audioId".
        		 for (int i = 0; i < list.size(); i++) {
      				 findViews();
      				 final MainRecomendPojo audio=(MainRecomendPojo) list.get(i);
     			     String url="http://s.media-host.example/"+audio.getProgramImg();
     				 ApplicationHelper.fb.display(mImage, url);
     				 shadowContent.setVisibility(View.GONE);
                    shadowContent.setText(StringFilter(audio.getProgramName()));
                    mText.setText(StringFilter(audio.getProgramName()));
                  //点击事件
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                               public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("audioId",""+ audio.getProgramId());
                            bundle.putString("from", "Recommend");
                            MusicDetailFragment audioDetailFragment=new MusicDetailFragment();
                            audioDetailFragment.setArguments(bundle);
                            audioDetailFragment.setArguments(bundle);
                            ((BaseActivity)context).loadFragment(audioDetailFragment, true);      
                    }
                       }); 
                 //设置大小
                 
                 int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
             	 LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            	 RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
            	 if(relativeLayout.getLayoutParams() ==null){
            		 params= new LinearLayout.LayoutParams(width, (width*138)/210+CommonUtils.dip2px(context, 41));
                }else{
                	params.width=width;
                }
                if(imageLayouts == null){
               	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
                }else {
               	  imageLayouts.height = (width *138)/210;
                }
                mImage.setLayoutParams(imageLayouts);
                if(i==list.size()-1){
               	  params.setMargins(0, 0, 0, 4);
                }else{
               	  params.setMargins(0, 0, divide,4);
                }
                addView(relativeLayout, params);
                }
        	 }else if("microblog".equals(type)){//微博
        		 // Microblog tiles, opened in MicroblogDetailsFragment with the id under
        		 // "microblogId".
        		 for (int i = 0; i < list.size(); i++) {
     				 findViews();
     				 final MainRecomendPojo microblog=(MainRecomendPojo) list.get(i);
    			     String url="http://s.media-host.example/"+microblog.getProgramImg();
    				 ApplicationHelper.fb.display(mImage, url);
    				 shadowContent.setVisibility(View.GONE);
                   shadowContent.setText(StringFilter(microblog.getProgramName()));
                   mText.setText(StringFilter(microblog.getProgramName()));
                 //点击事件
                   relativeLayout.setOnClickListener(new OnClickListener() {
                       @Override
                              public void onClick(View v) {
                           Bundle bundle = new Bundle();
                           bundle.putString("microblogId",""+ microblog.getProgramId());
                           bundle.putString("from", "Recommend");
                           MicroblogDetailsFragment contentFragment=new MicroblogDetailsFragment();
                           contentFragment.setArguments(bundle);
                           ((BaseActivity)context).loadFragment(contentFragment, true);
                   }
                      }); 
                //设置大小
                
                int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
            	LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
           	    RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
           	    if(relativeLayout.getLayoutParams() ==null){
           		    params= new LinearLayout.LayoutParams(width, (width*138)/210+CommonUtils.dip2px(context, 41));
               }else{
              	 params.width=width;
               }
               if(imageLayouts == null){
              	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
               }else {
              	  imageLayouts.height = (width *138)/210;
               }
               mImage.setLayoutParams(imageLayouts);
               if(i==list.size()-1){
              	  params.setMargins(0, 0, 0, 4);
               }else{
              	  params.setMargins(0, 0, divide,4);
               }
               addView(relativeLayout, params);
      				}
        	 }else if("subject".equals(type)){//专题
        		 // Topic tiles. Besides navigating, a tap records the visit in SharedPreferences
        		 // and reports it through CustomerVisitService before the fragment is loaded.
        		 for (int i = 0; i < list.size(); i++) {
  				 findViews();
  				 final MainRecomendPojo subject=(MainRecomendPojo) list.get(i);
 			     String url="http://s.media-host.example/"+subject.getProgramImg();
 				 ApplicationHelper.fb.display(mImage, url);
 				 // The program name is compared against the type strings to choose a label. A name
 				 // matching none of the four checks leaves typeName empty, so the label becomes
 				 // just "专题".
 				 String channelType=subject.getProgramName();
				String typeName="";
				if("video".equals(channelType)||"netVideo".equals(channelType)){
					typeName="视频";
				}else if("audio".equals(channelType)||"music".equals(channelType)){
					typeName="音频";
				}else if("book".equals(channelType)){
					typeName="图书";
				}else if("microblog".equals(channelType)){
					typeName="第一资讯";
				}
				// The label is computed and set, but shadowContent is GONE, so it is not visible.
				shadowContent.setVisibility(View.GONE);
				mText.setText(StringFilter(subject.getProgramName()));
                 shadowContent.setText(typeName+"专题");
                 //点击事件
                 relativeLayout.setOnClickListener(new OnClickListener() {
                  @Override
                         public void onClick(View v) {
                	 // The date is read at tap time, not when the tile is built.
                	 Calendar cal = Calendar.getInstance();
  					int year = cal.get(Calendar.YEAR);// 年

  					// Calendar.MONTH counts from 0, so 1 is added. The date string is not
  					// zero-padded, so 7 March becomes "3-7".
  					int mounth = cal.get(Calendar.MONTH) + 1;// 月
  					int day = cal.get(Calendar.DAY_OF_MONTH);// 日
                	 // Visit records go into the private preferences file "wltDynamic".
                	 SharedPreferences sP = context
  		  					.getSharedPreferences("wltDynamic",
  		  							Context.MODE_PRIVATE);
  		  			SharedPreferences.Editor ed = sP.edit();
  		  			
  		  			String customerId = ApplicationHelper.getApplicationHelper()
   		 					.getCustomerId();
 		 			// A missing or empty customer id is replaced with "-1" both locally and in
 		 			// ApplicationHelper, so later reads of the id also see "-1".
 		 			if (customerId == null || "".equals(customerId)) {
 		 				customerId = "-1";
 		 				ApplicationHelper.getApplicationHelper().setCustomerId(
 		 						"-1");
 		 			}
 		  					// The key is "visit_" plus the program id, so tapping the same topic
 		  					// again overwrites the earlier record. The value joins, with
 		  					// underscores, the "subject_" prefix and name, "noChannel", the date,
 		  					// the image path, the customer id, the name again and the epoch
 		  					// milliseconds.
 		  					ed.putString(
									"visit_"
											+ subject.getProgramId(),
									"subject_"
											+ subject.getProgramName()
											+ "_" + "noChannel"
											+ "_" + year + "-"
											+ mounth + "-" + day
											+ "_"
										    + subject.getProgramImg() + "_"
											+ customerId
											+ "_"
											+ subject
													.getProgramName() + "_" + cal.getTime().getTime());
			  				// commit writes to disk synchronously on the UI thread before the
			  				// visit is reported and the fragment is opened.
			  				ed.commit();	
 		  			
 		  						
 		  					 /******************************增加客户访问量*********************************************/
 							    CustomerVisitService<Subject> service = new CustomerVisitService<Subject>();
 							    // Reports a visit of kind "subject" for this program id, passing 0
 							    // for the two remaining int arguments. intValue throws
 							    // NullPointerException if the id is null.
 							    service.addVisit(context,"subject",subject.getProgramId().intValue(),0,0,Subject.class,new DataLoadAsyncTask.OnDataLoadedSuccessListener<Subject>() {

 									@Override
 									public void onDataLoadedSuccess(
 											ResultSetsUtils<Subject> result) {

 										// The callback only logs the result code. Navigation below
 										// does not wait for it and does not depend on it.
 										PrintLog.printError(
 												"RecommendVideoItem",
 												"resultCode : 100表示成功--------实际值是：" + result.getResult());
 									}

 								});
 							   /*******************************添加结束****************************************************/
                       Bundle bundle = new Bundle();
                       // subjectName and subjectType both receive the program name, the same value
                       // that selected typeName above.
                       bundle.putString("subjectId",""+ subject.getProgramId());
                       bundle.putString("subjectName", subject.getProgramName());
                       bundle.putString("subjectType", subject.getProgramName());
                       bundle.putString("from", "Recommend");
                       SubjectDetailsFragment contentFragment=new SubjectDetailsFragment();
                       contentFragment.setArguments(bundle);
                       ((BaseActivity)context).loadFragment(contentFragment, true);       
                 }
                    }); 
              //设置大小
              
              int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
          	  LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
         	  RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
         	  if(relativeLayout.getLayoutParams() ==null){
         		 params= new LinearLayout.LayoutParams(width, (width*138)/210+CommonUtils.dip2px(context, 41));
             }else{
            	 params.width=width;
             }
             if(imageLayouts == null){
            	  imageLayouts = new RelativeLayout.LayoutParams(width, (width *138)/210);
             }else {
            	  imageLayouts.height = (width *138)/210;
             }
             mImage.setLayoutParams(imageLayouts);
             if(i==list.size()-1){
            	  params.setMargins(0, 0, 0, 4);
             }else{
            	  params.setMargins(0, 0, divide,4);
             }
             addView(relativeLayout, params);
    				}
        	 }else if("book".equals(type)){//图书
        		 // Book tiles use their own layout with a taller cover and local view variables
        		 // that shadow the fields, so the shared fields are left untouched in this branch.
        		 for (int i = 0; i < list.size(); i++) {
					    // Inflated with a null parent like the others, so its LayoutParams start
					    // out null.
					    RelativeLayout linearlayout=(RelativeLayout) inflater.inflate(R.layout.bookgridview_item,null);
       				    ImageView mImage = (ImageView) linearlayout.findViewById(R.id.recommend_bookImage);
       				    TextView shadowContent=(TextView) linearlayout.findViewById(R.id.recommend_bookAthor);
                        TextView mText = (TextView) linearlayout.findViewById(R.id.recommend_bookName);
       				    final MainRecomendPojo book=(MainRecomendPojo) list.get(i);
      			     String url="http://s.media-host.example/"+book.getProgramImg();
      				 // This branch calls the four-argument display overload and passes null for
      				 // the last two arguments.
      				 ApplicationHelper.fb.display(mImage, url, null,null);
      				 mText.setText(StringFilter(book.getProgramName()));
                     // The author is shown unfiltered, unlike the name, and both texts are forced
                     // visible.
                     shadowContent.setText(book.getAuthor());
                     shadowContent.setVisibility(View.VISIBLE);
                     mText.setVisibility(View.VISIBLE);
                 //点击事件
				 linearlayout.setOnClickListener(new OnClickListener() {								
					@Override
					public void onClick(View v) {
						
						Bundle bundle = new Bundle();
                        bundle.putString("bookId",""+ book.getProgramId());
                        bundle.putString("from", "Recommend");
                        BookContentFragment contentFragment=new BookContentFragment();
                        contentFragment.setArguments(bundle);
                        ((BaseActivity)context).loadFragment(contentFragment, true); 
					}
				});
				     //设置大小
              
				     int width=(ApplicationHelper.getApplicationHelper().getScreenWidth()-CommonUtils.dip2px(context, 22))/3;
				     // Same width rule as the other tiles, but the book branch has no else path.
				     // When params already exist, neither width nor height is changed.
				     LinearLayout.LayoutParams	params =(LinearLayout.LayoutParams) linearlayout.getLayoutParams();
				     RelativeLayout.LayoutParams imageLayouts=(android.widget.RelativeLayout.LayoutParams) mImage.getLayoutParams();
					if(linearlayout.getLayoutParams() ==null){
						 // Covers use a 150:198 portrait ratio. With width 338, the cover height
						 // is 338*198/150 = 446 after integer division, plus 44 dp for the title
						 // and author.
						 params= new LinearLayout.LayoutParams(width, (width*198)/150+CommonUtils.dip2px(context, 44));
		            }
					// The params are attached before the margins are set. Since they are the same
					// object passed to addView, the margins below still take effect.
					linearlayout.setLayoutParams(params);
                    if(imageLayouts == null){
                        // The image gets the same portrait height so it fills the area reserved
                        // above the text.
                        imageLayouts = new RelativeLayout.LayoutParams(width, (width *198)/150);
                    }else {
                        imageLayouts.height = (width *198)/150;
                    }
                    mImage.setLayoutParams(imageLayouts);
                    // The last book gets no right gap, matching the other branches.
                    if(i==list.size()-1){
                        params.setMargins(0, 0, 0, 4);
                    }else{
                        params.setMargins(0, 0, divide,4);
                    }
                    addView(linearlayout, params);               
    				}
        	 }
    	
		}
    /**  
     * 全角转半角  
     *   
     * @param input  
     *            String.  
     * @return 半角字符串.  
     */
    public static String ToDBC(String input) {
      // Works on a copy of the characters and returns a new string. A null input throws
      // NullPointerException.
      char[] c = input.toCharArray();
      for (int i = 0; i < c.length; i++) {
        // Code 12288 becomes an ordinary space (32), and the loop moves to the next character.
        if (c[i] == 12288) {
          c[i] = (char) 32;
          continue;
        }
        // Each code strictly between 65280 and 65375 is shifted down by 65248. For example, 65313
        // becomes 65, which is 'A'. Codes outside that range are kept as they are.
        if (c[i] > 65280 && c[i] < 65375)
           c[i] = (char) (c[i] - 65248);
      }
      return new String(c);
    }

    /**
     * 将中文标点替换为英文标点，并去掉『』
     * @param str
     * @return
     */
      public static String StringFilter(String str) throws PatternSyntaxException {
        // A null input throws NullPointerException here. The replaced characters are not regex
        // metacharacters, so each replaceAll acts as a literal replacement. For example,
        // "【新闻】：今日！" becomes "[新闻]:今日!".
        str = str.replaceAll("【", "[").replaceAll("】", "]")  
         .replaceAll("！", "!").replaceAll("，", ",")
         .replace("：", ":"); 
         
        // The pattern is fixed, so the declared PatternSyntaxException cannot arise from it. It is
        // compiled again on every call.
        String   regEx="[『』]"; // 清除掉特殊字符 
        Pattern p = Pattern.compile(regEx); 
        Matcher m = p.matcher(str); 
        // Removes every 『 and 』 and then trims surrounding whitespace. For example, " 『好书』 "
        // becomes "好书".
        return m.replaceAll("").trim();
    }
  
}
