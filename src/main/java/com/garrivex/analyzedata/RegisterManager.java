/*
 * Performs the same UTF-8 POST and reply parsing as the login job for whatever URL and parameters
 * the caller supplies. execute posts, parseFromJson builds at most one UserInfoVo into the
 * inherited vector, and isSuccess is set from whether that vector is non-empty. The outcome is
 * handed back through the AsyncJob callback after the consumer thread finishes.
 */
package com.garrivex.analyzedata;

import com.garrivex.asyncjob.AsyncJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.http.HttpClientUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.vo.UserInfoVo;

import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager extends AsyncJob {
	
	/**
	 * Debug output from this class appears under the same tag text as LoginManager.
	 */
	private static final String TAG = "LoginManager  :   ";
	private String URL = "";
	private Map<String, String> params;
	
	public RegisterManager(JobCallback callback, String Url,
			Map<String, String> params) {
		super(callback);
		this.URL = Url;
		this.params = params;
	}

	public void execute() {
		super.execute();
		String code;
		try {
			// 获取URL返回数据
			HttpClientUtil httpUtils = new HttpClientUtil();
			// Exceptions from the request or from parsing end in the empty catch, so neither
			// vector nor isSuccess is updated for that run.
			code = httpUtils.post(URL, params, "UTF-8");

			if (Constants.ISLOG) {
				MyLog.d(TAG, "code==" + code);
			}
			vector = this.parseFromJson(code);
			// A non-empty vector only proves the head had a result field; the result value itself
			// is left for the caller to inspect.
			if (vector != null && vector.size() > 0) {
				this.setSuccess(true);
			} else {
				this.setSuccess(false);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Any JSONException, a missing head or body, or a head without result yields an empty vector,
	 * since the entry is appended last.
	 */
	private Vector<Object> parseFromJson(String jsonStr) {
		JSONObject head;
		JSONObject body;
		JSONObject json;
		String s;
		
		Vector<Object> vt = new Vector<Object>();
		UserInfoVo infovo = new UserInfoVo();
		try {
			json = new JSONObject(jsonStr);

			s = json.getString("head");
			
			head = new JSONObject(s);
			
			if (head.has("result")) {
				infovo.setReulst(head.getInt("result"));

				if (head.has("errmsg")) {
					if ("null".equals(head.getString("errmsg"))) {
						infovo.setErrmsg("");
					} else {
						infovo.setErrmsg(head.getString("errmsg"));
					}
				}

				body = new JSONObject(jsonStr);

				// A body whose string form is {} marks the entry "empty" and skips the type and
				// user fields entirely.
				if (json.getString("body").equals("{}")) {
					infovo.setBody("empty");
				} else {
					infovo.setBody("noempty");
					
					// Type and user come from the head text, not from body; a "null" string in any
					// of them is stored as an empty string.
					JSONObject head1 = new JSONObject(s);
					
					if (head1.has("type")) {
						if ("null".equals(head1.getString("type"))) {
							infovo.setType("");
						} else {
							infovo.setType(head1.getString("type"));
						}
					}
					
					JSONObject user = null ;
					if (head1.has("user")) {
						user = new JSONObject(head1.getString("user"));
						if (user.has("id")) {
							if ("null".equals(user.getString("id"))) {
								infovo.setId("");
							} else {
								infovo.setId(user.getString("id"));
							}
						}
						if (user.has("name")) {
							if ("null".equals(user.getString("name"))) {
								infovo.setName("");
							} else {
								infovo.setName(user.getString("name"));
							}
						}
						
						if (user.has("blance")) {
							if ("null".equals(user.getString("blance"))) {
								infovo.setBlance("");
							} else {
								infovo.setBlance(user.getString("blance"));
							}
						}
						
						if (user.has("imgurl")) {
							if ("null".equals(user.getString("imgurl"))) {
								infovo.setImgurl("");
							} else {
								infovo.setImgurl(user.getString("imgurl"));
							}
						}
						
						if (user.has("phone")) {
							if ("null".equals(user.getString("phone"))) {
								infovo.setPhone("");
							} else {
								infovo.setPhone(user.getString("phone"));
							}
						}
						
						if (user.has("carNo")) {
							if ("null".equals(user.getString("carNo"))) {
								infovo.setCarNo("");
							} else {
								infovo.setCarNo(user.getString("carNo"));
							}
						}
						if (user.has("remark")) {
							if ("null".equals(user.getString("remark"))) {
								infovo.setRemark("");
							} else {
								infovo.setRemark(user.getString("remark"));
							}
						}
						
						if (user.has("remark")) {
							if ("null".equals(user.getString("remark"))) {
								infovo.setRemark("");
							} else {
								infovo.setRemark(user.getString("remark"));
							}
						}
						
						if (user.has("orderSum")) {
							if ("null".equals(user.getString("orderSum"))) {
								infovo.setOrderSum("");
							} else {
								infovo.setOrderSum(user.getString("orderSum"));
							}
						}
						
						if (user.has("honor")) {
							if ("null".equals(user.getString("honor"))) {
								infovo.setHonor("");
							} else {
								infovo.setHonor(user.getString("honor"));
							}
						}
					}
					
						
				}
				vt.add(infovo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return vt;

	}
	
}
