/*
 * Shows four role buttons and, when one is tapped, opens LoginActivity with a Bundle whose
 * "LOGIN_TYPE" string names the chosen role. onCreate sets the layout first so initUi can find the
 * buttons, then initListener attaches one listener class per button. The four listener classes
 * differ only in the label they put in the Bundle.
 */
package com.mitatra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mitatra.ui.AbstractFragmentActivity;

public class LoginChooserActivity extends AbstractFragmentActivity {
	private Button btnOperator;
	private Button btnCustomerLogin;
	private Button btnDriverLogin;
	private Button btnBusinessOwner;
	/**
	 * Holds this activity so the inner listener classes can pass it to goToActivity. It is set in
	 * onCreate before any listener is attached.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_chooser);

		activity = this;
		// Order matters here: initUi fills the button fields that initListener dereferences, so
		// calling initListener first would throw a NullPointerException.
		this.initUi();
		this.initListener();
		setStatusBar();
	}

	private void initUi() {
		this.btnOperator = (Button) findViewById(R.id.btn_operator);
		this.btnCustomerLogin = (Button) findViewById(R.id.btn_customer);
		this.btnDriverLogin = (Button) findViewById(R.id.btn_driver);
		this.btnBusinessOwner = (Button) findViewById(R.id.btn_business_owner);
	}

	private void initListener() {
		this.btnDriverLogin.setOnClickListener(new onDriverLoginClick());
		this.btnBusinessOwner.setOnClickListener(new onBusinessOwnerClick());
		this.btnCustomerLogin.setOnClickListener(new onCustomerLoginClick());
		this.btnOperator.setOnClickListener(new onOperatorClick());
	}

	private class onOperatorClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("LOGIN_TYPE", "Operator Login");
			LoginChooserActivity.this.goToActivity(activity, LoginActivity.class, bundle);
		}

	}

	private class onCustomerLoginClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("LOGIN_TYPE", "Customer Login");
			LoginChooserActivity.this.goToActivity(activity, LoginActivity.class, bundle);
		}
	}

	private class onBusinessOwnerClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The business-owner button sends the label "Corporate Login", so anything reading
			// LOGIN_TYPE receives that exact string, not one matching the button's name.
			bundle.putString("LOGIN_TYPE", "Corporate Login");
			LoginChooserActivity.this.goToActivity(activity, LoginActivity.class, bundle);
		}
	}

	private class onDriverLoginClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("LOGIN_TYPE", "Driver Login");
			LoginChooserActivity.this.goToActivity(activity, LoginActivity.class, bundle);
		}
	}

}
