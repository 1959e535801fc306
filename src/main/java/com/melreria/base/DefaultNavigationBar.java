/*
 * Inflates a bar with a left button, a title and a right button, and hands it out through
 * INavigationBar for the hosting activity to place. The constructor records each button's original
 * background so it can be restored later when no background resource is given. It also shows a
 * default back button on the left and hides the right button until setRightButton is called. Both
 * buttons go through one shared helper; without a listener, that helper makes the button finish
 * the hosting activity, which requires the context to be an Activity.
 */
package com.melreria.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melreria.R;

/**
 * 默认导航栏: 左按钮、标题、右按钮
 */
public class DefaultNavigationBar implements INavigationBar {

	private final Context mContext;
	private final View mView;
	private final Button mBtnLeft;
	private final Button mBtnRight;
	private final TextView mTxtTitle;
	private final Drawable mLeftPreset;
	private final Drawable mRightPreset;

	public DefaultNavigationBar(Context context) {
		mContext = context;
		// Inflated with no parent; whoever adds getView() to a layout supplies the layout params.
		mView = LayoutInflater.from(context).inflate(R.layout.view_navibar_default, null);
		mBtnLeft = (Button) mView.findViewById(R.id.btnLeft);
		mBtnRight = (Button) mView.findViewById(R.id.btnRight);
		mTxtTitle = (TextView) mView.findViewById(R.id.txtTitle);
		// Kept so setButton can put the layout's own background back when backgroudRes is 0.
		mLeftPreset = mBtnLeft.getBackground();
		mRightPreset = mBtnRight.getBackground();
		// Sets up the default left button: the default text, the original background, and a click
		// that finishes the activity.
		setLeftButton(null, 0, null);
		mBtnRight.setVisibility(View.GONE);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void setBackgroundColor(int colorResource) {
		// Takes a color resource id and resolves it, whereas setTitleBarColor takes the color
		// value itself.
		mView.setBackgroundColor(mContext.getResources().getColor(colorResource));
	}

	@Override
	public void setBackgroundResource(int backgroundResource) {
		mView.setBackgroundResource(backgroundResource);
	}

	@Override
	public void setBackground(Drawable background) {
		mView.setBackground(background);
	}

	@Override
	public void setTitle(CharSequence text) {
		mTxtTitle.setText(text);
	}

	@Override
	public void setTitle(int resId) {
		mTxtTitle.setText(resId);
	}

	@Override
	public CharSequence getTitle() {
		return mTxtTitle.getText();
	}

	@Override
	public TextView getTitleView() {
		return mTxtTitle;
	}

	@Override
	public void setTitleWithoutBack(CharSequence text) {
		// Only hides the left button; a later setLeftButton call shows it again.
		setTitle(text);
		mBtnLeft.setVisibility(View.GONE);
	}

	@Override
	public Button getLeftButton() {
		return mBtnLeft;
	}

	@Override
	public Button getRightButton() {
		return mBtnRight;
	}

	@Override
	public void setLeftButton(CharSequence text, int backgroudRes, View.OnClickListener clicker) {
		// A null text falls back to the default back label, and a null clicker falls back to
		// closing the screen.
		setButton(mBtnLeft, text == null ? "返回" : text, backgroudRes, mLeftPreset, clicker);
	}

	@Override
	public void setRightButton(CharSequence text, View.OnClickListener clicker) {
		setRightButton(text, 0, clicker);
	}

	@Override
	public void setRightButton(CharSequence text, int backgroudRes, View.OnClickListener clicker) {
		setButton(mBtnRight, text == null ? "设置" : text, backgroudRes, mRightPreset, clicker);
	}

	private void setButton(Button button, CharSequence text, int backgroudRes, Drawable preset,
			View.OnClickListener clicker) {
		button.setText(text);
		// A value of 0 means no resource was chosen, so the background captured in the constructor
		// is restored.
		if (backgroudRes == 0) {
			button.setBackground(preset);
		} else {
			button.setBackgroundResource(backgroudRes);
		}
		// Without a listener the button finishes the current screen; this cast requires the bar to
		// have been built with an Activity context.
		button.setOnClickListener(clicker != null ? clicker : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
		// Any button configured here is shown, undoing the GONE set in the constructor or by
		// setTitleWithoutBack.
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Colors the hosting activity's system status bar, whereas setTitleBarColor colors only this
	 * bar.
	 */
	@Override
	public void setSystemBarColor(int color) {
		((Activity) mContext).getWindow().setStatusBarColor(color);
	}

	@Override
	public void setTitleBarColor(int color) {
		mView.setBackgroundColor(color);
	}
}
