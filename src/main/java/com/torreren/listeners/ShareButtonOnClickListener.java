/*
 * Opens a share popup for one program when its view is clicked, after checking the hosting
 * activity's network and login state. One constructor takes the program fields directly. The other
 * pulls id, name, channel and image out of a LiveVideo, Video, Audio, Book or Microblog, chosen by
 * the type string. onClick hands those fields and the view list to SharePopupWindow, or sends the
 * user to login. The hosting Activity must be a BaseActivity, since every branch of onClick casts
 * to it.
 */
package com.torreren.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.Video;
import com.torreren.utils.ToaskShow;
import com.torreren.views.SharePopupWindow;
import com.pelredex.dyst.R;

import java.util.List;

public class ShareButtonOnClickListener implements View.OnClickListener
{

	private Activity context;
	private String programType;
	private int programId;
	private String programName;
	/**
	 * Defaults that remain when nothing overwrites them: the four-argument constructor sets
	 * neither field, and the live types set no channel name.
	 */
	private String channelName = "noChannel";
	private String channelId = "-1";
	private String imgUrl;
	private Boolean isFullScreen = false;
	private List<View> list;

	public ShareButtonOnClickListener(Activity context, String programType,
			int programId, String programName)
	{
		super();
		this.context = context;
		this.programType = programType;
		this.programId = programId;
		this.programName = programName;
	}

	/**
	 * The object must match the type string, or the cast throws ClassCastException. An unknown
	 * type leaves programId 0, name and image null, and the channel defaults in place.
	 */
	public ShareButtonOnClickListener(Activity context, String programType,
			Object object, Boolean isFullScreen, List<View> list)
	{
		this.context = context;
		this.programType = programType;
		this.list = list;
		if ("liveVideo".equals(programType) || "liveAudio".equals(programType))
		{
			LiveVideo liveVideo = (LiveVideo) object;
			this.programId = liveVideo.getLiveVideoId();
			this.programName = liveVideo.getProgramName();
			this.imgUrl = liveVideo.getFlagImg();
			// For live items the channel id is the program id itself, so a live video with id 7
			// gets channel id "7".
			this.channelId = programId + "";
		}
		else if ("video".equals(programType) || "netVideo".equals(programType))
		{
			Video video = (Video) object;
			this.programId = video.getVideoId();
			this.programName = video.getVideoName();
			this.channelName = video.getChannelName();
			this.imgUrl = video.getVideoImg();
			this.channelId = video.getSonType() + "";
		}
		else if ("audio".equals(programType) || "music".equals(programType))
		{
			Audio audio = (Audio) object;
			this.programId = audio.getAudioId();
			this.programName = audio.getAudioName();
			this.channelName = audio.getSonTypeString();
			this.imgUrl = audio.getAudioImg();
			this.channelId = audio.getSonType() + "";
		}
		else if ("book".equals(programType))
		{
			Book b = (Book) object;
			this.programId = b.getBookId();
			this.programName = b.getBookName();
			this.channelName = b.getAuthor();
			this.imgUrl = b.getBookImg();
			this.channelId = b.getBelongType() + "";
		}
		else if ("microblog".equals(programType))
		{
			Microblog m = (Microblog) object;
			this.programId = m.getMicroblogId();
			this.programName = m.getMicroblogName();
			this.channelName = m.getItemsName();
			this.imgUrl = m.getFlagImgBak();
			this.channelId = m.getMicroblogType() + "";
		}
		this.isFullScreen = isFullScreen;
	}

	@Override
	public void onClick(View v)
	{
		// The network check comes first: when offline, only a share-failure toast is shown and no
		// popup or login step follows.
		if (!((BaseActivity) context).isNetOk())
		{
			// 未联网
			ToaskShow.showToast((BaseActivity) context, 
					((BaseActivity) context).getResources().getString(
							R.string.share_fail),
					Toast.LENGTH_LONG);
		}
		else
		{
			// 已联网
			if (((BaseActivity) context).isLogined())
			{
				BaseActivity mActivity = (BaseActivity) context;
				if (mActivity.isNetOk())
				{
					SharePopupWindow pop = new SharePopupWindow(context,
							programType, programId, programName, channelName,
							channelId, imgUrl, list);

					// In full screen the popup is centered over the decor view; otherwise it is
					// anchored to the bottom edge.
					if (isFullScreen)
						pop.showAtLocation(context.getWindow().getDecorView(),
								Gravity.CENTER, 0, 0);
					else
						pop.showAtLocation(context.getWindow().getDecorView(),
								Gravity.BOTTOM, 0, 0);
				}
				else
				{
					ToaskShow.showToast(mActivity, mActivity.getResources().getString(R.string.net_no_net),
							Toast.LENGTH_SHORT);
				}
			}
			else
			{
				// When not logged in and in full screen, a yes/no dialog is shown, and only its
				// positive button calls videoJumpToLoginPage(true). Outside full screen that jump
				// happens at once.
				if (isFullScreen)
				{
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage(
									(String) context.getResources()
											.getText(R.string.video_login_tip))
							.setPositiveButton("是",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											dialog.dismiss();
											((BaseActivity) context)
													.videoJumpToLoginPage(true);
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											dialog.dismiss();
										}
									}).show();
				}
				else
				{
					((BaseActivity) context).videoJumpToLoginPage(true);
				}
			}
		}
	}
}
