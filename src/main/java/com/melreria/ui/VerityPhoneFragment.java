/*
 * Drives the second registration step. It shows the phone number passed in the "register_phone"
 * argument, requests an SMS code as soon as the view exists, and then submits that code with a new
 * password to UserModelImpl. A Handler-driven countdown held in mCountdown keeps the resend button
 * disabled after each successful send, and onPause zeroes that counter to end it. Every server
 * callback first checks that an activity is still attached, then applies its UI changes through
 * runOnUiThread. After a successful registration, the phone number and an encoded password are
 * saved to shared preferences and VeritySuccessFragment is opened.
 */
package com.melreria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melreria.R;
import com.melreria.bean.PlatformType;
import com.melreria.bean.RegisterType;
import com.melreria.common.NetworkMonitor;
import com.melreria.config.AppConfig;
import com.melreria.model.IStatuResponse;
import com.melreria.model.impl.UserModelImpl;
import com.melreria.tools.DESEncryptor;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolSharePref;
import com.melreria.tools.ToolString;
import com.melreria.transition.NavigationBarFragment;

import org.json.JSONException;

/**
 * 验证手机号码
 */
public class VerityPhoneFragment extends NavigationBarFragment implements View.OnClickListener {

	/**
	 * Content layout inflated in onInjectCreateView; initView looks up every widget in it, so it
	 * must exist before onViewCreated runs.
	 */
	private View mLayoutView;
	private EditText mEdtAuthCode;
	private EditText mEdtSetupPassword;
	private TextView mTxtAuthCodeDel;
	private Button mBtnResendVerityCode;
	private TextView mTxtPasswordDel;
	private TextView mTxtPhoneNumber;
	private Button mBtnNextStep;
	private CheckBox cbPassword;// 显示密码

	/**
	 * Created in onCreate and used for both the SMS code request and the registration call.
	 */
	private UserModelImpl mUserImpl;
	
	// 电话号码
	private String mExtraPhoneNumber;
	// 密码
	private String mSetupPassword;

	/**
	 * Seconds left before the resend button is enabled again; zero or less means no countdown is
	 * running.
	 */
	private int mCountdown = 0;

