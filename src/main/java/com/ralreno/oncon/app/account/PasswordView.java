/*
 * Compound password field inflated from app_account_password_view, holding an EditText, a clear
 * button shown only while the text is non-empty, and a toggle whose selected state switches
 * between plain and masked display. Every constructor chains to the four-argument one, so
 * initLayout runs once per instance. Callers use getPassword, setPassword, setHint and
 * addTextWatcher for text, hints and extra watchers.
 */
package com.ralreno.oncon.app.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.StringUtil2;

public class PasswordView extends LinearLayout {
	public EditText passwordEdit;
	public ImageView clearButton;
	public ImageView toggleButton;

	public PasswordView(Context context) {
		this(context, null);
	}

	public PasswordView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PasswordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Because every constructor ends here, the four-argument LinearLayout constructor is always
	 * used, which the platform offers only from API 21.
	 */
	public PasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initLayout();
	}

	private void initLayout() {
		// Inflating with this as root attaches the layout's views as children, which the
		// findViewById calls below rely on.
		LayoutInflater.from(getContext()).inflate(R.layout.app_account_password_view, this);
		passwordEdit = findViewById(R.id.password);
		clearButton = findViewById(R.id.del);
		toggleButton = findViewById(R.id.show_or_hide);

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including setPassword and the clear click, so the
				// button always follows the current text.
				clearButton.setVisibility(StringUtil2.getLength(s.toString()) > 0 ? View.VISIBLE : View.GONE);
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEdit.setText("");
				clearButton.setVisibility(View.GONE);
			}
		});

		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means shown: the first tap selects and reveals the text, and the second
				// tap restores masking.
				toggleButton.setSelected(!toggleButton.isSelected());
				passwordEdit.setTransformationMethod(toggleButton.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
			}
		});


	}

	public String getPassword(){
		// Leading and trailing spaces never reach callers: "  ab " comes back as "ab".
		return passwordEdit.getText().toString().trim();
	}

	public void setPassword(String pwd){
		passwordEdit.setText(pwd);
	}

	public void setHint(String hint){
		passwordEdit.setHint(hint);
	}

	public void setHint(int resource){
		passwordEdit.setHint(resource);
	}

	/**
	 * Adds to, rather than replaces, the internal watcher that drives the clear button.
	 */
	public void addTextWatcher(TextWatcher watcher){
		passwordEdit.addTextChangedListener(watcher);
	}
}
