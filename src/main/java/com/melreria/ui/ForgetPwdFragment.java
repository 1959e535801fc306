/*
 * First step of password recovery. The user types a phone number, a clear button shows whenever
 * the field holds text, and Next checks the number before moving on. A valid number is trimmed and
 * passed to ForgetVerityFragment as the register_phone argument, so that fragment must read this
 * key. The text watcher depends on mBtnPhoneDel being assigned in initView before any text
 * changes.
 */
package com.melreria.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melreria.R;
import com.melreria.tools.ToolAlert;
import com.melreria.tools.ToolString;
import com.melreria.transition.NavigationBarFragment;

/**
 * 忘记密码
 * 
 * <br>
 */
public class ForgetPwdFragment extends NavigationBarFragment implements View.OnClickListener
{
	private View mLayoutView;
	private EditText mEdtPhone;
	private Button mBtnPhoneDel;

	@Override
	public View onInjectCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutView = inflater.inflate(R.layout.fragment_register_forget_password, container, false);
		return combineNavibarAndContentView(mLayoutView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initData();
		initView(view);
	}

	private void initData()
	{
		getNavigationBar().setTitle("忘记密码");
	}

	private void initView(View view)
	{
		// Looked up through the passed root view instead of mLayoutView. The root contains the
		// content, so both lookups find the button.
		view.findViewById(R.id.btnNextStep).setOnClickListener(this);
		mEdtPhone = (EditText) mLayoutView.findViewById(R.id.edtPhone);
		mEdtPhone.addTextChangedListener(watcherPhone);
		mBtnPhoneDel = (Button) mLayoutView.findViewById(R.id.btnPhoneDel);
		mBtnPhoneDel.setOnClickListener(this);
	}

	/**
	 * Created as a field initializer, so the watcher already exists when initView attaches it.
	 */
	TextWatcher watcherPhone = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Only afterTextChanged does work. An empty field, such as after the clear button,
			// hides the button, and any character shows it.
			if (TextUtils.isEmpty(s))
			{
				mBtnPhoneDel.setVisibility(View.GONE);
			} else
			{
				mBtnPhoneDel.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 校验号码格式
	 * 
	 * @param phone
	 * @return
	 */
	private boolean checkPhoneNumberValide(String phone)
	{
		// Emptiness is checked first, so isMobileNO is never called with empty text. Either
		// failure shows the same toast.
		if (TextUtils.isEmpty(phone) || !ToolString.isMobileNO(phone))
		{
			ToolAlert.toastLong(" 手机号格式不正确  ");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnPhoneDel:
			// Clearing the text fires the watcher, which then hides this button.
			mEdtPhone.setText("");
			break;
		case R.id.btnNextStep:
			// Trimmed so that spaces around the number neither fail the format check nor reach the
			// next page.
			String phone = mEdtPhone.getText().toString().trim();
			// The keyboard is hidden whether or not the number passes the check.
			hideSoftwareKey(v);
			if (checkPhoneNumberValide(phone))
			{
				jumpFragment(phone);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 跳转到下一个页面
	 * 
	 * @param phone
	 */
	private void jumpFragment(String phone)
	{
		Bundle bundle = new Bundle();
		// The next fragment must read the number under this same key.
		bundle.putString("register_phone", phone);
		startFragment(ForgetVerityFragment.class, bundle);
	}

}
