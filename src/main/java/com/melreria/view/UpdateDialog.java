/*
 * Shows a centered confirmation dialog with a message and OK and Cancel buttons, built from a
 * layout resource. Both buttons route to onClick, which calls the registered listener only for OK
 * and then dismisses the dialog either way. A null cancel text hides the cancel button.
 */
package com.melreria.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melreria.R;
import com.melreria.tools.ToolResource;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private TextView mTxtMsg;
    private Button btnCancel;
    private Button btnOk;
    private Context mContext;

    private OnButtonClickListener listener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public UpdateDialog(Context context) {
        // The default theme is resolved by style name through ToolResource at runtime.
        this(context, ToolResource.getStyleId("QJTProgressDialog"));
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // The content view must be set before the findViewById lookups below, or they find
        // nothing.
        this.setContentView(R.layout.view_dialog_update);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        this.btnCancel = (Button) findViewById(R.id.btnCancel);
        this.btnOk = (Button) findViewById(R.id.btnOK);
        this.mTxtMsg = (TextView) findViewById(R.id.txtMsg);
        this.btnOk.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);
    }

    /**
     * The title argument is ignored; only msg is displayed.
     */
    public void setMessage(@Nullable String title, String msg) {
        this.mTxtMsg.setText(msg);
    }

    public void setBtnText(String okStr, String cancelStr) {
        this.btnOk.setText(okStr);
        // A null cancel text gives a one-button dialog; GONE also removes the button's space.
        if (cancelStr == null) {
            this.btnCancel.setVisibility(View.GONE);
        } else {
            this.btnCancel.setText(cancelStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and any other id fall to default, so they only dismiss.
        switch (v.getId()) {
            default:
                break;
            case R.id.btnOK:
                if (listener != null) listener.onOkClicked();
        }
        // Dismiss runs after the listener, on every click.
        dismiss();
    }


    public interface OnButtonClickListener {
        void onOkClicked();
    }

    /**
     * 为给定的TextView设置checked图标
     */
    public void setCompoundDrawablesRight(TextView tv){
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ico_checked);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null,null,drawable,null);
    }

}
