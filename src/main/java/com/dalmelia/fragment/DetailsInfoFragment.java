/*
 * Shows the detail page of one app inside AppDetailsActivity and lets the user submit a
 * one-to-five star rating. init takes the item from the host activity, initView binds views and
 * starts a loading spinner, setViewData fills the fields the item already holds, and getData posts
 * the item's sku, the device MAC and the MyApplication category and mode to a detail endpoint on a
 * PostDataThread. Replies reach handlerMessage, which fills compatibility, languages, update
 * notes, update time and screenshots, and reads is_star into isstar. The grade button opens
 * setstarUI only when isstar is 0 and the download button shows a finished or open state; a
 * successful submit sets isstar to 1.
 */
package com.dalmelia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.images.ShowImageListActivity;
import com.dalmelia.other.RotationLoadingView;
import com.dalmelia.scan.ChatType;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.ToastUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsInfoFragment  extends BaseFragment{
	
	private AppDetailsActivity detailsActivity;
	private TextView tv_title,tv_type,tv_updatetime,tv_version,tv_filesize,tv_downloadnum,tv_jianrong,tv_language;
	
	private TextView tv_news,tv_contents;
	private LinearLayout ll_gallery,ll_loading_image;
	private HorizontalScrollView hs_images;
	private RotationLoadingView mItemLoadingImage;
	private GameDetailItem item;
	private TextView grade_btn;
	/**
	 * Current rating dialog, kept so the 9011 reply can dismiss it.
	 */
	private BaseDialog dialog;
	/**
	 * Rating state: -1 until the detail reply arrives, then the parsed is_star value (0 means not
	 * yet rated), and 1 after a successful submit.
	 */
	private int isstar = -1;
	/**
	 * Chosen star count, 1 to 5, sent as "star" by postStarThread.
	 */
	private int checkstar =5;
	/**
	 * Taken from the static AppDetailsActivity.detail; used for toasts, the dialog, the MAC lookup
	 * and the star post.
	 */
	private Context mContext;
	/**
	 * Must be called before init, since init reads detailsActivity.item and would throw on null.
	 */
	public void setDetailsActivity(AppDetailsActivity detailsActivity) {
		this.detailsActivity = detailsActivity;
	}
	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_details_info);
		isFrist = true;
		item = detailsActivity.item;
		mContext = AppDetailsActivity.detail;
	}
	@Override
	protected void initView(View rootview) {
		tv_title = (TextView) rootview.findViewById(com.dalmelia.apdemo.R.id.tv_title);
		tv_type =  (TextView) rootview.findViewById(R.id.tv_type);
		tv_updatetime=(TextView) rootview.findViewById(R.id.tv_updatetime);
		tv_version = (TextView) rootview.findViewById(R.id.tv_version);
		tv_filesize = (TextView) rootview.findViewById(R.id.tv_filesize);
		tv_downloadnum = (TextView) rootview.findViewById(R.id.tv_downloadnum);
		tv_contents = (TextView) rootview.findViewById(R.id.tv_contents);
		ll_gallery = (LinearLayout) rootview.findViewById(R.id.ll_gallery);
		hs_images = (HorizontalScrollView) rootview.findViewById(R.id.hs_images);
		tv_news = (TextView) rootview.findViewById(R.id.tv_news);
		tv_jianrong = (TextView) rootview.findViewById(R.id.tv_jianrong);
		tv_language=(TextView) rootview.findViewById(R.id.tv_language);
		mItemLoadingImage = (RotationLoadingView) rootview.findViewById(R.id.item_loading_image);
		ll_loading_image = (LinearLayout) rootview.findViewById(R.id.ll_loading_image);
		// The spinner keeps turning until a detail reply either shows screenshots or finds none.
		mItemLoadingImage.startRotationAnimation();
		
		grade_btn = (TextView) rootview.findViewById(R.id.grade_btn);
		
	}
	@Override
	protected void setViewData() {
		
		// Only fields the item already carries are set here; the rest wait for the detail reply.
		if(item!=null){
			tv_title.setText(item.getCreator());
			tv_type.setText(item.getCategory_name());
			tv_version.setText(item.getVersion());
			tv_filesize.setText(item.getFile_size());
			// Adding an empty string makes the argument a String, so the text overload of setText
			// is used rather than the int resource-id one.
			tv_downloadnum.setText(item.getDown_count()+"");
			try {
				String strSend = new String(item.getDetail().getBytes(),"UTF-8");
				tv_contents.setText(strSend);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// The screenshot strip stays hidden unless the reply supplies sample pictures.
		hs_images.setVisibility(View.GONE);
	}
	@Override
	protected void initEvent() {
		grade_btn.setOnClickListener(this);
	}
	@Override
	protected void getData() {
		getDataThread();
	}
	private void getDataThread(){
		String url = "http://admin.appstore.example:81/api/v3/apps/detail";
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("sku", item.getSku());
		MyUtils.getInstance();
		String mac = MyUtils.getLocalMacAddressFromWifiInfo(mContext);
		// A null MAC becomes an empty string so the post map never holds null for app_mac.
		if(mac==null){
			mac = "";
		}
		mapPost.put("app_mac",mac);
		String category_id = MyApplication.NOW_ROBOT_TYPE;
		String use_model = MyApplication.NOW_ROBOT_MENU_TYPE;
		mapPost.put("category_id", category_id);
		mapPost.put("use_model", use_model);
		// The two codes match cases in handlerMessage: 32768 carries the JSON reply and 39321
		// takes the failure branch.
		PostDataThread postThread = new PostDataThread(getActivity(),url,mapPost,
				handler,32768,39321);
		postThread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade_btn:
				// Acts only while the button still shows the nomessages text; once it shows
				// messagesok, clicks do nothing.
				if(grade_btn.getText().toString().equals(getResources().getString(R.string.nomessages))){
					//判断应用是否下载，默认为未下载
					String downbtnstr = getParse().isNull(detailsActivity.detail_download.getText());
					// Rating is allowed only when the download button text equals down_success or
					// open; otherwise a toast asks the user to download first.
					if(!downbtnstr.equals(getResources().getString(R.string.down_success))&&
							!downbtnstr.equals(getResources().getString(R.string.open))){
						ToastUtils.showToast(mContext, getResources().getString(R.string.ifdown));
						return;
					}
					//只有未评分(isstar为0)时才弹出评分框
					if(isstar==0){
						setstarUI();
					}
				}
			break;

		default:
			break;
		}
	}
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 32768:
			JSONObject appobj = (JSONObject) msg.obj;
			if(appobj!=null){
				try {
					JSONObject array = appobj.getJSONObject("data");
					if(array!=null){
						String compatibility = getParse().isNull(array.get("compatibility"));
						String langsupport = getParse().isNull(array.get("support_languages"));
						String langstr = "";
						// Empty text skips the split, so langstr stays empty and the detail3
						// default is shown.
						if(langsupport.length()>0){
							String[] langsupportlist = langsupport.split(",");
							// Each code is mapped by ChatType and joined with commas, e.g. "a,b"
							// gives mapped(a) + "," + mapped(b); a single code takes the else-if
							// branch with no comma.
							if(langsupportlist.length>1){
								for (int i = 0; i < langsupportlist.length; i++) {
									if(i>0&&i<langsupportlist.length){
										langstr+=","+new ChatType(getActivity()).langsupportChatType(langsupportlist[i]);
									}else{
										langstr+=new ChatType(getActivity()).langsupportChatType(langsupportlist[i]);
									}
								}
							}else if(langsupportlist.length>0){
								langstr +=new ChatType(getActivity()).langsupportChatType(langsupportlist[0]);
							}
						}
						String updatenews  = getParse().isNull(array.get("update_detail"));
						
						
						String samplepic = getParse().isNull(array.get("samplepics"));
						String updateTime = getParse().isNull(array.get("update_time"));
						// Text of three characters or fewer, such as "" or "[]", is treated as no
						// screenshots and only stops the spinner.
						if(samplepic.length()>3){
							JSONArray samarray = new JSONArray(samplepic);
							if(samarray!=null&&samarray.length()>0){
								List<String> imgList=new ArrayList<>();
								// Entries with an empty path are skipped, so imgList can be
								// shorter than the JSON array.
								for (int i = 0; i < samarray.length(); i++) {
									JSONObject samobj = samarray.getJSONObject(i);
									if(samobj!=null){
										String imgurl = samobj.getString("path");
										if(imgurl!=null&&imgurl.length()>0){
											imgurl = ""+imgurl;
											imgList.add(imgurl);
										}
									}
								}
								hs_images.setVisibility(View.VISIBLE);
								setImageUI(imgList);
							}
						}else{
							ll_loading_image.setVisibility(View.GONE);
							mItemLoadingImage.stopRotationAnimation();
						}
						
						if(compatibility.length()>0){
							tv_jianrong.setText(compatibility);
						}else{
							tv_jianrong.setText(getResources().getString(R.string.detail2));
						}
						if(langstr.length()>0){
							tv_language.setText(langstr);
						}else{
							tv_language.setText(getResources().getString(R.string.detail3));
						}
						
						if(updatenews.length()>0){
							tv_news.setText(updatenews);
						}else{
							tv_news.setText(getResources().getString(R.string.detail1));
						}
						tv_updatetime.setText(updateTime);
						// A nonzero value greys the button and shows messagesok; 0 leaves it live
						// so onClick can open the rating dialog.
						isstar = getParse().parseInt(array.get("is_star"));
						if(isstar!=0){
							grade_btn.setTextColor(getResources().getColor(R.color.gray));
							grade_btn.setText(getResources().getString(R.string.messagesok));
						}
					}
				} catch (Exception e) {
					tv_news.setText(getResources().getString(R.string.detail1));
					tv_jianrong.setText(getResources().getString(R.string.detail2));
					tv_language.setText(getResources().getString(R.string.detail3));
					ll_loading_image.setVisibility(View.GONE);
					mItemLoadingImage.stopRotationAnimation();
				}
			}else{
				tv_news.setText(getResources().getString(R.string.detail1));
				tv_jianrong.setText(getResources().getString(R.string.detail2));
				tv_language.setText(getResources().getString(R.string.detail3));
			}
			break;
		// Both failure codes show the same default texts as a failed parse.
		case 39320:
			Log.i("tsg", "获取应用详情失败");
			tv_news.setText(getResources().getString(R.string.detail1));
			tv_jianrong.setText(getResources().getString(R.string.detail2));
			tv_language.setText(getResources().getString(R.string.detail3));
			break;
		case 39321:
			Log.i("tsg", "获取应用详情失败");
			tv_news.setText(getResources().getString(R.string.detail1));
			tv_jianrong.setText(getResources().getString(R.string.detail2));
			tv_language.setText(getResources().getString(R.string.detail3));
			break;
		// Reply to postStarThread: a true "data" sets isstar to 1, closes the dialog and greys the
		// button, while false only shows a toast and leaves the dialog open for another try.
		case 9011:
			JSONObject sobj = (JSONObject) msg.obj;
			if(sobj!=null){
				try {
					boolean isok = sobj.getBoolean("data");
					if(isok){
						isstar = 1;
						ToastUtils.showToast(mContext, mContext.getString(R.string.resume_success));
						dialog.dismiss();
						grade_btn.setTextColor(getResources().getColor(R.color.gray));
						grade_btn.setText(getResources().getString(R.string.messagesok));
					}else{
						ToastUtils.showToast(mContext, mContext.getString(R.string.resume_failure));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		// Failure code passed by postStarThread; only a toast is shown.
		case 20480:
			ToastUtils.showToast(mContext, getResources().getString(R.string.pleaseweb));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Appends one inflated image view per URL to ll_gallery, then stops the spinner; tapping an
	 * image opens ShowImageListActivity with the whole list and that image's index.
	 */
	public void setImageUI(final List<String> imglist){
		for (int i = 0; i < imglist.size(); i++) {
			// A final copy of the index is needed so the anonymous listener can capture it.
			final int position = i ;
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_image, null);
			ImageView img = (ImageView) view.findViewById(R.id.iv_image);
			String imgurl= imglist.get(i);
			Log.i("快照url", imgurl);
			imageLoader.displayImage(imgurl,img,options);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//跳到图片查看
					Intent intent = new Intent(getActivity(),ShowImageListActivity.class);
					Bundle bundle=new Bundle();
					// The cast works for the ArrayList built in handlerMessage; a list type that
					// is not Serializable would throw here.
					bundle.putSerializable("selectedList", (Serializable) imglist);
					bundle.putSerializable("selectednum", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			ll_gallery.addView(view);
		}
		ll_loading_image.setVisibility(View.GONE);
		mItemLoadingImage.stopRotationAnimation();
	}
	
	public void setstarUI(){
		// Reset on every opening, so an unchanged dialog submits 5 stars.
		checkstar = 5;
		final View viewdialog = ((LayoutInflater)mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_stars, null);
		dialog = new BaseDialog(mContext);
		dialog.setContentView(viewdialog);
		dialog.show();
		// Size comes from the y910 and y680 dimensions and is set after show().
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
		params.width=mContext.getResources().getDimensionPixelSize(R.dimen.y910);
		params.height=mContext.getResources().getDimensionPixelSize(R.dimen.y680);
		dialog.getWindow().setAttributes(params); 
		// Replaces the window's default background with an empty drawable.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
			
		final ImageView iv_star01 = (ImageView) viewdialog.findViewById(R.id.iv_star01);
		final ImageView iv_star02 = (ImageView) viewdialog.findViewById(R.id.iv_star02);
		final ImageView iv_star03 = (ImageView) viewdialog.findViewById(R.id.iv_star03);
		final ImageView iv_star04 = (ImageView) viewdialog.findViewById(R.id.iv_star04);
		final ImageView iv_star05 = (ImageView) viewdialog.findViewById(R.id.iv_star05);
		TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
		TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
		
		// Each star listener fills stars 1..n, empties the rest and sets checkstar to n; tapping
		// star 3, for example, fills the first three and sets 3.
		iv_star01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_star01.setImageResource(R.drawable.star_true);
				iv_star02.setImageResource(R.drawable.star_false);
				iv_star03.setImageResource(R.drawable.star_false);
				iv_star04.setImageResource(R.drawable.star_false);
				iv_star05.setImageResource(R.drawable.star_false);
				checkstar = 1;
			}
		});
		iv_star02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_star01.setImageResource(R.drawable.star_true);
				iv_star02.setImageResource(R.drawable.star_true);
				iv_star03.setImageResource(R.drawable.star_false);
				iv_star04.setImageResource(R.drawable.star_false);
				iv_star05.setImageResource(R.drawable.star_false);
				checkstar = 2;
			}
		});
		iv_star03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_star01.setImageResource(R.drawable.star_true);
				iv_star02.setImageResource(R.drawable.star_true);
				iv_star03.setImageResource(R.drawable.star_true);
				iv_star04.setImageResource(R.drawable.star_false);
				iv_star05.setImageResource(R.drawable.star_false);
				checkstar = 3;
			}
		});
		iv_star04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_star01.setImageResource(R.drawable.star_true);
				iv_star02.setImageResource(R.drawable.star_true);
				iv_star03.setImageResource(R.drawable.star_true);
				iv_star04.setImageResource(R.drawable.star_true);
				iv_star05.setImageResource(R.drawable.star_false);
				checkstar = 4;
			}
		});
		iv_star05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_star01.setImageResource(R.drawable.star_true);
				iv_star02.setImageResource(R.drawable.star_true);
				iv_star03.setImageResource(R.drawable.star_true);
				iv_star04.setImageResource(R.drawable.star_true);
				iv_star05.setImageResource(R.drawable.star_true);
				checkstar = 5;
			}
		});
		
		// The dialog stays open here; only a true 9011 reply dismisses it.
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//调用接口提交数据到后台
				postStarThread();
			}
		});
		// Cancelling leaves isstar at 0, so the grade button can reopen the dialog.
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Posts sku, MAC, the chosen star count as text and the MyApplication category and mode; the
	 * reply returns as 9011 or, on failure, 20480.
	 */
	public void postStarThread(){
		String url = "http://admin.appstore.example:81/api/v2/apps/user/star";
		Map<String, String> map = new HashMap<String, String>();
		MyUtils.getInstance();
		String mac = MyUtils.getLocalMacAddressFromWifiInfo(mContext);
		if(mac==null){
			mac = "";
		}
		map.put("app_mac",mac);
		map.put("sku", item.getSku());
		map.put("star", checkstar+"");
		String category_id = MyApplication.NOW_ROBOT_TYPE;
		String use_model = MyApplication.NOW_ROBOT_MENU_TYPE;
		map.put("category_id", category_id);
		map.put("use_model", use_model);
		PostDataThread postThread = new PostDataThread(mContext, url
				, map, handler, 9011,20480);
		postThread.start();

	}
	
}
