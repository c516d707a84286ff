/*
 * An auto-playing image carousel. setData builds one indicator dot per entry, attaches an adapter
 * whose pages are BannerFragments showing each entry's "imgCN" image, and starts a TimeThread.
 * While isPlay is set and the list is not empty, that thread posts the next page index every 2
 * seconds, and the handler moves the pager on the UI thread. The page listener keeps the dots, the
 * "titleCN" title and the clicked position in step, and pauses play while a page is mid-scroll.
 * The host drives play through onResume, onPause and onDestroy.
 */
package com.dalmelia.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.appsphone.R;
import com.dalmelia.other.BannerFragment;
import com.dalmelia.other.OnItemClickListener;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.apdemo.util.Parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轮播图
 */
public class MyBannerView extends LinearLayout implements com.dalmelia.other.OnClickListener{
	
	private BannerViewPager bvp_banner;
	private TextView tv_title;
	private RelativeLayout rl_banner;
	private LinearLayout ll_diandian_parent;
	private int stateFalse;//未点中图片
	private int stateTrue;//点中图片
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	private int oldIndex;
	private boolean isPlay;//是否自动轮播
	private TimeThread mTimeThread;//时间类
	private int indexWidth,indexHeight,indexParentWidth,indexParentHeight;//下标宽高
	private boolean isQuote;//线程是否退出
	private OnItemClickListener l;
	private int position = 0;
	
	
	public MyBannerView(Context context) {
		super(context);
		init();
	}
	public MyBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MyBannerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		//id
		View view = LayoutInflater.from(getContext()).inflate(R.layout.my_banner, null);
		bvp_banner = (BannerViewPager) view.findViewById(R.id.bvp_banner);
		tv_title = (TextView) view.findViewById(com.dalmelia.apdemo.R.id.tv_title);
		rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        ll_diandian_parent = (LinearLayout) view.findViewById(R.id.ll_diandian_parent);
        addView(view);
        ViewGroup.LayoutParams lp = ll_diandian_parent.getLayoutParams();
        indexHeight = indexParentHeight = lp.height;
        indexWidth = indexParentWidth = lp.width;
        indexHeight = indexParentHeight;
        indexWidth = indexParentHeight;
        isPlay = true;
        isQuote = false;
	}
	
	/**
	 * 设置下标小点的高度及宽度
	 * @param width
	 * @param height
	 */
	public MyBannerView setIndexSide(int width, int height){
		// Height is capped at the dot container's layout height, but width is not capped. Only
		// dots built by a later setData use these values.
		indexHeight = height > indexParentHeight ? indexParentHeight : height;
		indexWidth = width;
		return this;
	}
	
	/**
	 * 设置下标图片，R.drawable
	 */
	public MyBannerView setIndexImageResource(int resIdTrue,int resIdFalse){
		stateTrue = resIdTrue;
		stateFalse = resIdFalse;
		return this;
	}
	
	/**
	 * 设置下标布局背景颜色
	 */
	public MyBannerView setIndexBackgroundColor(int color){
		rl_banner.setBackgroundColor(color);
		return this;
	}
	
	/**
	 * 设置下标布局背景图片，R.drawable
	 */
	public MyBannerView setIndexBackgroundResource(int resid){
		rl_banner.setBackgroundResource(resid);
		return this;
	}
	
	/**
	 * 是否显示标题，并且设置下标位置
	 */
	public MyBannerView setTitleVisibility(int visibility){
		tv_title.setVisibility(visibility);
		//重新设置ll_diandian_parent宽高度
		ViewGroup.LayoutParams lp = ll_diandian_parent.getLayoutParams();
		// When the title is VISIBLE or INVISIBLE the dot row wraps its content; when it is GONE
		// the row spans the full width.
		if(visibility == View.VISIBLE || visibility == View.INVISIBLE){
			lp.width = LayoutParams.WRAP_CONTENT;
		}else{
			lp.width = LayoutParams.MATCH_PARENT;
		}
		ll_diandian_parent.setLayoutParams(lp);
		return this;
	}
	
	/**
	 * 下标布局摆放处
	 */
	public MyBannerView setIndexGravity(int gravity){
		// TOP and BOTTOM are ignored; any other gravity is combined with vertical centering.
		if(gravity != Gravity.TOP && gravity != Gravity.BOTTOM){
			ll_diandian_parent.setGravity(Gravity.CENTER_VERTICAL | gravity);
		}
		return this;
	}
	
	/**
	 * 设置图片和对应事件
	 */
	public void setData(List<Map<String,Object>> list,FragmentManager fragmentManager){
		// A null list becomes an empty one, which gives no dots and no pages; the timer thread
		// still starts but only idles.
		if(list == null){
			list = new ArrayList<Map<String,Object>>();
		}
		this.list = list;
		ll_diandian_parent.removeAllViews();
		imageViewList.clear();
		for(int i = 0;i < this.list.size();i++){
			ImageView iv = new ImageView(getContext());
			int pleft = MyUtils.getInstance().dp2px(getContext(), 3);
			iv.setPadding(pleft,0,pleft,0);
			// Each dot gets pleft of padding on both sides, so its width is indexWidth + 2 *
			// pleft. For example, if dp2px returns 6, a 10 px dot becomes 22 px wide.
			LinearLayout.LayoutParams lp = new LayoutParams(indexWidth + pleft * 2, indexHeight);
			iv.setLayoutParams(lp);
			if(i == 0){
				iv.setImageResource(stateTrue);
				tv_title.setText(Parse.getInstance().isNull(list.get(0).get("titleCN")));
				oldIndex = i;
			}else{
				iv.setImageResource(stateFalse);
			}
			ll_diandian_parent.addView(iv);
			imageViewList.add(iv);
		}
		bvp_banner.setAdapter(new MyBannerPagerAdapter(fragmentManager));
		bvp_banner.setCurrentItem(0);
		bvp_banner.setOnPageChangeListener(new MyOnPageChangeListener());
		isPlay = true;
		isQuote = false;
		// A new thread starts only when none is running, so a later setData reuses the running
		// thread, which then reads the new list.
		if(!isAlive(mTimeThread)){
			mTimeThread = new TimeThread();
			mTimeThread.start();
		}
	}
	
	//是否启动
	private boolean isAlive(Thread thread){
		return thread != null && thread.isAlive();
	}
	
	/**
	 * 不休眠
	 */
	public void onResume(){
		isPlay = true;
	}
	
	/**
	 * 休眠
	 */
	public void onPause(){
		isPlay = false;
	}
	
	/**
	 * 销毁
	 */
	public void onDestroy(){
		// The thread only notices the stop after its current sleep ends.
		isQuote = true;
		// Clearing the handler makes the timer thread stop on its next tick.
		handler = null;
	}
	
	/**
	 * 返回viewPager
	 */
	public BannerViewPager getBannerViewPager(){
		return bvp_banner;
	}
	
	/**
	 * 设置点击事件
	 */
	public void setOnItemClickListener(OnItemClickListener l){
		this.l = l;
	}
	
	@Override
	public void onClick(View v) {
		if(l != null){
			// Passes the list as an ArrayList, copying it only when it is another List type,
			// together with the last selected page as the position.
			l.itemClick(v, list instanceof ArrayList ? (ArrayList<Map<String, Object>>) list : new ArrayList<Map<String, Object>>(list), position);
		}
	}
	
	class MyBannerPagerAdapter extends FragmentStatePagerAdapter{

		public MyBannerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			// Each page is sized to this banner's own layout params.
			BannerFragment bf = new BannerFragment(lp.width,lp.height,Parse.getInstance().isNull(list.get(position).get("imgCN")));
			bf.setOnClickListener(MyBannerView.this);
			return bf;
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			//当positionOffset不为0时,暂停轮播
			if(positionOffset != 0){
				// While the page is being dragged or animating, auto play pauses; once settled,
				// the timer moves on to the page after the current one.
				isPlay = false;
			}else{
				if(mTimeThread != null){
					// The TimeThread index is reduced modulo the list size, so this wraps around.
					// For example, with 3 pages, settling on page 2 sets index 3, and 3 % 3 shows
					// page 0 next.
					mTimeThread.setIndex(position + 1);
				}
				isPlay = true;
			}
		}

		@Override
		public void onPageSelected(int position) {
					imageViewList.get(position).setImageResource(stateTrue);
					imageViewList.get(oldIndex).setImageResource(stateFalse);
					// oldIndex tracks the lit dot, so each page change touches only two dots.
					oldIndex = position;
					tv_title.setText(Parse.getInstance().isNull(list.get(position).get("titleCN")));
					MyBannerView.this.position = position;
		}
	}
	
	/**
	 * 休眠线程
	 */
	class TimeThread extends Thread{
		private int index = 0;
		@Override
		public void run() {
			super.run();
			while(true){
				try {
					if(isPlay &&  list.size() > 0){
						// The handler is read once into a local, so onDestroy clearing the field
						// cannot null it between the check and its use.
						Handler h = handler;
						if(h == null){
							return;
						}
						Message msg = h.obtainMessage();
						// index grows without bound and is reduced modulo the current list size.
						// With 4 images, indexes 0, 1, 2, 3, 4 give pages 0, 1, 2, 3, 0.
						msg.obj = index % list.size();
						index++;
						msg.what = 0;
						h.sendMessage(msg);
						//2秒切换一次
						sleep(2000);
					}else{
						//0.1秒检测一次
						sleep(100);
					}
					// The exit flag is checked after every sleep, whether or not a page was
					// posted.
					if(isQuote){
						return;
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop carries on.
					e.printStackTrace();
				}
			}
		}
		
		void setIndex(int index){
			this.index = index;
		}
	}
	
	/**
	 * A Handler made with no arguments binds to the looper of the thread that creates this view,
	 * normally the UI thread, so handleMessage can safely move the pager.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int index = (Integer)msg.obj;
				bvp_banner.setCurrentItem(index);
				break;

			default:
				break;
			}
		}
	};
}
