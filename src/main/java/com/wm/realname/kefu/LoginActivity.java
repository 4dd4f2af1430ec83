/*
 * Runs the customer-service chat, which is keyed by the stored ID card number. onCreate logs in
 * only when a number is saved, and onClick sends a typed message. Both go through post, whose
 * response replaces the whole message list through showList and updates the status line. The send
 * button starts disabled and is re-enabled by a response, so only one request is in flight at a
 * time. Each request carries the ID card number encrypted with AESCrypt and an MD5 sign computed
 * over the plain fields.
 */
package com.wm.realname.kefu;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.data.UrlData;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线客服：用已保存的身份登录客服，显示与客服的留言记录，可继续留言
 */
public class LoginActivity extends MyActivity implements View.OnClickListener {

	private LoginActivity self = this;
	private TextView state;
	private EditText input;
	private TextView send;
	/**
	 * Backing list shared with adapter. showList edits it in place, so notifyDataSetChanged is
	 * enough to redraw.
	 */
	private List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_kefu);
		setMyTitle("在线客服");
		state = (TextView) findViewById(R.id.tv_kefu_state);
		input = (EditText) findViewById(R.id.et_kefu);
		send = (TextView) findViewById(R.id.tv_kefu_send);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		((ListView) findViewById(R.id.lv_kefu)).setAdapter(adapter);
		send.setOnClickListener(this);
		// Stays disabled until the login response arrives, so nothing can be sent before login.
		// Without a saved ID card number it stays disabled for good.
		send.setEnabled(false);

		// 客服按身份证号识别用户
		if (UserKeeper.getIdcard(self).equals("")) {
			// No request is made in this case, so the button never becomes enabled.
			state.setText("请先完成实名认证，再联系客服");
		} else {
			post(UrlData.URL_KEFU_LOGIN, null);
		}
	}

	@Override
	public void onClick(View v) {
		// Input that is only whitespace counts as empty and is never sent to the server.
		String content = input.getText().toString().trim();
		if (content.length() == 0) {
			UIHelper.showToast(self, "请输入您的问题");
			return;
		}
		// Disabled while the message is in flight; the response handler enables it again.
		send.setEnabled(false);
		post(UrlData.URL_KEFU_SEND, content);
	}

	/**
	 * 登录(content为null)或留言，两者都返回留言记录
	 */
	private void post(String url, final String content) {
		// Read once per call and captured for getParams, which Volley calls later when it builds
		// the request body.
		final String idcard = UserKeeper.getIdcard(self);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// Any state other than 1 shows the server's message; the list and the
							// input are left unchanged.
							if (object.getInt("state") == 1) {
								showList(object.getJSONArray("list"));
								state.setText("已连接客服，请描述您的问题，客服会尽快回复");
								// The input is cleared only after a successful send, never after a
								// login.
								if (content != null) {
									input.setText("");
								}
							} else {
								state.setText(object.getString("message"));
							}
						} catch (JSONException e) {
							state.setText("客服连接失败");
						}
						// Enabled again after every response that was handled, including a login
						// the server rejected and a body that failed to parse.
						send.setEnabled(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						state.setText("网络连接断开，请先连接网络");
						// After a failed login the button stays disabled. After a failed send it
						// is enabled again, and the text is still in the box, so the user can
						// retry.
						send.setEnabled(content != null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("idcard", new AESCrypt().encrypt(idcard));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null content means login, and the sign covers only idcard=<number>. A message
				// signs both idcard=<number> and content=<text> through getSortMD5. Both signs use
				// the plain number, while the idcard field holds the encrypted one.
				if (content == null) {
					params.put("sign", MD5Util.getSignMD5("idcard=" + idcard));
				} else {
					params.put("content", content);
					params.put("sign", MD5Util.getSortMD5(new String[] { "idcard=" + idcard, "content=" + content }));
				}
				return params;
			}
		};
		queue.add(request);
	}

	private void showList(JSONArray list) throws JSONException {
		// Replaces the list rather than appending to it, because each response carries the full
		// history. Every entry is prefixed with 我 and its time, with the content on the next line.
		messages.clear();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			messages.add("我 " + o.getString("time") + "\n" + o.getString("content"));
		}
		adapter.notifyDataSetChanged();
	}
}
