package com.lanvotia.xxmz.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvotia.xxmz.R;

import java.util.List;

/**
 * The eyebrow thumbnails of MyHorizontalScrollView, one drawable id each.
 */
public class ThumbnailAdapter {
	private final LayoutInflater mInflater;
	private List<Integer> mDatas;

	public ThumbnailAdapter(Context context, List<Integer> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	public void setData(List<Integer> datas) {
		mDatas = datas;
	}

	public int getCount() {
		return mDatas.size();
	}

	/** An item view: the thumbnail and the ImageView honor for the "best" badge. */
	public View getView(int position, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.thumbnail_item, parent, false);
		((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(mDatas.get(position));
		return view;
	}
}
