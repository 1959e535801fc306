/*
 * Drives the second step of a forgotten-password flow for the phone number passed in the
 * "register_phone" argument. As soon as the view exists, it requests an SMS code, and a
 * Handler-driven countdown keeps the resend button disabled while the code is fresh. On confirm,
 * the typed code is first checked with the server, and the CertificateID in that reply is handed
 * to resetPassword, which runs only from that success path. Every network callback hops to the UI
 * thread and returns early if the fragment has no activity. A successful reset marks the user
 * logged out, saves the phone and encoded new password in shared preferences, and opens the
 * success screen.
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
import android.widget.ImageView;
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
import com.melreria.tools.ToolSoftKeyboard;
import com.melreria.tools.ToolString;
import com.melreria.transition.NavigationBarFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 重置密码界面
 * 1.输入短信验证码
 * 2.输入新密码
 *
 */
public class ForgetVerityFragment extends NavigationBarFragment implements View.OnClickListener {

    /**
     * Bare content layout that initView searches with findViewById; the navigation-bar wrapper
     * returned to the framework is not kept.
     */
    private View mLayoutView;

    private TextView mTxtPhoneNumber;
    private ImageView mTxtAuthCodeDel;
    private TextView mTxtPasswordDel;
    private Button mBtnConfirm;
    private EditText mEdtAuthCode;
    private EditText mEdtSetupPassword;
    private Button mBtnResendVerityCode;
    private CheckBox cbPassword;

    /**
     * Performs the SMS, verification and reset requests; built in onCreate, so it exists before
     * initData sends the first request.
     */
    private UserModelImpl mUserImpl;

    /**
     * Stays null when the fragment starts without arguments; the null is then shown in the phone
     * field and passed unchanged to every request.
     */
    private String mExtraPhoneNumber;
    /**
     * Seconds left before resending is allowed; set to 90 on a successful send, decremented once
     * per handler tick, and forced to 0 in onPause.
     */
    private int mCountdown = 0;
    /**
     * Kept in a field because the reset success callback encodes and stores it after the request
     * returns.
     */
    private String mSetupPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserImpl = new UserModelImpl(getActivity());

