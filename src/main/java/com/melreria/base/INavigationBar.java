package com.melreria.base;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public interface INavigationBar  {

	/**
	 * Returns the root widget's <code>View</code>.
	 * 这个toolbar的根节点view
	 */
	public View getView();
	
	/**
	 * 设置toolbar背景颜色
	 * @param colorResource
	 */
	public void setBackgroundColor(int colorResource);
	/**
	 * The setBackground variants take a resource id or a Drawable, where setBackgroundColor takes
	 * a color resource.
	 */
	public void setBackgroundResource(int backgroundResource);
	public void setBackground(Drawable background);
	
	/**
	 * 设置toolbar标题
	 * @param text
	 */
	public void setTitle(CharSequence text);
	/**
	 * Same as setTitle(CharSequence) but reads the text from a string resource.
	 */
	public void setTitle(int resId);
	
	/**
	 * 获取toolbar标题
	 * @return
	 */
	public CharSequence getTitle();
	/**
	 * Returns the view itself so callers can style it beyond plain text.
	 */
	public TextView getTitleView();
	
	/**
	 * 设置标题，但是在STYLE_WITHOUT_BACK/STYLE_LOGO中使用
	 * @param text
	 */
	public void setTitleWithoutBack(CharSequence text);
	
	/**
	 * 获取左侧按钮
	 * @return
	 */
	public Button getLeftButton();
	/**
	 * Either button may be hidden depending on the style; callers should not assume it is visible.
	 */
	public Button getRightButton();
	
	/**
	 * 设置左侧按钮
	 * @param text 如果text==null，就自动使用“返回”作为text
	 * @param backgroudRes 如果为0就使用预置样式
	 * @param clicker 如果为null就使用预置clicker（执行finish操作）
	 */
	public void setLeftButton(CharSequence text, int backgroudRes, View.OnClickListener clicker);
	/**
	 * This form uses the preset background, like passing 0 to the three-argument version.
	 */
	public void setRightButton(CharSequence text, View.OnClickListener clicker);
	/**
	 * backgroudRes 0 means the preset style, as with setLeftButton.
	 */
	public void setRightButton(CharSequence text, int backgroudRes, View.OnClickListener clicker);

    /**
     * 设置状态栏的背景颜色
     * @param color
     */
    public void setSystemBarColor(int color);

    /**
     * 设置titlebar的背景颜色
     * @param color
     */
    public void setTitleBarColor(int color);
}
