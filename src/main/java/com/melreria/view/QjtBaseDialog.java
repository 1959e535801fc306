/*
 * Dialog with a fixed layout whose OK button only dismisses it. It holds no state and reports
 * nothing back to the caller.
 */
package com.melreria.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melreria.R;

/**
 * 提示所在城市暂未开通服务的对话框
 */
public class QjtBaseDialog extends Dialog {

	public QjtBaseDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.view_qjt_dialog);
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
