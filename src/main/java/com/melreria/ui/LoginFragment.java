/*
 * Shows the phone-and-password login screen, checks the input locally, and sends the login request
 * through UserModelImpl, whose callbacks are handed back to the UI thread. A failure counter,
 * shared between the callbacks and the checks, switches on an image captcha. Once three
 * server-side failures are counted, a code and key are fetched, the code is drawn into an image,
 * and every later attempt must type that code. A successful login sets a logged-in flag in shared
 * preferences, returns a result to the host activity and finishes it. initView must run before
 * initDate, because initDate reads the account field.
 */
package com.melreria.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melreria.R;
import com.melreria.bean.ResponseCode;
import com.melreria.common.NetworkMonitor;
import com.melreria.model.IStatuResponse;
import com.melreria.model.impl.UserModelImpl;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolGson;
import com.melreria.tools.ToolLogCat;
import com.melreria.tools.ToolPicture;
import com.melreria.tools.ToolSharePref;
import com.melreria.tools.ToolString;
import com.melreria.transition.FragmentActivity;
import com.melreria.transition.NavigationBarFragment;

import org.json.JSONException;

/**
 * 登录
 **/
public class LoginFragment extends NavigationBarFragment implements View.OnClickListener {

	private LinearLayout mLayoutIconCode;
	/**
	 * Host activity, cast in onAttach; the login callbacks use it to post work to the UI thread
	 * and to return the result.
	 */
	private FragmentActivity mFActivity;
	// 登录，按钮
	private Button mBtnLogin;
	// 忘记密码
	private Button mBtnForgetPwd;
	// 注册按钮
	private Button mBtnRegister;
	// 用户名 & 密码 & 验证码 ， 可编辑输入框
	private EditText mEdtAccount, mEdtPassword, edtIconCode;
	// 用户名 & 密码 输入框删除按钮
	private Button mBtnAccountDel, mBtnPwdDel;
	private CheckBox cbPassword;// 显示密码
	private ImageView mImgGetIconCode;
	private ImageView mImgShowIconCode;
	private UserModelImpl mUserImpl;
	private View vLine;
	// 手机号码 & 密码 & 验证密钥
	private String mPhoneNumber;
	private String mPassword;
	/**
	 * Captcha key and code from the last successful refreshIconCode; both stay empty until the
	 * first fetch, and both are passed to every login request.
	 */
	private String mVerifyKey = "";
	private String mVerifyCode = "";
	// 登录错误次数
	private int mErrorTime = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any other activity type.
		mFActivity = (FragmentActivity) activity;
	}

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_login, container,
				false);
		return combineNavibarAndContentView(layoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		initView();
		// Runs after initView because it moves the cursor in mEdtAccount, which initView looks up.
		initDate();
	}

	protected void initDate() {
		getNavigationBar().setTitle("登录");
		// Created here rather than in initView; both login and refreshIconCode depend on it, so
		// neither may run before onViewCreated.
		mUserImpl = new UserModelImpl(mFActivity);
		// Puts the cursor after any text already in the account field.
		mEdtAccount.setSelection(mEdtAccount.getText().toString().length());
		
	}

	protected void initView() {

		mEdtAccount = (EditText) findViewById(R.id.edtPhone);
		mEdtAccount.addTextChangedListener(watcherAccount);
		mEdtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the delete button, and regaining focus does not bring it
				// back; only the next text change in watcherAccount shows it again.
				if (!hasFocus) {
					mBtnAccountDel.setVisibility(View.GONE);
				}
			}
		});

		mEdtPassword = (EditText) findViewById(R.id.edtPassword);
		mEdtPassword.addTextChangedListener(watcherPassword);
		mEdtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mBtnPwdDel.setVisibility(View.GONE);
				}

			}
		});

		mBtnRegister = (Button) findViewById(R.id.btnRegister);
		mBtnForgetPwd = (Button) findViewById(R.id.btnForgetPwd);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);

		mBtnPwdDel = (Button) findViewById(R.id.btnPwdDel);
		mBtnPwdDel.setOnClickListener(this);
		mBtnAccountDel = (Button) findViewById(R.id.btnAccountDel);
		mBtnAccountDel.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);

		mBtnForgetPwd.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);

		cbPassword = (CheckBox) findViewById(R.id.cbPassword);
		// The show-password toggle starts hidden and unchecked, so the password field starts
		// masked.
		cbPassword.setVisibility(View.GONE);
		cbPassword.setChecked(false);// 默认设置为不显示登录密码
		checkBoxChangeState();
		// 验证码布局
		mLayoutIconCode = (LinearLayout) findViewById(R.id.layoutIconCode);
		edtIconCode = (EditText) findViewById(R.id.edtIconCode);
		mImgGetIconCode = (ImageView) findViewById(R.id.imgGetIconCode);
		mImgShowIconCode = (ImageView) findViewById(R.id.imgShowIconCode);
		vLine = findViewById(R.id.vLine);

		mImgGetIconCode.setOnClickListener(this);

	}

	/**
	 * Shows the account delete button only while the field holds text.
	 */
	TextWatcher watcherAccount = new TextWatcher() {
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
				mBtnAccountDel.setVisibility(View.GONE);
			} else {
				mBtnAccountDel.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Same rule for the password field and its delete button.
	 */
	TextWatcher watcherPassword = new TextWatcher() {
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
				mBtnPwdDel.setVisibility(View.GONE);
			} else {
				mBtnPwdDel.setVisibility(View.VISIBLE);
			}
		}
	};

	private void checkBoxChangeState() {
		// 默认登录密码不显示
		mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// 显示登录密码状态改变监听
		cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Writes the current text into the shared mPassword field; the login button reads
				// the field again before using it.
				mPassword = mEdtPassword.getText().toString().trim();
				if (!isChecked) {
					mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				// Changing the input type resets the cursor, so it is moved back to the end,
				// measured on the trimmed text.
				mEdtPassword.setSelection((mPassword == null) ? 0 : mPassword
						.length()); // 重新定位光标位置
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAccountDel:
			mEdtAccount.setText("");
			break;
		case R.id.btnPwdDel:
			mEdtPassword.setText("");
			break;
		// A new captcha can be requested at any time, not only after three failures, and the
		// request also makes the captcha row visible.
		case R.id.imgGetIconCode:
			refreshIconCode();
			break;
		case R.id.btnLogin:
			// 登录验证
			mPhoneNumber = mEdtAccount.getText().toString().trim();
			mPassword = mEdtPassword.getText().toString().trim();
			login(mPhoneNumber, mPassword);
			break;
		case R.id.btnForgetPwd:
			// 跳转到忘记密码页面
			startFragment(ForgetPwdFragment.class);
			hideSoftwareKey(mBtnForgetPwd);
			break;
		case R.id.btnRegister:
			// 跳转到注册页面
			startFragment(RegisterFragment.class);
			hideSoftwareKey(mBtnRegister);
			break;
		}
	}

	/**
	 * 根据账号&密码 登录
	 */
	private void login(String phone, String password) {
		// Sends the request only when every local check passes; otherwise loginVerity has already
		// shown a toast.
		if (loginVerity(phone, password)) {
			loginOperate(phone, password);
		}
	}

	/**
	 * 登录操作
	 */
	private void loginOperate(String phone, String password) {
		try {
			// The loading dialog and the disabled login button block a second request until a
			// callback restores them.
			ToolAlert.loading(mFActivity, "正在登录");
			mBtnLogin.setEnabled(false);
			// Turns off persistent HTTP connections for HttpURLConnection across the whole
			// process, not just for this request.
			System.setProperty("http.keepAlive", "false");
			// The third argument tells the model a captcha is required, which holds from the third
			// counted failure on.
			mUserImpl.login(phone, password, (mErrorTime >= 3), mVerifyKey,
					mVerifyCode, new IStatuResponse() {
						@Override
						public void onSuccess(String result) {
							mFActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mBtnLogin.setEnabled(false);
									ToolAlert.closeLoading();
									ToolSharePref.setPrefBoolean("isLogined", true);
									Intent data = new Intent();
									data.putExtra("native_login_result", true);
									// The caller receives result code 4 with native_login_result
									// set to true on success.
									mFActivity.setResult(4, data);
									mFActivity.overridePendingTransition(
											R.anim.fade_in, R.anim.fade_out);
									mErrorTime = 0;
									mFActivity.finish();
								}
							});
						}

						@Override
						public void onFailed(final String result) {
							mFActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mBtnLogin.setEnabled(true);
									ToolAlert.closeLoading();
									// The failure body is parsed as a ResponseCode; if parsing
									// yields null, the toast shows only the fixed prefix.
									ResponseCode response = ToolGson.jsonDeserializer(result,	ResponseCode.class);
									ToolLogCat.e("登录失败%s\n", result);
									ToolAlert.toastShort("登录失败" + (response != null ? response.getMessage() : ""));
									// Only server-side failures are counted; onError leaves
									// mErrorTime unchanged. Example: the third failure makes the
									// count 3, a captcha is fetched here, and the next loginVerity
									// demands it. Each further failure fetches a fresh one.
									mErrorTime++;
									if (mErrorTime >= 3) {
										refreshIconCode();
									}
								}
							});
						}

						@Override
						public void onError(final String errorInfo) {
							mFActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToolLogCat.e("无法连接到服务器:" + errorInfo);
									mBtnLogin.setEnabled(true);
									ToolAlert.closeLoading();
									ToolAlert.toastShort("无法连接到服务器");
								}
							});
						}
					});
		} catch (JSONException e) {
			// login declares JSONException; it is only printed here.
			e.printStackTrace();
		}
	}

	/**
	 * 判断登录条件是否符合要求
	 */
	private boolean loginVerity(final String phone, final String password) {
		boolean verified = false;
		// Checks run in order and stop at the first failure, so only one toast is shown: network,
		// then phone format, then password format, then the captcha.
		if (!NetworkMonitor.getInstance().isConnected()) {
			ToolAlert.toastShortNet();
		} else if (TextUtils.isEmpty(phone) || !ToolString.isMobileNO(phone)) {
			ToolAlert.toastShort("手机号码格式不正确");
		} else if (!ToolString.isPasswordAvailable(password)) {
			ToolAlert.toastShort("密码格式不正确");
		} else if (mErrorTime >= 3) {
			// The typed code is not trimmed and is compared without regard to case with the last
			// fetched code, so "Ab3d" matches a stored "AB3D".
			String code = edtIconCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				ToolAlert.toastShort("验证码不能为空");
			} else if (!code.equalsIgnoreCase(mVerifyCode)) {
				ToolAlert.toastShort("验证码错误");
			} else {
				verified = true;
			}
		} else {
			verified = true;
		}
		return verified;
	}

	/**
	 * 获取验证码
	 */
	private void refreshIconCode() {
		// Without a connection only a toast is shown, and the captcha row keeps its current
		// visibility.
		if (!NetworkMonitor.getInstance().isConnected()) {
			ToolAlert.toastShortNet();
		} else {
			mLayoutIconCode.setVisibility(View.VISIBLE);
			mImgGetIconCode.clearAnimation();
			// Makes one full turn around the icon's centre every 200 ms and repeats until a
			// callback clears it.
			RotateAnimation animation = new RotateAnimation(0, 359,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(200);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setInterpolator(new LinearInterpolator());
			animation.setFillAfter(false);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			// Disabled while the request is pending, so repeated taps cannot start overlapping
			// fetches.
			mImgGetIconCode.setEnabled(false);
			mImgGetIconCode.startAnimation(animation);
			mUserImpl.getIconCode(new IStatuResponse() {
				@Override
				public void onSuccess(final String msg) {
					mFActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mImgGetIconCode.setEnabled(true);
							mImgGetIconCode.clearAnimation();
							// The reply holds the code and key split at the first "|": "x7Kp|abc"
							// gives code "x7Kp" and key "abc". A reply without "|" keeps the
							// previous code and key.
							if (msg.contains("|")) {
								mVerifyCode = msg.substring(0, msg.indexOf("|"));
								mVerifyKey = msg.substring(
										msg.indexOf("|") + 1, msg.length());
								// The code is drawn locally into a bitmap, which is shown together
								// with the divider line.
								Bitmap bm = ToolPicture
										.makeValidateCode(mVerifyCode);
								mImgShowIconCode.setVisibility(View.VISIBLE);
								mImgShowIconCode.setBackground(new BitmapDrawable(bm));
								vLine.setVisibility(View.VISIBLE);
							}
						}
					});
				}

				@Override
				public void onFailed(final String result) {
					mFActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mImgGetIconCode.setEnabled(true);
							mImgGetIconCode.clearAnimation();
							ToolLogCat.e("onFailed=%s\n", result);
							ToolAlert.toastShort("登录失败");
						}
					});
				}

				@Override
				public void onError(String errorInfo) {
					mFActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mImgGetIconCode.setEnabled(true);
							mImgGetIconCode.clearAnimation();
							ToolAlert.toastShort("无法连接到服务器");

						}
					});
				}
			});

		}
	}

}
