/*
 * Base activity with the same helpers for opening the main screen, the dialer and image
 * compression, plus a swipe gesture that closes the activity. dispatchTouchEvent feeds every touch
 * into a lazily created VelocityTracker and remembers where the finger went down. On each move it
 * calls finish() if the finger has gone right far enough from a start left of raw X 70, without
 * much vertical travel or speed. Every event is then passed on to the normal dispatch, so child
 * views still get their touches.
 */
package com.dalmelia.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.dalmelia.activity.MainActivity;
import com.dalmelia.utils.MyUtils;

import java.util.ArrayList;
import java.util.logging.Handler;

/**
 * @function 添加了启动主界面的基类
 */
public abstract class MyBaseFragmentActivity extends BaseFragmentActivity{
	
    /**
     * Created on the first touch and released on ACTION_UP only when the gesture began left of raw
     * X 70; otherwise it stays and keeps collecting later events.
     */
    private VelocityTracker mVelocityTracker;	//用于滑动时得到不同方向上的移动速度
    private float  xDown;					//在滑动控件上按下屏幕时记录的X坐标
    private float  yDown;					//在滑动控件上按下屏幕时记录的Y坐标
    private float  xMove;					//手指滑动时的X坐标
    private float  yMove;					//手指滑动时的Y坐标
    /**
     * Distances are in raw screen pixels; YSPEED_MIN is in pixels per second, because
     * getScrollVelocity asks for units per 1000 ms.
     */
    private static final int XDISTANCE_MIN = 50;	//X的最小滑动距离
    private static final int YDISTANCE_MIN = 100;	//Y的最大滑动距离
    private static final int YSPEED_MIN = 1000;		//Y方向上的最大移动速度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    /**
     * @function 启动主界面
     */
    protected void startHomeActivity(){
    	  Intent intent = new Intent();
    	intent.setClass(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    	startActivity(intent);
    }
    
    /**
     * @function 启动拨号界面
     */
    protected void startPhone(String num){
    	// A null or empty number is ignored and nothing is started.
    	if(num != null && !"".equals(num)){
	    	Intent phone = new Intent(
	                Intent.ACTION_DIAL,
	                Uri.parse("tel:" + num));
	    	phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(phone);
    	}
    }
	
	/**
     * @function 启动压缩图片并返回所有压缩图片路径的线程
     * @param handler   返回线程压缩图片返回结果handler
     * @param reduceOk  压缩图片成功时handler 的msg.what
     * @param reduceFail &#x538b;&#x7f29;&#x56fe;&#x7247;&#x5931;&#x8d25;&#x65f6;handler &#x7684;msg.what  
     * @param imgPaths 需要压缩的原图片的绝对路径,可以是多个
     */
    protected void startReduceImgRunnable(Handler handler,int reduceOk,int reduceFail,String... imgPaths){
    	// Each call starts a separate thread, so the result always arrives later through the
    	// handler.
    	new ReduceImgRunnable(handler,reduceOk,reduceFail,imgPaths).start();
    }
    
    
    /**
     * @function 对图片进行压缩
     */
    class ReduceImgRunnable extends Thread{
    	Handler handler;
    	String[] imgPaths;
    	int reduceOk;
    	int reduceFail;
    	public ReduceImgRunnable(Handler handler,int reduceOk,int reduceFail,String... imgPaths) {
			super();
			this.handler = handler;
			this.reduceOk = reduceOk;
			this.reduceFail = reduceFail;
			this.imgPaths = imgPaths;
		}
    	
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();
			if(imgPaths != null){
				// The first path that reduceBitmap returns null for sends one reduceFail and
				// discards earlier results. An empty path array sends reduceOk with an empty list;
				// only a null array reaches the else branch.
				ArrayList<String> imgList = new ArrayList<String>();
				for(int i = 0;i < imgPaths.length;i++){
					String imgPath = MyUtils.getInstance().reduceBitmap(getApplicationContext(), 640, 960, imgPaths[i]);
					if(imgPath == null){
						sendHandler(reduceFail, null);
						return;
					}
					imgList.add(imgPath);
				}
				sendHandler(reduceOk, imgList);
			}else{
				sendHandler(reduceFail, null);
			}
		}
    }
    
    /*
	 * (non-Javadoc)
	 * 重写方法，实现滑动监听，如果滑动符合要求，则finish()这个Activity
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// The event is added before the switch, so the velocity read during ACTION_MOVE already
    	// includes the current event.
    	createVelocityTracker(event);
    	//得到VelocityTracker对象后，需要通过其将当前点击事件的信息加入进去，这样才方便算出其速率；
    	//加入后，并不会将事件分发给子控件，而是继续执行父类的dispatchTouchEvent方法进行处理
    	switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:{
	        	//当手指按下时，记录按下的坐标
	            xDown = event.getRawX();
	            // Raw coordinates are screen-based, so scrolling inside child views does not shift
	            // them.
	            yDown = event.getRawY();
	            break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	        	//当手指移动时获取当前手指坐标
	            xMove = event.getRawX();
	            yMove = event.getRawY();
	            //滑动距离
	            int distanceX = (int) (xMove - xDown);
	            int distanceY = (int) (yMove - yDown);
	            //获取当前纵向上的移动速度
	            int ySpeed = getScrollVelocity();
	            //判断横纵滑动距离及移动速度是否满足关闭的条件，
	            //若满足，则关闭当前Activity
	            if (distanceX > XDISTANCE_MIN && distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN  && ySpeed < YSPEED_MIN && xDown < 70) {
	                finish();
	            }
	            break;
	        }
	        case MotionEvent.ACTION_UP:{
	        	if(xDown < 70){
	        		recycleVelocityTracker();
	        	}
	        	
	            break;
	        }
	        default:
	            break;
        }
    	// Always forwarded, even after finish(), so the view tree handles the event as usual.
    	return super.dispatchTouchEvent(event);
    }
    
    /**
	* 创建VelocityTracker对象，并将触摸事件加入到VelocityTracker当中。
	*
	* @param event
	*            触摸事件
	*/
	private void createVelocityTracker(MotionEvent event) {
	    if (mVelocityTracker == null) {
	        mVelocityTracker = VelocityTracker.obtain();
	    }
	    mVelocityTracker.addMovement(event);
	}
	/**
	* 回收VelocityTracker对象。
	*/
	
	private void recycleVelocityTracker() {
	    // Clearing the field makes the next createVelocityTracker obtain a fresh tracker.
	    mVelocityTracker.recycle();
	    mVelocityTracker = null;
	}
	/**
	* 获取手指在内容区域的竖直滑动速度。
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
	    // A units value of 1000 gives pixels per second. Taking the absolute value treats upward
	    // and downward motion the same.
	    mVelocityTracker.computeCurrentVelocity(1000);
	    int velocity = (int) mVelocityTracker.getYVelocity();
	    return Math.abs(velocity);
	}
}
