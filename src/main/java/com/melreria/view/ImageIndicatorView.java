/*
 * Shows a swipeable pager of images with a row of indicator dots. setupLayoutByDrawable builds one
 * clickable ImageView per drawable into mViewList. show must be called afterwards to rebuild the
 * dots and attach a pager adapter over that list. Page changes recolor the dots and report the
 * page index and total count to the change listener. The dot style must be set before show, since
 * dots are only created there.
 */
package com.melreria.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melreria.R;
import com.melreria.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左右滑动的图片页, 底部带页码指示点
 */
public class ImageIndicatorView extends RelativeLayout {

	/** 指示点的样式: 0 不显示, 1 圆点 */
	public static final int INDICATE_NONE = 0;
	public static final int INDICATE_DOT = 1;

	/**
	 * Receives the newly selected page index and the current number of pages.
	 */
	public interface OnItemChangeListener {
		void onPosition(int position, int totalCount);
	}

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	private final ViewPager mViewPager;
	private final LinearLayout mIndicateLayout;
	/**
	 * Pages shared by setupLayoutByDrawable, the adapter and the page listener. Changes to it
	 * reach the pager and the dots only after show is called again.
	 */
	private final List<View> mViewList = new ArrayList<View>();
	private int mIndicateStyle = INDICATE_DOT;
	private OnItemChangeListener mOnItemChangeListener;
	private OnItemClickListener mOnItemClickListener;

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_imageindicator, this, true);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicateLayout = (LinearLayout) findViewById(R.id.indicater_layout);
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setIndicateStyle(int style) {
		mIndicateStyle = style;
	}

	/**
	 * 每张图片一页
	 */
	public void setupLayoutByDrawable(Integer[] resArray) {
		// Replaces any previous pages rather than appending to them.
		mViewList.clear();
		for (int i = 0; i < resArray.length; i++) {
			// Copied to a final local so each click listener reports its own index.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(resArray[i]);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.OnItemClick(v, position);
					}
				}
			});
			mViewList.add(imageView);
		}
	}

	/**
	 * 显示图片页与指示点
	 */
	public void show() {
		mIndicateLayout.removeAllViews();
		// Dot side is 8dp converted to pixels. Each dot gets half that as its left and right
		// margin, so neighbouring dots sit one dot-width apart.
		int size = DensityUtil.getInstance(getContext()).dip2px(8);
		// The style is part of the loop condition. With INDICATE_NONE no dots are added, and
		// refreshIndicator finds nothing to color.
		for (int i = 0; mIndicateStyle == INDICATE_DOT && i < mViewList.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			mIndicateLayout.addView(dot, lp);
		}
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns each page view as its own key, so an identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is added when the pager needs it and removed in destroyItem.
				container.addView(mViewList.get(position));
				return mViewList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator(position);
				if (mOnItemChangeListener != null) {
					mOnItemChangeListener.onPosition(position, mViewList.size());
				}
			}
		});
		// Colors the first dot directly, because showing the first page does not go through
		// onPageSelected.
		refreshIndicator(0);
	}

	private void refreshIndicator(int position) {
		for (int i = 0; i < mIndicateLayout.getChildCount(); i++) {
			// Only the dot whose index equals position gets the first color; every other dot gets
			// the second.
			mIndicateLayout.getChildAt(i).setBackgroundColor(i == position ? 0xFFFF6A00 : 0x99FFFFFF);
		}
	}
}
