/*
 * This screen lets the user buy a chosen number of 实名宝币 by picking a price tier and paying through
 * Alipay or WeChat Pay. onPostCreate posts the user's encrypted ID card number to the price
 * endpoint, fills priceList and sends MSG_SRV_RESP so `handler` binds the grid; a MSG_SELECTED
 * message carrying a tier records selQty and selTotal. Submit asks the server for an order on the
 * checked channel, then hands it to Alipay.pay or Wxpay. Alipay results come back on the static
 * Alipay.myHandler; status 9000 reports the order through SubmitInfo and shows a success dialog.
 * The shared `dialog` field always holds the current progress dialog, and tv_submit's clickability
 * blocks duplicate orders while a request is in flight.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.R;
import com.wm.realname.adapter.NewOrderPriceAdapter;
import com.wm.realname.alipay.Alipay;
import com.wm.realname.alipay.PayResult;
import com.wm.realname.alipay.WalletPriceItem;
import com.wm.realname.app.MyActivity;
import com.wm.realname.data.IntentData;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.wxapi.Wxpay;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMBOrderActivity extends MyActivity implements View.OnClickListener {
	
    private String TAG = "WALLET_PRICE"; 

	private static final int SDK_PAY_FLAG = 1;	    //用于启动支付宝支付的标志
	/**
	 * Handled only by Alipay.myHandler, which toasts msg.obj as the check result.
	 */
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * Message codes for `handler`, separate from the Alipay.myHandler codes even where the values
	 * match, because each set goes to its own Handler.
	 */
	private static final int MSG_SRV_RESP = 0;
	private static final int MSG_SELECTED = 1;
	private static final int MSG_SRV_RESP_ERROR = 2;

	private List<WalletPriceItem> priceList;
	private GridView lv;
	private TextView tv_submit, tv_Total;
	private SMBOrderActivity self = this;
    private RadioButton ailpayRadioButton, wxpayRadioButton;
    private LinearLayout alipayLayout, wxpayLayout;
	
	//定义全局变量，存放订单数据
	private String selQty = "";
	private String selTotal = "";
	/**
	 * Set from the server's orderNo in getAlipayOrderInfo and later read by SubmitInfo, so it only
	 * has a value after an Alipay order has been created.
	 */
	private String orderId = "";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_wallet_new_order);
		setMyTitle("充值");
		
		CreateUIElements();
		new Alipay(self);
		// The static handler is replaced on every onCreate, so payment results reach the newest
		// instance; getAlipayOrderInfo also posts server errors into it.
		Alipay.myHandler = new Handler() {
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					Log.e("result", payResult.toString());
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						// State "1" and orderId go to the server before the dialog opens;
						// confirming the dialog opens WalletActivity and finishes this screen.
						self.SubmitInfo("1", resultStatus);
						self.showDialog();
					} else if(TextUtils.equals(resultStatus, "8000")){
				        Toast.makeText(self, "支付结果确认中", Toast.LENGTH_SHORT).show();
					}else{
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				        Toast.makeText(self, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Toast.makeText(self, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				// Any other what value, such as an error code forwarded from getAlipayOrderInfo,
				// shows msg.obj as text, so msg.obj must be non-null here.
				default:
				{
					String errorMsg = msg.obj.toString();
					UIHelper.showToast(self, "错误信息:" + errorMsg);
					UIHelper.CloseDialog(self, dialog);
					break;
				}
				}
			};
		};
	}
    
    //定义消息处理器
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SRV_RESP: 
			{
				UIHelper.CloseDialog(self, dialog);
				lv = (GridView) findViewById(R.id.lvPrice);
				// The adapter receives this handler, which lets tier selections return here as
				// MSG_SELECTED.
				lv.setAdapter(new NewOrderPriceAdapter(self, priceList,R.id.lvPrice, handler));
			}
				break;
			case MSG_SELECTED: 
			{
				// msg.obj must be a WalletPriceItem; getTotal is the raw price string from the
				// server, so tv_Total shows it unformatted.
				WalletPriceItem item = (WalletPriceItem) msg.obj;
				tv_Total.setText(item.getTotal());
				selQty = item.getQuantity();
				selTotal = item.getTotal();
				UIHelper.CloseDialog(self, dialog);
			}
				break;
			// MSG_SRV_RESP_ERROR lands here and shows the server's message text.
			default: 
			{
				String errorMsg = msg.obj.toString();
				UIHelper.showToast(self, "错误信息:" + errorMsg);
				UIHelper.CloseDialog(self, dialog);
				break;
			}
			}
		}
	};
    @Override
	protected void onResume() {
		super.onResume();
		
		//恢复提交按钮为可点击
		tv_submit.setClickable(true);
		if(IntentData.PAYMENT_SUCCESS){
			// The static flag is cleared before finishing so that it cannot close the next
			// instance of this screen as well.
			IntentData.PAYMENT_SUCCESS = false;
			finish();
		}
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	// Runs after onCreate, so the views, handler and progress dialog support are ready before
    	// the request is sent.
    	getPriceFromJson();
    }

    // 创建UI页面元素
 	private void CreateUIElements() {
 		tv_Total = (TextView) findViewById(R.id.tv_total);

 		tv_submit = (TextView) findViewById(R.id.submit);
 		tv_submit.setOnClickListener(this);

        ailpayRadioButton = (RadioButton) findViewById(R.id.rdbt_alipay);
        wxpayRadioButton = (RadioButton) findViewById(R.id.rdbt_wxpay);
        alipayLayout = (LinearLayout) findViewById(R.id.LinearLayout_alipay);
        wxpayLayout = (LinearLayout) findViewById(R.id.LinearLayout_wxpay);
        ailpayRadioButton.setOnClickListener(this);
        wxpayRadioButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
 	}
    
    // 从后台取得当前用户的价格标准列表
 	private void getPriceFromJson() {
 		priceList = new ArrayList<WalletPriceItem>();
 		// The progress dialog is closed in both the success and the error callback.
 		dialog = UIHelper.showProgress(self, "", "正在获取价格列表...", false, true);
 		String url_walletPrice= UrlData.URL_WALLET_PRICE;
 		StringRequest stringRequest = new StringRequest(Request.Method.POST, url_walletPrice, 
 				new Response.Listener<String>() {
 			@Override
 			public void onResponse(final String response) {

 				LogHelper.logE(TAG, "URL_WALLET_PRICE= "+url_walletPrice);
 				UIHelper.CloseDialog(self, dialog);
 				LogHelper.logE(TAG, "response= "+response);
 				try {
 					JSONObject object = new JSONObject(response);
 					// Replaced again on every response, so a repeated fetch never appends
 					// duplicate tiers.
 					priceList = new ArrayList<WalletPriceItem>();
 					if (object != null) {
 						int state = object.getInt("state");
 						LogHelper.logE(TAG, "state= "+state);
 						if (state == 1) {// 表示获取价格列表成功
 							// "info" holds the tier array as a string, so it is parsed a second
 							// time as a JSONArray.
 							String retData = object.getString("info");
 							JSONArray arrayInfo = new JSONArray(retData);
 							for (int i = 0; i < arrayInfo.length(); i++) {
 								JSONObject tmp = arrayInfo.getJSONObject(i);			
 								String quantityString = tmp.getString("quantity");
 								String priceString = tmp.getString("price");
 								
 								WalletPriceItem item = new WalletPriceItem();
 								item.setTotal(priceString);	    
 								// Example: quantity "10" and price "100.00" keep total "100.00"
 								// and give the label "10个100元", because NumberFormat drops
 								// trailing zeros; larger prices get grouping separators from the
 								// default locale.
 								item.setPrice(quantityString + "个" + NumberFormat.getInstance().format(Double.valueOf(priceString)) + "元");
 								item.setQuantity(quantityString);
 								priceList.add(item);
 							}
 							// Sent only after the loop finishes, so the grid binds the complete
 							// list.
 							handler.sendEmptyMessage(MSG_SRV_RESP);
 						}else{
 							int errorCode = object.getInt("error");
 							String errorMsg = object.getString("message");
 							
 							// Carries the server message to the default branch of `handler`, which
 							// shows it as a toast.
 							Message msg = new Message();
 							msg.what = MSG_SRV_RESP_ERROR;
 							msg.obj = errorMsg;
 							handler.sendMessage(msg);
 							dialog.dismiss();
 						}
 					}
 				} catch (JSONException e) {
 					Log.e("JSONException", e.getMessage());
 					e.printStackTrace();
 				}
 			}
 		}, new Response.ErrorListener() {
 			@Override
 			public void onErrorResponse(VolleyError error) {
 				UIHelper.CloseDialog(self, dialog);
 				LogHelper.logE(TAG, "error= "+error.getMessage());
 				UIHelper.showToast(self,"网络连接错误");
 			}
 		}) {
 			@Override
 			protected Map<String, String> getParams() throws AuthFailureError {
 				Map<String, String> map = new HashMap<String, String>();
 				
 				map.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
 				
                // 用户身份证号码
 				try 
 				{
 					AESCrypt aes = new AESCrypt();
 					// The encrypted ID card is sent, but the signature below is computed over the
 					// plain value.
 					map.put("idcard", aes.encrypt(UserKeeper.getIdcard(self)));
 			  	} catch (Exception e1) {
 					e1.printStackTrace();
 				}

 				// 根据相应的参数、使用MD5算法生成签名
 			    map.put("sign", MD5Util.getSignMD5("idcard="+UserKeeper.getIdcard(self)));
 			    return map;
 			}
 		};
 		// 10-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
 		// 10 seconds.
 		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1, 1.0f));
 		queue.add(stringRequest);
 	}
 	
 	@Override
 	public void onClick(View v) {
 		switch (v.getId()) {
 		// A row click checks its own button and unchecks the other; a direct radio click only
 		// unchecks the other, because the click has already checked it.
 		case R.id.LinearLayout_alipay:
             wxpayRadioButton.setChecked(false);
             ailpayRadioButton.setChecked(true);
 			break;
 		case R.id.rdbt_alipay:
             wxpayRadioButton.setChecked(false);
 			break;					
 		case R.id.LinearLayout_wxpay:
             ailpayRadioButton.setChecked(false);
             wxpayRadioButton.setChecked(true);
 			break;
 		case R.id.rdbt_wxpay:
             ailpayRadioButton.setChecked(false);
 			break;
 		case R.id.submit:
 			// No tier chosen yet: prompt and leave without disabling submit.
 			if(selTotal == ""){
 				AlertDialog.Builder  builder = new AlertDialog.Builder(self);
 				builder.setTitle("提示");
 				builder.setMessage("请选择您要购买实名宝币的数量");
 				builder.setPositiveButton("确定", null);
 				builder.show();
 	            break;
 			}
 	        //防止用户多次点击提交按钮
 			tv_submit.setClickable(false);
 			// When the Alipay button is not checked, WeChat Pay is used, including when neither
 			// button is checked.
 			if(ailpayRadioButton.isChecked())
 			{
 				getAlipayOrderInfo();
 			}else{
 				getWxpayOrderInfo();
 			} 
 	        break;
 		}		
 	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		return super.onKeyDown(keyCode, event);
 	}
 	
 	/**
 	 * Asks the server for an Alipay order number for the selected tier, then starts the payment;
 	 * the outcome is handled by the SDK_PAY_FLAG branch of Alipay.myHandler.
 	 */
 	private void getAlipayOrderInfo() {
 		dialog = UIHelper.showProgress(self, "", "正在请求支付...", false, false);
 		String url = UrlData.URL_WALLET_GETORDER;
 		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
 				new Response.Listener<String>() {
 					@Override
 					public void onResponse(final String response) {
 						LogHelper.logE(TAG, "onResponse= "+url);
 						UIHelper.CloseDialog(self, dialog);
 						try {
 							JSONObject object = new JSONObject(response);
 							if (object != null) {
 								int state = object.getInt("state");
 								LogHelper.logE(TAG, "response= "+response);
 								if (state == 1) 
 								{
 									// 表示用户支付信息成功										
 									orderId = object.getString("orderNo");
 							        Alipay.pay(self, orderId, selQty, selTotal);
 								}else{
 									int errorCode = object.getInt("error");
 									String errorMsg = object.getString("message");
 									
 									Message msg = new Message();
 									msg.what = errorCode;
 									msg.obj = errorMsg;
 									// The error code becomes msg.what and the message text
 									// msg.obj, and submit is made clickable again.
 									Alipay.myHandler.sendMessage(msg);
 									tv_submit.setClickable(true);
 								}
 							}
 						} catch (JSONException e) {
 							Log.e("JSONException", e.getMessage());
 							e.printStackTrace();
 							tv_submit.setClickable(true);
 						}
 					}
 				}, new Response.ErrorListener() {
 			@Override
 			public void onErrorResponse(VolleyError error) {
 				UIHelper.CloseDialog(self, dialog);
 				UIHelper.showToast(self,"网络连接错误");			
 				tv_submit.setClickable(true);
 			}
 		}) {
 			@Override
 			protected Map<String, String> getParams() throws AuthFailureError {
 				Map<String, String> map = new HashMap<String, String>();
 				
 				map.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
 				
                // 用户身份证号码
 				try 
 				{
 					AESCrypt aes = new AESCrypt();
 					map.put("idcard", aes.encrypt(UserKeeper.getIdcard(self)));
 			  	} catch (Exception e1) {
 					e1.printStackTrace();
 				}

 				// 购买数量及金额
 				map.put("quantity", selQty);
 				map.put("price", selTotal);
 				
 				// 根据相应的参数、使用MD5算法生成签名
 				String[] params = new String[] { 
 						"idcard="+UserKeeper.getIdcard(self),
 						"quantity="+selQty,
 						"price="+selTotal
 				};
 				map.put("sign", MD5Util.getSortMD5(params));
 				return map;
 			}
 			
 		};
 		
 		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1, 1.0f));
 		queue.add(stringRequest);
 	}
 	
 	/**
 	 * Asks the server to create a WeChat order and passes prepayId, nonceStr and timestamp from
 	 * the reply to Wxpay.genPayReq; the body and signature match the Alipay order request.
 	 */
 	private void getWxpayOrderInfo() {
 		try {
 			dialog = UIHelper.showProgress(self, "", "正在请求支付...", false, false);
 			StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_GETWXORDER,
 					new Response.Listener<String>() {
 						@Override
 						public void onResponse(final String response) {
 							UIHelper.CloseDialog(self, dialog);
 							try {
 								LogHelper.logE(TAG, "response= "+response);
 								JSONObject object = new JSONObject(response);
 								if (object != null) {
 									int state = object.getInt("state");
 									if (state == 1) 
 									{
 										// 表示用户支付信息成功										
 										Wxpay wxpay = new Wxpay(self);
 										wxpay.genPayReq(object.getString("prepayId"),object.getString("nonceStr"), object.getString("timestamp"));
 									}else{
 										// A non-success state shows no message; it only makes
 										// submit clickable again.
 										tv_submit.setClickable(true);
 									}
 								}
 							} catch (JSONException e) {
 								Log.e("JSONException", e.getMessage());
 								e.printStackTrace();
 								tv_submit.setClickable(true);
 							}
 						}
 					}, new Response.ErrorListener() {
 				@Override
 				public void onErrorResponse(VolleyError error) {
 					UIHelper.CloseDialog(self, dialog);
 					UIHelper.showToast(self,"网络连接错误,请先连接网络");
 					tv_submit.setClickable(true);
 				}
 			}) {
 				@Override
 				protected Map<String, String> getParams() throws AuthFailureError {
 					Map<String, String> map = new HashMap<String, String>();

 					map.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
 	 				
 	                // 用户身份证号码
 	 				try 
 	 				{
 	 					AESCrypt aes = new AESCrypt();
 	 					map.put("idcard", aes.encrypt(UserKeeper.getIdcard(self)));
 	 			  	} catch (Exception e1) {
 	 					e1.printStackTrace();
 	 				}

 					// 购买数量及金额
 					map.put("quantity", selQty);
 					map.put("price", selTotal);
 					
 					// 根据相应的参数、使用MD5算法生成签名
 					String[] params = new String[] { 
 							"idcard="+UserKeeper.getIdcard(self),
 							"quantity="+selQty,
 							"price="+selTotal
 					};
 					map.put("sign", MD5Util.getSortMD5(params));
 					return map;
 				}

 			};
 			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1, 1.0f));
 			queue.add(stringRequest);			
 		} catch (Exception ex) {
 			String errorString = ex.getMessage();
 			if (ex != null)
 				Log.e("网络错误", errorString);
 		}
 	}
 	
 	/**
 	 * Reports a finished payment to the server with the state, orderNo and rebuilt order content;
 	 * the reply body is ignored and only closes the progress dialog.
 	 */
 	public void SubmitInfo(String state, String resultStatus) {
 		try {
 			// Replaces the `dialog` reference; the success AlertDialog from showDialog opens right
 			// after, on top of this progress dialog.
 			dialog = UIHelper.showProgress(self, "", "正在获取实名宝币...", false, false);
 			StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlData.URL_WALLET_SUBMINT,
 					new Response.Listener<String>() {
 						@Override
 						public void onResponse(final String response) {
 							UIHelper.CloseDialog(self, dialog);
 						}
 					}, new Response.ErrorListener() {
 				@Override
 				public void onErrorResponse(VolleyError error) {
 					UIHelper.CloseDialog(self, dialog);
 					LogHelper.logE(TAG, "error= "+error.getMessage());
 					UIHelper.showToast(self,"网络连接错误");
 				}
 			}) {
 				@Override
 				protected Map<String, String> getParams() throws AuthFailureError {
 					Map<String, String> map = new HashMap<String, String>();
 					
 					map.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
 					
 					// 支付状态
 					map.put("state", state);
 					
 					// 订单编号
 					map.put("orderNo", orderId);
 					
 					// content 订单信息
 					String orderInfo = Alipay.getOrderInfo("实名宝币"+selQty+"个", "实名宝币",orderId,selTotal);
 					map.put("content", orderInfo);

 					// 根据相应的参数、使用MD5算法生成签名
 					String[] params = new String[] { 
 							"state="+state,
 							"orderNo="+orderId,
 							"content="+orderInfo
 					 };
 					map.put("sign", MD5Util.getSortMD5(params));
 					return map;
 				}

 			};
 			stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1, 1.0f));
 			queue.add(stringRequest);			
 		} catch (Exception ex) {
 			String errorString = ex.getMessage();
 			if (ex != null)
 				Log.e("网络错误", errorString);
 		}
 	}    
 	
    /**
     * Not cancelable, so confirming is the only way out; that opens WalletActivity and finishes
     * this screen.
     */
    private void showDialog() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage("支付成功，实名宝币稍候将转到您的账户。");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() 
		{
		   @Override
		   public void onClick(DialogInterface dialog,int whichButton) {
		    dialog.dismiss();
		    Intent intent = new Intent();
		    intent.setClass(self, WalletActivity.class);
		    startActivity(intent);
		    finish();
		   }
	    });
		builder.setCancelable(false);
		builder.create().show();
    }
}
