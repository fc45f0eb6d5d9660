package com.garrivex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.util.Tool;

/**
 * 修改昵称/电话, type 为 "shop_name" 或 "telephone"
 */
public class ModifyInfoActivity extends BaseActivity {
	private ImageView top_back;
	private TextView titleTv;
	private EditText edit_text;
	private Button sure_btn;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		type = getIntent().getType();
		findViewById();
	}

	@Override
	protected void findViewById() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		edit_text = (EditText) findViewById(R.id.edit_text);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		if ("telephone".equals(type)) {
			titleTv.setText("修改电话");
		} else {
			titleTv.setText("修改昵称");
		}
		edit_text.setText(getIntent().getStringExtra(type));

		top_back.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_back:
			exitActivity();
			break;
		case R.id.sure_btn:
			String value = edit_text.getText().toString();
			if (TextUtils.isEmpty(value)) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("telephone".equals(type) && !Tool.isMobileNO(value)) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(101, new Intent().putExtra(type, value));
			exitActivity();
			break;
		default:
			break;
		}
	}
}