        // Arguments are read here, before any view exists, so initView can display the number.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mExtraPhoneNumber = bundle.getString("register_phone");
        }
    }

    @Override
    public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.fragment_register_forget_verify, container, false);
        // The raw layout is kept for view lookups, while the framework receives it combined with
        // the navigation bar.
        return combineNavibarAndContentView(mLayoutView);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initView must run first because getPhoneCode, reached through initData, writes to the
        // resend button that initView assigns.
        initView();
        initData();
    }

    private void initData() {
        getPhoneCode(this.mExtraPhoneNumber);
    }

    private void initView() {
        getNavigationBar().setTitle("忘记密码");
        mTxtPhoneNumber = (TextView) mLayoutView.findViewById(R.id.txtPhoneNumber);
        mTxtPhoneNumber.setText(mExtraPhoneNumber);

        mTxtAuthCodeDel = (ImageView) mLayoutView.findViewById(R.id.txtAuthCodeDel);
        mTxtAuthCodeDel.setOnClickListener(this);

        mBtnResendVerityCode = (Button) mLayoutView.findViewById(R.id.btnResendVerityCode);
        mBtnResendVerityCode.setOnClickListener(this);

        mTxtPasswordDel = (TextView) mLayoutView.findViewById(R.id.txtPasswordDel);
        mTxtPasswordDel.setOnClickListener(this);

        mBtnConfirm = (Button) mLayoutView.findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mEdtAuthCode = (EditText) mLayoutView.findViewById(R.id.edtAuthCode);
        mEdtAuthCode.addTextChangedListener(watcherAuthCode);
        // Focus loss only hides the icon; it comes back only when the watcher sees non-empty text
        // after the next edit.
        mEdtAuthCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // INVISIBLE keeps the icon's layout space, unlike the GONE used for the
                    // password clear button.
                    mTxtAuthCodeDel.setVisibility(View.INVISIBLE);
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
        // Starting unchecked matches the masked input type that checkBoxChangeState sets next.
        cbPassword.setChecked(false);
        checkBoxChangeState();
    }

    private void checkBoxChangeState() {
        // The masked type is applied directly because the listener below is attached after
        // setChecked(false), so that call triggers nothing.
        mEdtSetupPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The trimmed length decides the cursor position; for "abc  " the cursor goes to
                // 3, after "c", not after the spaces.
                String password = mEdtSetupPassword.getText().toString().trim();
                if (!isChecked) {
                    mEdtSetupPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                } else {
                    mEdtSetupPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                }
                // Changing the input type can move the cursor, so it is placed back at the end of
                // the trimmed text.
                mEdtSetupPassword.setSelection(password == null ? 0 : password.length());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Zeroing the countdown makes the next pending tick decrement it to -1, take the <= 0
        // branch, stop rescheduling and re-enable the resend button.
        mCountdown = 0;
        ToolSoftKeyboard.hideForcedSoftInputFromWindow(this.getActivity(), mEdtAuthCode);
    }

    // 短信验证码输入框监听
    TextWatcher watcherAuthCode = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mTxtAuthCodeDel.setVisibility(View.INVISIBLE);
            } else {
                mTxtAuthCodeDel.setVisibility(View.VISIBLE);
            }
        }
    };

    // 密码输入框监听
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

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed for every click, including the two clear buttons.
        hideSoftwareKey(v);

        switch (v.getId()) {
            case R.id.txtAuthCodeDel: // 删除短信验证码
                mEdtAuthCode.setText("");
                break;
            case R.id.btnResendVerityCode: // 重新获取短信验证码
                // Resending goes through the same path as the first request, including the network
                // check and button lock.
                getPhoneCode(mExtraPhoneNumber);
                break;
            case R.id.txtPasswordDel: // 删除密码
                mEdtSetupPassword.setText("");
                break;
            case R.id.btnConfirm: // 重置密码
                // Only the code is checked at this point; the new password is validated later, in
                // resetPassword, after the server accepts the code.
                verifySmsCode();
                break;
            default:
                break;
        }
    }

    /**
     * 验证网络
     */
    private boolean checkNetworkState() {
        // When offline, this shows the network toast and returns false; each caller then abandons
        // its request.
        boolean flag = true;
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToolAlert.toastShortNet();
            flag = false;
        }
        return flag;
    }

    // 获取短信验证码
    private void getPhoneCode(String phone) {
        if (!checkNetworkState()) {
            return;
        }
        // Disabled before the request so repeated taps cannot start a second send; the failure and
        // error callbacks or the end of the countdown enable it again.
        mBtnResendVerityCode.setText("验证码已发送");
        mBtnResendVerityCode.setEnabled(false);

        // 获取短信验证码
        mUserImpl.getSMSCode(phone, RegisterType.FORGOT.getSendType(), PlatformType.QJT1000.getPlatformType(), new IStatuResponse() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply can arrive after the fragment has left its activity; the
                        // callback then drops it without touching any view.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Starts the countdown: the first message runs at once and lowers
                                // 90 to 89, so the button reads 89 seconds immediately. It
                                // re-enables after 89 more one-second ticks.
                                mCountdown = 90;
                                handler.sendEmptyMessage(0);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String result) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnResendVerityCode.setText("重新发送验证码");
                                mBtnResendVerityCode.setEnabled(true);
                                ToolAlert.toastLong(new StringBuffer("找回失败：").append(result).toString());

                                // After the error toast, the flow moves to the failure screen; the
                                // button was re-enabled first.
                                startFragment(VerityFailureFragment.class);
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
                }
        );
    }

    /**
     * A self-rescheduling one-second timer that uses the looper of the thread that constructs the
     * fragment. Each message lowers mCountdown and posts the next message 1000 ms later until the
     * value reaches zero.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mCountdown--;
            if (mCountdown <= 0) {
                mBtnResendVerityCode.setText("重新发送验证码");
                mBtnResendVerityCode.setEnabled(true);
            } else {
                mBtnResendVerityCode.setText(new StringBuffer().append("还剩下").append(mCountdown).append("秒钟").toString());
                mBtnResendVerityCode.setTextColor(getResources().getColor(R.color.qjt_text_phone_color));
                mBtnResendVerityCode.setEnabled(false);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Handler.dispatchMessage does for unhandled messages.
            return false;
        }
    });

    // 校验短信验证码
    private void verifySmsCode() {
        if (!checkNetworkState()) {
            return;
        }

        // The code is trimmed before the format check, so surrounding spaces do not fail
        // ToolString.isSmsCodeAvailable.
        final String verifyCode = mEdtAuthCode.getText().toString().trim();
        if (!ToolString.isSmsCodeAvailable(verifyCode)) {
            ToolAlert.toastShort("验证码格式不正确");
        } else {
            // The loading dialog stays open through both requests: the verify failure and error
            // callbacks close it, and on success resetPassword takes over closing it.
            ToolAlert.loading(this.getActivity(), "正在校验请稍候!", false);

            try {
                mUserImpl.verifySmsCode(mExtraPhoneNumber, verifyCode, new IStatuResponse() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // JSONObject.get throws JSONException when CertificateID is missing,
                            // and that case ends in the server-error toast below.
                            final String certificateID = (String) json.get("CertificateID");

                            if (getActivity() == null) return;
                            // resetPassword reads the password field and changes the confirm
                            // button, so it is posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //校验验证码成功后重置密码
                                    resetPassword(certificateID);
                                }
                            });
                        } catch (JSONException e) {
                            // Closes the loading dialog opened in verifySmsCode, since
                            // resetPassword will not run for a malformed reply.
                            ToolAlert.closeLoading();
                            ToolAlert.toastShort("服务器错误");
                        }
                    }

                    @Override
                    public void onFailed(final String result) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToolAlert.closeLoading();
                                ToolAlert.toastShort(result);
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
                                ToolAlert.toastShort("无法连接到服务器");
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // Needed because the model method declares the checked JSONException.
                e.printStackTrace();
            }
        }
    }

    // 重置密码
    private void resetPassword(final String certificateID) {
        if (!checkNetworkState()) {
            ToolAlert.closeLoading();
            return;
        }

        mSetupPassword = mEdtSetupPassword.getText().toString().trim();
        // The password format is judged by ToolString.isPasswordAvailable only after the SMS code
        // was accepted.
        if (!ToolString.isPasswordAvailable(mSetupPassword)) {
            ToolAlert.toastShort("新密码格式不正确");
            ToolAlert.closeLoading();
        } else {
            try {
                // Locks confirm for the reset request; each of the three callbacks unlocks it.
                mBtnConfirm.setEnabled(false);
                // Sends the phone number, the new password, the two fixed arguments false and "",
                // and the certificate ID from verification.
                mUserImpl.resetPasswrod(mExtraPhoneNumber, mSetupPassword, false, "", certificateID, new IStatuResponse() {
                    @Override
                    public void onSuccess(String result) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToolAlert.closeLoading();
                                if (mBtnConfirm != null) {
                                    mBtnConfirm.setEnabled(true);
                                }
                                // The preferences are written before navigation, so the logged-out
                                // flag, phone and DES-encoded password are already stored when the
                                // success screen opens.
                                ToolSharePref.setPrefBoolean("isLogined", false);
                                ToolSharePref.setPrefString("register_phone", mExtraPhoneNumber);
                                ToolSharePref.setPrefString("register_password", DESEncryptor.encode(mSetupPassword, AppConfig.RSA_KEY));

                                startFragment(ForgetSuccessFragment.class);
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String result) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBtnConfirm != null) {
                                    mBtnConfirm.setEnabled(true);
                                }
                                ToolAlert.closeLoading();
                                // The server's failure text is shown unchanged as the toast.
                                ToolAlert.toastShort(result);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorInfo) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBtnConfirm != null) {
                                    mBtnConfirm.setEnabled(true);
                                }
                                ToolAlert.closeLoading();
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

}
