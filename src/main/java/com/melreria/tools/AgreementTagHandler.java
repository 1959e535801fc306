/*
 * Used with Html.fromHtml to turn text wrapped in an agreement tag into a clickable span that
 * opens the user agreement page in a fragment screen. The opening tag records where the wrapped
 * text starts, and the closing tag spans from that point to the current end of the output.
 */
package com.melreria.tools;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melreria.config.AppConfig;
import com.melreria.transition.FragmentActivity;
import com.melreria.ui.AgreementFragment;

import org.xml.sax.XMLReader;

/**
 * 把注册说明中的 &lt;agreement&gt; 标签变成可点击的用户协议链接
 */
public class AgreementTagHandler implements Html.TagHandler {

	private static final String TAG_AGREEMENT = "agreement";

	private final Context mContext;
	private int mStart;

	public AgreementTagHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Tags other than agreement are left untouched by this handler.
		if (!TAG_AGREEMENT.equalsIgnoreCase(tag)) {
			return;
		}
		if (opening) {
			// Each opening tag overwrites this single start position, so a closing tag always
			// pairs with the most recent opening.
			mStart = output.length();
		} else {
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Bundle bundle = new Bundle();
					bundle.putString("transition_url", AppConfig.QJT_AGREEMENT_URL);
					bundle.putString("transition_title", "用户协议");
					FragmentActivity.startFragment(mContext, AgreementFragment.class, bundle);
				}
			}, mStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
