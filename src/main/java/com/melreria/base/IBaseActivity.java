/*
 * Single callback through which an implementer loads its data directly.
 */
package com.melreria.base;

import android.content.Context;

public interface IBaseActivity {

	/**
	 * 直接加载数据
	 */
	public void doBusiness(Context context);

}
