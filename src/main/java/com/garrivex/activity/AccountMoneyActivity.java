/*
 * Account funds page: every override only delegates to BaseActivity, and onCreate sets no layout.
 */
package com.garrivex.activity;

import android.os.Bundle;
import android.view.View;

/**
 * 
 * <账户资金信息页面>
 * 
 */
public class AccountMoneyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
