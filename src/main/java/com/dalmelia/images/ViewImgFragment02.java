/*
 * Inflates one image view and hands the "imgURI" argument to the shared ImageLoader, which fetches
 * and shows it asynchronously.
 */
package com.dalmelia.images;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmelia.appsphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the screenshot viewer: shows the image at the argument "imgURI" (the argument "ID"
 * tells which viewer made the page; 0 for the app screenshots).
 */
public class ViewImgFragment02 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_view_img01, container, false);
		ImageView iv = (ImageView) root.findViewById(R.id.iv_image);
		// With no arguments the URI is null, and the loader then shows the empty-URI image from
		// the options below.
		String uri = getArguments() == null ? null : getArguments().getString("imgURI");
		// Loading, empty and failed states all show the same waitnet drawable; memory and disk
		// caching let a page that comes back into view reuse the fetched image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.waitnet).showImageOnFail(R.drawable.waitnet)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(uri, iv, options);
		return root;
	}
}
