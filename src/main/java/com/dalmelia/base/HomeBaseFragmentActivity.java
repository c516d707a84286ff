/*
 * Base activity that subclasses use to open the main screen, open the phone dialer with a number,
 * and compress images away from the UI thread. Compression runs in its own worker thread. The
 * thread reduces each given path through MyUtils.reduceBitmap with 640 and 960 as arguments. It
 * then reports either the list of resulting paths or a failure through sendHandler, using the
 * caller's what codes. The context field is set in onCreate, so it is null until onCreate has run.
 */
package com.dalmelia.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalmelia.activity.MainActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.utils.MyUtils;

import java.util.ArrayList;
import java.util.logging.Handler;

/**
 * @function 添加了启动主界面的基类
 */
public abstract class HomeBaseFragmentActivity extends BaseFragmentActivity implements Contants{
	public Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the activity itself, so subclasses can pass it wherever a Context is needed
		// without writing this.
		context = this;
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
        	Intent phone = new Intent(Intent.ACTION_DIAL,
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
    	// handler, never as a return value.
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
				ArrayList<String> imgList = new ArrayList<String>();
				// Paths are processed in input order, so the success list lines up index by index
				// with imgPaths.
				for(int i = 0;i < imgPaths.length;i++){
					String imgPath = MyUtils.getInstance().reduceBitmap(getApplicationContext(), 640, 960, imgPaths[i]);
					// The first path that reduceBitmap returns null for ends the whole run with a
					// single reduceFail message and no list. For example, with three paths where
					// the second fails, the third path is never processed and the first result is
					// discarded.
					if(imgPath == null){
						sendHandler(reduceFail, null);
						return;
					}
					imgList.add(imgPath);
				}
				sendHandler(reduceOk, imgList);
			}else{
				// This branch runs only for a null array. Calling with no paths at all gives an
				// empty array instead, which skips the loop and sends reduceOk with an empty list.
				sendHandler(reduceFail, null);
			}
		}
    }
}
