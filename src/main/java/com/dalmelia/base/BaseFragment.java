/*
 * Gives every fragment the same lifecycle skeleton, a main-thread handler and shared image loading
 * options. onCreateView needs init to have called setLayoutRes, because it inflates that id next;
 * the other hooks then run on the inflated root in a fixed order. Images shown with options and
 * animateImage get the waitnet placeholder and a fade-in.
 */
package com.dalmelia.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.appsphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Base of the app's fragments. onCreateView runs init (which sets the layout with setLayoutRes),
 * inflates the layout, then initView, setViewData, initEvent and getData; handler hands messages to
 * handlerMessage.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected boolean isFrist;
	/**
	 * Bound to the main looper, so handlerMessage always runs on the UI thread, whatever thread
	 * sent the message.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is detached are dropped, so handlerMessage
			// never runs on a fragment without an activity.
			if (isAdded()) {
				handlerMessage(msg);
			}
		}
	};
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * RGB_565 halves bitmap memory. The same placeholder covers loading, an empty uri and failure,
	 * and images are cached both in memory and on disk.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.waitnet).showImageForEmptyUri(R.drawable.waitnet)
			.showImageOnFail(R.drawable.waitnet).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/** Fades an image in the first time it is shown. */
	protected ImageLoadingListener animateImage = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				// Fades over 500 ms.
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	};
	private int layoutRes;

	protected void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init();
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View root = inflater.inflate(layoutRes, container, false);
		initView(root);
		setViewData();
		initEvent();
		getData();
		return root;
	}

	protected abstract void init();

	protected abstract void initView(View root);

	protected abstract void setViewData();

	protected abstract void initEvent();

	protected abstract void getData();

	protected abstract void handlerMessage(Message msg);

	public Parse getParse() {
		return Parse.getInstance();
	}
}