	/**
	 * Each message lowers mCountdown by one. While the count stays above zero, it shows the
	 * remaining seconds and posts itself again one second later, so a single message chain ticks
	 * once per second. Starting from 90, the first tick shows 89 and the ninetieth tick reaches 0
	 * and re-enables the button. Because onPause sets mCountdown to 0, the next pending tick drops
	 * it to -1, takes the ending branch and stops the chain.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mCountdown--;
			if (mCountdown <= 0) {
				/** 倒计时结束 **/
				mBtnResendVerityCode.setText("重新发送验证码");
				mBtnResendVerityCode.setEnabled(true);
			} else {
				mBtnResendVerityCode.setText("还剩下"+mCountdown+"秒钟");
				mBtnResendVerityCode.setTextColor(getResources().getColor(R.color.qjt_text_phone_color));
				mBtnResendVerityCode.setEnabled(false);
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserImpl = new UserModelImpl(getActivity());
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Stays null if no arguments were given; the value is shown as it is and sent
			// unchanged to both server calls.
			mExtraPhoneNumber = bundle.getString("register_phone");
		}
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.fragment_register_verify_phone, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		// initView must run first, because getPhoneCode in initData changes the resend button that
		// initView looks up.
		initView();
		initData();
	}
	
	private void initData() {
		// 获取短信验证码
		getPhoneCode(mExtraPhoneNumber);
	}

	private void initView() {
		getNavigationBar().setTitle("验证手机号");
		mTxtPhoneNumber = (TextView) mLayoutView.findViewById(R.id.txtPhoneNumber);
		mTxtPhoneNumber.setText(mExtraPhoneNumber);
		
		mTxtAuthCodeDel = (TextView) mLayoutView.findViewById(R.id.txtAuthCodeDel);
		mTxtAuthCodeDel.setOnClickListener(this);
		
		mBtnResendVerityCode = (Button) mLayoutView.findViewById(R.id.btnResendVerityCode);
		mBtnResendVerityCode.setOnClickListener(this);
		
		mTxtPasswordDel = (TextView) mLayoutView.findViewById(R.id.txtPasswordDel);
		mTxtPasswordDel.setOnClickListener(this);
		
		mBtnNextStep = (Button) mLayoutView.findViewById(R.id.btnNextStep);
		mBtnNextStep.setOnClickListener(this);
		
		mEdtAuthCode = (EditText) mLayoutView.findViewById(R.id.edtAuthCode);
		mEdtAuthCode.addTextChangedListener(watcherAuthCode);
		mEdtAuthCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the clear button when focus leaves the field; the text watcher shows it
				// again once the text changes and is not empty.
				if (!hasFocus) {
					mTxtAuthCodeDel.setVisibility(View.GONE);
				}
			}
		});
		mEdtSetupPassword = (EditText) mLayoutView.findViewById(R.id.edtSetupPassword);
		mEdtSetupPassword.addTextChangedListener(watcherSetupPassword);
		mEdtSetupPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mTxtPasswordDel.setVisibility(View.GONE);
				}
			}
		});

		cbPassword = (CheckBox) mLayoutView.findViewById(R.id.cbPassword);
		// Starts unchecked to match the masked input type that checkBoxChangeState applies, so the
		// box and the field agree.
		cbPassword.setChecked(false);
		checkBoxChangeState();
	}

	// CheckBox状态改变监听器
	private void checkBoxChangeState() {
		// The masked type is applied here because the listener below only reacts to later changes
		// of the box.
		mEdtSetupPassword.setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						String password = mEdtSetupPassword.getText()
								.toString().trim();
						if (!isChecked) {
							mEdtSetupPassword
									.setInputType(
											InputType.TYPE_CLASS_TEXT
													| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							mEdtSetupPassword
									.setInputType(
											InputType.TYPE_CLASS_TEXT
													| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}
						// Switching the input type can move the cursor, so it is placed at the end
						// again, using the length of the trimmed text.
						mEdtSetupPassword.setSelection(password == null ? 0 : password.length());
					}
				});
	}


	@Override
	public void onPause() {
		super.onPause();
		// Ends any running countdown; the Handler shows how the next pending tick then resets the
		// resend button.
		mCountdown = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextStep:
			// Hides the keyboard before validation and the request begin.
			hideSoftwareKey(v);
			register();
			break;
		case R.id.txtAuthCodeDel:
			mEdtAuthCode.setText("");
			break;
		case R.id.btnResendVerityCode:
			getPhoneCode(mExtraPhoneNumber);
			break;
		case R.id.txtPasswordDel:
			mEdtSetupPassword.setText("");
			break;
		}
	}
	
	/**
	 * Empties both inputs; their text watchers then see empty text and hide both clear buttons.
	 */
	public void clearEditText(){
		mEdtAuthCode.setText("");
		mEdtSetupPassword.setText("");
	}

	// 验证码编辑框监控器
	TextWatcher watcherAuthCode = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is visible only while the code field has text.
			if (TextUtils.isEmpty(s)) {
				mTxtAuthCodeDel.setVisibility(View.GONE);
			} else {
				mTxtAuthCodeDel.setVisibility(View.VISIBLE);
			}
		}
	};

	// 密码编辑框监控器
	TextWatcher watcherSetupPassword = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				mTxtPasswordDel.setVisibility(View.GONE);
			} else {
				mTxtPasswordDel.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**是否连接网络**/
	private boolean checkNetworkState(){
		// When NetworkMonitor reports no connection, this shows the network toast and returns
		// false, and both server calls stop before touching any button.
		if (!NetworkMonitor.getInstance().isConnected()) {
			ToolAlert.toastShortNet();
			return false;
		}
		return true;
	}
	
	/**获取短信验证码**/
	private void getPhoneCode(String phoneNumber){
		if(!checkNetworkState()){
			return;
		}
		// The button is disabled before the request so it cannot be pressed again while waiting.
		// onFailed and onError enable it again, and onSuccess hands it over to the countdown.
		mBtnResendVerityCode.setText("验证码已发送");
		mBtnResendVerityCode.setEnabled(false);
		mUserImpl.getSMSCode(phoneNumber, RegisterType.REGISTER.getSendType(), PlatformType.QJT1000.getPlatformType(), new IStatuResponse() {
			@Override
			public void onSuccess(String result) {
				// The fragment may be detached by the time the reply arrives, so the callback
				// stops when no activity is attached.
				if (getActivity() == null) return;
				// UI线程
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToolAlert.toastShort("手机验证码已发送");
						// Ninety seconds; the immediate message makes the first tick show 89.
						mCountdown=90;
						mHandler.sendEmptyMessage(0);
					}
				});
			}

			@Override
			public void onFailed(String result) {
				if (getActivity() == null) return;
				// UI线程
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtnResendVerityCode.setText("重新发送验证码");
						mBtnResendVerityCode.setEnabled(true);
						ToolAlert.toastLong("验证码失败："+result);
					}
				});
			}

			@Override
			public void onError(String errorInfo) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtnResendVerityCode.setText("重新发送验证码");
						mBtnResendVerityCode.setEnabled(true);
						ToolAlert.toastShort("无法连接到服务器");
					}
				});
			}
		});
	}
	
	private void register(){
		if(!checkNetworkState()){
			return;
		}
		// Checks run in order: network, code format, then password format. The first failure shows
		// a toast and nothing is sent.
		String verifyCode = mEdtAuthCode.getText().toString().trim();
		//验证码验证
		if (!ToolString.isSmsCodeAvailable(verifyCode)) {
			ToolAlert.toastShort("验证码格式不正确");
			return;
		}
		// Kept in a field so the success callback can store it after the request returns.
		mSetupPassword = mEdtSetupPassword.getText().toString().trim();
		//密码验证
		if (!ToolString.isPasswordAvailable(mSetupPassword)) {
			ToolAlert.toastShort("密码格式不正确");
			return;
		}
		ToolAlert.loading(getActivity(), "正在注册",false);
		// Blocks repeated submissions until a callback arrives; each of the three callbacks
		// enables it again and closes the loading dialog.
		mBtnNextStep.setEnabled(false);
		try {
			mUserImpl.register(mExtraPhoneNumber, mSetupPassword, verifyCode, "", new IStatuResponse() {
				@Override
				public void onSuccess(String result) {
					if (getActivity() == null) return;
					// UI线程
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToolAlert.closeLoading();
							mBtnNextStep.setEnabled(true);
							ToolSharePref.setPrefString("register_phone", mExtraPhoneNumber);
							// Saves the phone number and the value DESEncryptor.encode returns for
							// the password with AppConfig.RSA_KEY, instead of the typed text.
							ToolSharePref.setPrefString("register_password", DESEncryptor.encode(mSetupPassword, AppConfig.RSA_KEY));
							startFragment(VeritySuccessFragment.class);
						}
					});
				}

				@Override
				public void onFailed(String result) {
					if (getActivity() == null) return;
					// UI线程
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToolAlert.closeLoading();
							ToolAlert.toastLong("注册失败："+result);
							mBtnNextStep.setEnabled(true);
							// A failed registration empties both the code and password fields, so
							// the user has to enter them again.
							clearEditText();
						}
					});
				}

				@Override
				public void onError(String errorInfo) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToolAlert.closeLoading();
							mBtnNextStep.setEnabled(true);
							ToolAlert.toastShort("无法连接到服务器");
						}
					});
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
