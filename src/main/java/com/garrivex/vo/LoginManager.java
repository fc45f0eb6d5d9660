/*
 * Background login job that posts the parameters to the URL as UTF-8, parses the reply text into
 * LoginData and leaves it in the inherited obj field for the callback.
 */
package com.garrivex.vo;

import android.util.Log;

import com.garrivex.asyncjob.AsyncJob;
import com.garrivex.asyncjob.JobCallback;
import com.garrivex.http.HttpClientUtil;
import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;
import com.garrivex.util.Tool;

import java.util.HashMap;
import java.util.Map;

public class LoginManager extends AsyncJob {
    private static final String TAG = "LoginManager";
    private String url;
    Map<String, String> params = new HashMap<String, String>();

    public LoginManager(JobCallback jobcallback, Map<String, String> params,
                        String url) {
        super(jobcallback);
        this.url = url;
        this.params = params;
    }

    @Override
    public void execute() {
        super.execute();

        HttpClientUtil client = new HttpClientUtil();
        String code = client.post(url, params, "UTF-8");
        MyLog.d(TAG, "the result is===>" + code);

        LoginData bean = new LoginData();
        obj = bean.parseFromJson(Tool.parseFromJson(code));
        // LoginData.parseFromJson never returns null, so this flag only reports that parsing
        // finished; the login outcome is LoginData.isSuccess on obj.
        if (obj != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }

        if (Constants.ISLOG)
            Log.d(TAG, "code:" + code);
    }

}
