/*
 * Dialog that shows a loading layout. setTitle writes the message into the layout's TextView
 * instead of a window title.
 */
package com.melreria.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melreria.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	private final TextView mTxtMsg;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.app_dialog_loading);
		mTxtMsg = (TextView) findViewById(R.id.tv_msg);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTxtMsg.setText(title);
	}
}
