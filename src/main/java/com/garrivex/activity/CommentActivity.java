/*
 * Collects a star rating and a text comment for one order and posts them to the comment endpoint.
 * onCreate inflates the layout, wires the views through findViewById and loads the stored user.
 * onClick checks the rating and the text before commit builds the request from the user id, the
 * orderId intent extra and the two inputs. A reply that parses and reports success closes the
 * screen, while a rejected reply shows the server message and keeps the form open for another try.
 */
package com.garrivex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivex.R;
import com.garrivex.db.DbHelper;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.vo.LoginData;
import com.garrivex.vo.RegisterData;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价界面
 * 
 */
public class CommentActivity extends BaseActivity {
	private static final String TAG = "CommentActivity";
	private ImageView back;
	private TextView titleTv;
	private Button commitBtn;
	private RatingBar rateBar;
	private EditText commentEt;

	private DbHelper dbHelper;
	private LoginData loginData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		findViewById();
		
		// Read once at creation; commit later sends its user id as the commenting user.
		loginData = DbHelper.getInstance(this).selectUserInfo();
	}

	protected void findViewById() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setImageResource(R.drawable.back);
		titleTv = (TextView) findViewById(R.id.top_title);
		titleTv.setText("评价");
		rateBar = (RatingBar) findViewById(R.id.rate_bar);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		commentEt = (EditText) findViewById(R.id.comment_et);

		back.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		super.findViewById();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.commit_btn:
			// A progress of 0 means no rating was set. Both failed checks return early, so the
			// base onClick only runs when no check fails.
			if (rateBar.getProgress() == 0) {
				Toast.makeText(getApplicationContext(), "请对服务打分最高5星，最低1星", Toast.LENGTH_LONG)
						.show();
				return ;
			}else if(TextUtils.isEmpty(commentEt.getText())){
				Toast.makeText(getApplicationContext(), "评价不能为空", Toast.LENGTH_LONG)
						.show();
				return ;
			}else {		
				commit();
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 提交
	 */
	private void commit(){
		if(checkNetwork()){
			FinalHttp fHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("commentUser", loginData.getUserId()+"");
			params.put("orderId", getIntent().getStringExtra("orderId"));
			params.put("text", commentEt.getText().toString());
			// The level sent is the raw bar progress as a string, the same value onClick required
			// to be non-zero.
			params.put("level", rateBar.getProgress()+"");
			
			fHttp.post(Constants.COMMENT_ORDER_URL, params, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					MyLog.d(TAG, errorNo+"");
					Toast.makeText(getApplicationContext(),
							"服务器连接失败", Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onSuccess(Object t) {
					MyLog.d(TAG, t.toString());
					RegisterData registerData = new RegisterData();
					try {
						// The reply body is parsed as JSON into a RegisterData; a body that is not
						// valid JSON ends in dataParseFailed instead of a toast with the server
						// message.
						registerData = registerData.parseFromJson(new JSONObject(t.toString()));
						if(registerData.isSuccess()){
							Toast.makeText(getApplicationContext(),
									"评价成功！", Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Toast.makeText(getApplicationContext(),
									registerData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						dataParseFailed();
						e.printStackTrace();
					}
					super.onSuccess(t);
				}
			});
		}
	}
}
