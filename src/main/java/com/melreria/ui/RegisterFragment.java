/*
 * First step of phone registration: collects a phone number, checks its format and the network
 * state, then opens VerityPhoneFragment with the number in a bundle. The screen also shows
 * agreement text built from HTML by a custom tag handler, with links that respond to taps.
 * initView must run after onInjectCreateView, because it looks up every view inside mLayoutView.
 */
package com.melreria.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melreria.R;
import com.melreria.common.NetworkMonitor;
import com.melreria.tools.AgreementTagHandler;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolString;
import com.melreria.transition.NavigationBarFragment;

/**
 * 手机注册，新用户 原生注册 注册跳转页面（短信验证码界面）
 */
public class RegisterFragment extends NavigationBarFragment implements
		View.OnClickListener {

	/**
	 * Inflated content view, kept so that initView can find the child views in it.
	 */
	private View mLayoutView;
	private EditText mEdtPhone;
	private Button mBtnPhoneDel;
	private TextView mTxtRegisterAgreement;

	/**
	 * Shows the delete button only while the phone field holds text.
	 */
	TextWatcher watcherPhone = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				mBtnPhoneDel.setVisibility(View.GONE);
			} else {
				mBtnPhoneDel.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.fragment_register_new_user,  container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getNavigationBar().setTitle("注册新用户");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mLayoutView.findViewById(R.id.btnNextStep).setOnClickListener(this);
		mEdtPhone = (EditText) mLayoutView.findViewById(R.id.edtPhone);
		mEdtPhone.addTextChangedListener(watcherPhone);

		mBtnPhoneDel = (Button) mLayoutView.findViewById(R.id.btnPhoneDel);
		mBtnPhoneDel.setOnClickListener(this);

		mTxtRegisterAgreement = (TextView) mLayoutView.findViewById(R.id.txtRegisterAgreement);
		// The string resource is parsed as HTML, and tags that Html does not know are passed to
		// AgreementTagHandler; LinkMovementMethod on the next line makes the links respond to
		// taps.
		mTxtRegisterAgreement.setText(Html.fromHtml(getResources().getString(R.string.qjt_register_agreement),null,new AgreementTagHandler(getActivity())));
		mTxtRegisterAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPhoneDel:
			mEdtPhone.setText("");
			break;
		case R.id.btnNextStep:
			// 隐藏键盘
			hideSoftwareKey(v);
			// 输入合法性检查
			String phone = mEdtPhone.getText().toString().trim();
			// The format check runs first and && short-circuits, so an invalid number shows only
			// the format toast and the network is never checked.
			if (checkPhoneNumberValide(phone) && checkNetworkState()) {
				jumpFragment(phone);
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 检查手机号码是否合法
	 */
	private boolean checkPhoneNumberValide(String phoneNbr) {
		boolean valide = false;
		// Empty input and numbers rejected by ToolString.isMobileNO give the same toast and return
		// false.
		if (TextUtils.isEmpty(phoneNbr) || !ToolString.isMobileNO(phoneNbr)) {
			ToolAlert.toastLong(" 手机号格式不正确   ");
		} else {
			valide = true;
		}
		return valide;
	}

	/**
	 * 检查网络状态
	 */
	private boolean checkNetworkState() {
		boolean netState = true;
		if (!NetworkMonitor.getInstance().isConnected()) {
			ToolAlert.toastShortNet();
			netState = false;
		}
		return netState;
	}

	/**
	 * 跳转到VerityPhoneFragment
	 */
	private void jumpFragment(String phoneNbr) {
		Bundle bundle = new Bundle();
		// The next screen reads the number under the key register_phone.
		bundle.putString("register_phone", phoneNbr);
		startFragment(VerityPhoneFragment.class,bundle);
	}
}
