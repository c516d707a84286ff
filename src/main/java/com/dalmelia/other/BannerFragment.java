/*
 * A fragment that shows a single banner image, loaded from a URL, at a width and height given to
 * its constructor. Clicks on the image are passed on to the OnClickListener registered with
 * setOnClickListener. init sets the layout and loader options, initView finds the ImageView,
 * setViewData sizes it and starts the load, and initEvent wires the click. setViewData and
 * initEvent use iv_banner, so they depend on initView having run first.
 */
package com.dalmelia.other;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmelia.appsphone.R;
import com.dalmelia.base.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

@SuppressLint("ValidFragment")
public class BannerFragment extends BaseFragment{
    private ImageView iv_banner;
    private DisplayImageOptions options2;
    private float width, height;
    private String url;
    /**
     * Null until setOnClickListener is called; clicks are ignored meanwhile.
     */
    private OnClickListener l;
    @SuppressLint("ValidFragment")
    public BannerFragment(float w, float h, String u) {
        width = w;
        height = h;
        url = u;
    }
    
    public void setOnClickListener(OnClickListener l){
        this.l = l;
    }

    /**
     * 按钮的点击事件监听
     */
    @Override
    public void onClick(View v) {
        // Only clicks from the banner view are forwarded.
        switch (v.getId()) {
        case R.id.iv_banner:
            if(l != null){
                l.onClick(v);
            }
            break;
        default:
            break;
        }

    }

    /**
     * 初始化数据,设置布局资源文件id
     */
    @Override
    protected void init() {
        setLayoutRes(R.layout.fragment_banner);
      //显示图片的配置
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.waitnet)
                .showImageForEmptyUri(R.drawable.waitnet)
                .showImageOnFail(R.drawable.waitnet).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        
    }
    /**
     * 初始化控件
     */
    @Override
    protected void initView(View rootview) {
        iv_banner = (ImageView) rootview.findViewById(R.id.iv_banner);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void getData() {
        
    }

    @Override
    protected void handlerMessage(Message msg) {
        
    }
    @SuppressLint("NewApi")
    @Override
    protected void setViewData() {
    	ViewGroup.LayoutParams lp = iv_banner.getLayoutParams();
    	// Sizes are cast from float, dropping the fraction, so 359.8 becomes 359.
    	lp.width = (int) width;
    	lp.height = (int) height;
        imageLoader.displayImage(url, iv_banner, options2,
                animateImage);
    }

    /**
     * 给控件设置监听事件
     */
    @Override
    protected void initEvent() {
        // Routes taps to this fragment's onClick.
        iv_banner.setOnClickListener(this);

    }

}
