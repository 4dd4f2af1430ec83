/*
 * Builds the personal-center screen and keeps it in step with the values stored through
 * UserKeeper. onCreateView inflates the layout and caches its views, onActivityCreated attaches
 * this fragment as their click listener, and each onResume repaints the phone, name, photo, star,
 * password and email labels before reconciling the email binding status. Within 24 hours of the
 * stored GUID date, a status of "0" triggers a POST whose result is written back and shown; past
 * that window, the status is reset from whether an old email is stored. Clicks mostly check for
 * level "2", then open other activities directly or through confirmation dialogs, and the sign-in
 * tile first fetches the server time. The request queue, the progress dialog field and the message
 * field are shared by the network calls and dialogs.
 */
package com.wm.realname.fragment;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wm.realname.R;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.ui.DisclaimerActivity;
import com.wm.realname.ui.GestureActivity;
import com.wm.realname.ui.MailboxActivity;
import com.wm.realname.ui.ModifyEamilActivity;
import com.wm.realname.ui.NewTelActivity;
import com.wm.realname.ui.PersonalDetailActivity;
import com.wm.realname.ui.SignActivity;
import com.wm.realname.ui.WalletActivity;
import com.wm.realname.ui.WalletPasswordActivity;
import com.wm.realname.util.GetWalletPassword;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.MyImageUtil;
import com.wm.realname.util.Shared_User;
import com.wm.realname.util.UserKeeper;
import com.wm.realname.view.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout id;
	private LinearLayout rate;
	private LinearLayout wallet;
	private LinearLayout password;
	private LinearLayout phone;
	private LinearLayout information;
	private LinearLayout qrcode;
	private LinearLayout mailbox;
	private LinearLayout Sign;
	private RoundedImageView photo_ImageView;
	private TextView name_TextView;
	private TextView tel_TextView;
	private Bitmap bitmap;
    private ImageView star1;
    private ImageView star2;
    private ImageView code;
    private View view;
    private TextView create_update_password;
    private TextView set_email;
    private String emailstatus;
	/**
	 * Progress dialog shared by refreshServer and GetTime; their listeners dismiss whatever dialog
	 * this field holds when the response arrives.
	 */
	protected ProgressDialog dialog;
	/**
	 * Created in onCreateView, so both network calls need the view to have been created first.
	 */
	protected RequestQueue queue;
	/**
	 * Text shown by showErrorDialog; each caller assigns it just before showing that dialog.
	 */
	private String message;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		queue = Volley.newRequestQueue(getActivity());
		// Inflated without a parent, so root layout attributes that depend on a container are not
		// applied; the view is kept so refreshPersonalInfo can tell whether the widgets exist yet.
		view = inflater.inflate(R.layout.fragment_me,null);
		photo_ImageView=(RoundedImageView) view.findViewById(R.id.photo_ImageView);	
		name_TextView=(TextView) view.findViewById(R.id.name_TextView);	
		tel_TextView=(TextView) view.findViewById(R.id.tel_TextView);
		id=(LinearLayout) view.findViewById(R.id.personalcenter_id);
		rate=(LinearLayout) view.findViewById(R.id.personalcenter_rate);
		wallet=(LinearLayout) view.findViewById(R.id.personalcenter_wallet);
		password=(LinearLayout) view.findViewById(R.id.personalcenter_password);
		phone=(LinearLayout) view.findViewById(R.id.personalcenter_phone);
		information=(LinearLayout) view.findViewById(R.id.personalcenter_information);
		qrcode=(LinearLayout) view.findViewById(R.id.qrcode);
		mailbox=(LinearLayout) view.findViewById(R.id.mailbox);
		Sign=(LinearLayout)view.findViewById(R.id.personalcenter_Sign);
		star1=(ImageView) view.findViewById(R.id.star1);
		star2=(ImageView) view.findViewById(R.id.star2);
		code=(ImageView)view.findViewById(R.id.code);
		create_update_password = (TextView) view.findViewById(R.id.create_update_password);
		set_email = (TextView) view.findViewById(R.id.set_email);
		return view;
	}		
	@Override
	public void onResume(){
		super.onResume();
		Log.e("onResume", "onResume");
		// Runs before the email reconciliation below, so the email label shows the status as
		// stored on entry; only the refreshServer callback repaints it afterwards.
		refreshPersonalInfo();
		/*先取该用户点击设置的时间*/
		String GUIDDate = UserKeeper.getGUIDDate(getActivity());	
		// The GUID date must be stored in this same 14-digit pattern, otherwise parsing fails and
		// the ParseException below leaves the status untouched.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		/*取现在时间*/
		String curdate = sDateFormat.format(new Date());
		/*比较两个时间相差多少*/
		if (GUIDDate!=null&&!GUIDDate.isEmpty()&&curdate!=null&&!curdate.isEmpty()) {
			try {
				// Whole hours, truncated by integer division: 90,000,000 ms gives
				// 90,000,000/1000/60/60 = 25 and takes the else branch, while 24 h 59 min still
				// gives 24 and stays here.
				long differHours = (sDateFormat.parse(curdate).getTime()-sDateFormat.parse(GUIDDate).getTime())/1000/60/60;
				// A negative difference, when the stored date lies ahead of the device clock, also
				// satisfies this test.
				if (differHours<=24) {
					
					String curemailStatus = UserKeeper.getEmailStatus(getActivity());
					if (curemailStatus!=null&&!curemailStatus.isEmpty()) {
						// Only the "0" status, labelled as binding in progress, is checked with
						// the server; "1" and "2" need no query.
						if (curemailStatus.equals("0")) {
							refreshServer();	
						}
					}
				}else {/*去取原来是否有邮箱*/
					// Once the window has passed, the status is rebuilt from the previously stored
					// email instead of asking the server.
					String localOldemail = UserKeeper.getOldEmail(getActivity());
					LogHelper.logD("MeFrament", "localOldemail:"+localOldemail);
					if (localOldemail!=null&&!localOldemail.isEmpty()) {
						/*设其为已绑定*/
						UserKeeper.setEmailStatus(getActivity(), "1");
						UserKeeper.setEmail(getActivity(), UserKeeper.getOldEmail(getActivity()));
					}else {
						// "2" makes refreshEamil show the add-email label.
						UserKeeper.setEmailStatus(getActivity(), "2");
					}					
				}
			}  catch (ParseException e1) {
				e1.printStackTrace();
			} 		
		}	
	}
	/**
	 * Maps the stored status to the email label: "0" means binding in progress, "1" offers to
	 * modify, and "2" or empty offers to add; any other value leaves the label text as it was.
	 */
	private void refreshEamil() {
		String emailstatus = UserKeeper.getEmailStatus(getActivity());
		if (emailstatus.equals("0")) {
			set_email.setText("安全邮箱绑定中");	
		}
		if (emailstatus.equals("1")) {
			set_email.setText("修改安全邮箱");
	    }
		if (emailstatus.equals("2")||emailstatus.isEmpty()) {
			set_email.setText("添加安全邮箱");
		}
	}
	/**
	 * Asks the server for the current mailbox binding state, then stores the returned status and
	 * email and repaints the label.
	 */
	private void refreshServer() {
		dialog = UIHelper.showProgress(getActivity(), "", "正在验证安全邮箱",false,true);
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, UrlData.URL_MAILBOX_STATE,
			    new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	// Dismissed first so the dialog closes whether or not the JSON parsing below
	            	// succeeds.
	            	dialog.dismiss();
	 
	            	JSONObject object;
					try {
						// A body that is not a JSON object throws JSONException and goes to the
						// catch below, leaving stored values unchanged.
						object = new JSONObject(response);
					
					if (object!=null) {					
						// getInt throws if the key is missing; state is only logged and does not
						// gate the update.
						int state=object.getInt("state");
						LogHelper.logE("MeFrament", "state= "+state);
						LogHelper.logE("MeFrament", "response= "+response);
						//服务器端返回的是int 
						int result=object.getInt("result");
						LogHelper.logE("MeFrament", "result= "+result);
						LogHelper.logD("MeFrament", "emailStatus2:"+emailstatus);
						//将邮箱状态存入sp					
						UserKeeper.setEmailStatus(getActivity(), result+"");
						LogHelper.logD("MeFrament", "emailStatus2:"+result);
						
						// getString throws if "email" is absent, but by then the new status has
						// already been saved.
						String email = object.getString("email");
						if (email!=null&&!email.isEmpty()) {
							// The MD5 digest from MD5Util is stored, not the plain address.
							email = MD5Util.getMD5(email);
							UserKeeper.setEmail(getActivity(), email);
						}
						// Repaints the label from the status just saved.
						refreshEamil();
					}
				} catch (JSONException e) {
					  Log.e("JSONException", e.getMessage());
					  e.printStackTrace();
					  dialog.dismiss();
	            }
	            }
	        }, new Response.ErrorListener() {
	
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                dialog.dismiss();
	                UIHelper.showToast(getActivity(), "网络连接错误");
	            }
	        }){
	        @Override
	        protected Map<String,String> getParams() throws AuthFailureError {
	            Map<String,String> map = new HashMap<String,String>();
	            String verify="YOUR_VERIFY_STRING";
	            String guid = UserKeeper.getGUID(getActivity());
	            // The signature is MD5Util.getSignMD5 applied to the literal "GUID=" followed by
	            // the GUID sent in the same form.
	            String sign = MD5Util.getSignMD5("GUID="+ guid);
	            map.put("verifyString", verify);
	            map.put("GUID", guid);
	            map.put("sign", sign);
				return map;
	        }
	    };
	    
	    // 10000 ms timeout, one retry, backoff 1.0: Volley grows the timeout by
	    // timeout*multiplier, so the retry waits 10000 + 10000*1.0 = 20000 ms.
	    stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0f));
	    queue.add(stringRequest);
	}
	/**
	 * Public and guarded by the view check, so calls made before onCreateView do nothing.
	 */
	public void refreshPersonalInfo() {
		if (view!=null) {
			//电话号码存在
			if (!UserKeeper.getTel(getActivity()).equals("")) {
				String tel = UserKeeper.getTel(getActivity());
				// Keeps the first three and the last four of eleven characters, e.g. "12345678901"
				// becomes "123****8901"; the string needs at least 11 characters.
				String newtel = tel.substring(0, 3)+"****"+tel.substring(7, 11);
				tel_TextView.setText(newtel);
			}
			else {
				tel_TextView.setText("未手机认证");
			}
			// The real name is shown only for level "2"; a stored name at a lower level still
			// shows the not-verified text.
			if (!UserKeeper.getName(getActivity()).equals("")&&UserKeeper.getLevel(getActivity()).equals("2")) {				
				name_TextView.setText(UserKeeper.getName(getActivity()));				 
			}else {
				
				name_TextView.setText("未实名认证");
			}
			
			if (!UserKeeper.getPhoto(getActivity()).equals("")&&UserKeeper.getLevel(getActivity()).equals("2")) {
				// The stored photo string is turned into a Bitmap by MyImageUtil.stringtoBitmap
				// and kept in the bitmap field.
				bitmap = MyImageUtil.stringtoBitmap(UserKeeper.getPhoto(getActivity()));
				photo_ImageView.setImageBitmap(bitmap);
			}else {
				photo_ImageView.setImageResource(R.drawable.personalcenter_photo_default);
			}
			// Level "2" shows both stars, level "1" only the first star; any other level hides both.
			if (UserKeeper.getLevel(getActivity()).equals("2")) {
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.VISIBLE);
			}
			else if (UserKeeper.getLevel(getActivity()).equals("1")) {
				star1.setVisibility(View.VISIBLE);
				star2.setVisibility(View.GONE);
			}
			else{
				star1.setVisibility(View.GONE);
				star2.setVisibility(View.GONE);
			}
			// The same empty-password test decides the gesture mode that onClick sends for the
			// password tile.
			if (UserKeeper.getPassword(getActivity()).equals("")) {
				create_update_password.setText("创建密码");
			}
			else {
				create_update_password.setText("修改密码");
			}
			
			refreshEamil();
		}
		
	}
	/**
	 * Listeners are attached here because onCreateView, which fills every widget field, always
	 * runs first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		id.setOnClickListener(this);
		rate.setOnClickListener(this);
		wallet.setOnClickListener(this);
		password.setOnClickListener(this);
		phone.setOnClickListener(this);
		information.setOnClickListener(this);
		photo_ImageView.setOnClickListener(this);
		name_TextView.setOnClickListener(this);
		tel_TextView.setOnClickListener(this);
		code.setOnClickListener(this);
		rate.setOnClickListener(this);
		qrcode.setOnClickListener(this);
		mailbox.setOnClickListener(this);
		Sign.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by all branches; branches that only show a dialog never start it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.personalcenter_id:			
			if (!UserKeeper.getLevel(getActivity()).equals("2")) {
				prompIDRegWindow("您尚未进行身份认证，无电子身份证，是否进行身份认证？");
			}else {
				intent.setClass(getActivity(), PersonalDetailActivity.class);
				startActivity(intent);
			}
			break;
		// Shows a fixed explanation of the one-star and two-star levels, with no navigation.
		case R.id.personalcenter_rate:			
			
			message = "1、\t进行过手机认证的用户为一星用户，可直接使用wifi上网；\n"
					+"\n2、\t进行过实名认证的用户为二星用户，可直接使用网吧上网、宾馆住宿、网站登录。\n";			
			showErrorDialog();
			break;
		case R.id.personalcenter_wallet:
			if (!UserKeeper.getLevel(getActivity()).equals("2")) {
				prompIDRegWindow("该功能需进行实名认证，是否继续？");
			}else {
				// GetWalletPassword reports back through walletPwdHandler: what 1 opens the
				// wallet, 0 asks for a wallet password to be set, and -1 reports a network error.
				GetWalletPassword getWalletPassword = new GetWalletPassword(getActivity());				
				// The handler must be assigned before getWalletPwd is called below; the
				// no-argument Handler binds to the looper of the creating thread, here the UI
				// thread.
				getWalletPassword.walletPwdHandler = new Handler(){
		            @Override
		            public void handleMessage(Message msg)
		            {
		            	if (msg.what==1) {
		            		Intent intent = new Intent();
		        			intent.setClass(getActivity(), WalletActivity.class);
		        			startActivity(intent);
						}
		            	if (msg.what==0) {
		            		showDialog("首次使用钱包功能，请设置钱包密码");
						}
		            	if (msg.what==-1) {
		            		message = "网络连接错误，请先连接网络";
		            		showErrorDialog();
						}
		            }
		        };
		        getWalletPassword.getWalletPwd(getActivity());				
			}		
			break;
		case R.id.personalcenter_phone:
			// Without a stored number the user is offered phone verification; with one, the
			// change-number warning is shown first.
			if (UserKeeper.getTel(getActivity()).equals("")) {
				prompPhoneRegWindow("您尚未进行手机认证，无需变更，是否进行手机认证？");
			}else {
				showChangeTelDialog();
			}
			break;
		case R.id.personalcenter_password:
			intent.setClass(getActivity(), GestureActivity.class);
			if(UserKeeper.getPassword(getActivity()).equals("")){
				// Mode 0 when no password is stored and mode 2 when one exists, matching the label
				// set in refreshPersonalInfo.
				intent.putExtra("TYPE_GESTURE", 0);
			}
			else {
				intent.putExtra("TYPE_GESTURE", 2);
			}	
			intent.putExtra("from", "Gesture");
			// Records that navigation started from this screen before the gesture activity opens.
			UserKeeper.setMainFrom(getActivity(), "me");
			startActivity(intent);
			break;	
		case R.id.personalcenter_information:
		 	if (!UserKeeper.getLevel(getActivity()).equals("2")) {
				prompIDRegWindow("您尚未进行身份认证，无需变更，是否进行身份认证？");
			}else {
				showChangeIdentityDialog();
			}
			break;
		case R.id.mailbox:
			if (!UserKeeper.getLevel(getActivity()).equals("2")) {
				prompIDRegWindow("该功能需进行实名认证，是否继续？");
			}else{
				// Status "0" asks for confirmation first, "1" opens modification directly, and any
				// other value, "2" or empty included, opens adding a new mailbox.
				String curStatsu = UserKeeper.getEmailStatus(getActivity());
				if (curStatsu.equals("0")) {
					prompModifyWindow("邮箱已经在激活状态中，是否要重新修改？");
				}
				else if (curStatsu.equals("1")) {
					intent.setClass(getActivity(), ModifyEamilActivity.class);
					startActivity(intent);
				}
				else {
					intent.setClass(getActivity(), MailboxActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.qrcode:
        	if (!UserKeeper.getLevel(getActivity()).equals("2")) {
        		prompIDRegWindow("您尚未进行身份认证，无电子身份证，是否进行身份认证？");
			}else {
				intent.setClass(getActivity(), PersonalDetailActivity.class);
				startActivity(intent);
			}
			break;
        // These three cases share one branch: below level "2" they prompt for identity
        // verification; at level "2" a click does nothing.
        case R.id.photo_ImageView:
        case R.id.name_TextView:
        case R.id.code:
        	if (!UserKeeper.getLevel(getActivity()).equals("2")) {
        		prompIDRegWindow("该功能需进行实名认证，是否继续？");
			}
			break;
        case R.id.tel_TextView:
        	
        	// Prompts only when the level is an empty string, so levels "1" and "2" ignore the
        	// click.
        	if (UserKeeper.getLevel(getActivity()).equals("")) {
				prompPhoneRegWindow("您尚未进行手机认证，是否继续？");
			}
			break;
	    case R.id.personalcenter_Sign:
		    if (!UserKeeper.getLevel(getActivity()).equals("2")) {
				prompIDRegWindow("该功能需进行实名认证，是否继续？");
			}else {
			    // Sign-in opens only after the server time has been fetched and stored.
			    GetTime();
			}
			break;
		default:
			break;
		}		
	}
	
	/**
	 * On confirmation, wipes the stored identity data, drops the level to "1", resets the email
	 * status to "2", clears the wallet password and user info, then opens the disclaimer screen to
	 * start a new verification.
	 */
	private void showChangeIdentityDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());  
        builder.setTitle("提示");  
        builder.setMessage("变更新身份，将会清除原身份的信息");  
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
                UserKeeper.setIdcard(getActivity(), "");
                UserKeeper.setName(getActivity(), "");
                UserKeeper.setPhoto(getActivity(), "");
                UserKeeper.setFeedback(getActivity(), "");
                UserKeeper.setQrCode(getActivity(), "");
                // Level "1" keeps one star, so phone verification survives the identity reset.
                UserKeeper.setLevel(getActivity(), "1");
                UserKeeper.setEmail(getActivity(), "");
                UserKeeper.setOldEmail(getActivity(), "");
                // Status "2" together with the cleared emails makes the label offer to add an
                // email again.
                UserKeeper.setEmailStatus(getActivity(), "2");
                /*钱包密码也为空*/
                UserKeeper.setPassword(getActivity(), "wallet", "");                 
                Shared_User.addUserInfo(getActivity(), "", "");
                UserKeeper.setUserNum(getActivity(), "");
                Intent intent = new Intent();
    			intent.setClass(getActivity(), DisclaimerActivity.class);
    			startActivity(intent);
            }  
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            dialog.dismiss();  
            }  
        });   
        builder.create().show();  
	}
	/**
	 * Only warns and navigates; the old number is not cleared here, and NewTelActivity is opened
	 * with "jump" set to "main".
	 */
	private void showChangeTelDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());  
        builder.setTitle("提示");  
        builder.setMessage("变更新手机号，将会清除原手机号信息");  
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                Intent intent = new Intent();
    			intent.setClass(getActivity(), NewTelActivity.class);
    			intent.putExtra("jump","main");
    			UserKeeper.setMainFrom(getActivity(), "me");
    			startActivity(intent);
            }  
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            dialog.dismiss();  
            }  
        });   
        builder.create().show();  
	}
	/**
	 * Not cancelable, so only the OK button closes it; the text is read from the message field
	 * when it is built.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());  
        builder.setTitle("提示");  
        builder.setMessage(message);  
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
            }  
        });  
        AlertDialog dialog=builder.create(); 
        dialog.setCancelable(false);
        dialog.show();  
	}
	/**
	 * The parameter shadows the message field, so this prompt never alters what showErrorDialog
	 * will show.
	 */
	private void prompIDRegWindow(String message){ 		
		
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());  
        builder.setTitle("提示");  
        builder.setMessage(message);  
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss(); 
                Intent intent = new Intent();
    			intent.setClass(getActivity(), DisclaimerActivity.class);
    			UserKeeper.setMainFrom(getActivity(), "me");
    			startActivity(intent);
            }  
        });  
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            dialog.dismiss();  
            }  
        });  
        AlertDialog dialog=builder.create();  
        dialog.setCancelable(false);
        dialog.show();  
	}
	
	/**
	 * Same flow as prompIDRegWindow, but "yes" leads to phone verification with the same extras as
	 * the change-number dialog.
	 */
	private void prompPhoneRegWindow(String message){ 		
		
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());  
        builder.setTitle("提示");  
        builder.setMessage(message+"");  
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss(); 
                Intent intent = new Intent();
    			intent.setClass(getActivity(), NewTelActivity.class);
    			intent.putExtra("jump","main");
    			UserKeeper.setMainFrom(getActivity(), "me");
    			startActivity(intent); 
            }  
        });  
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            dialog.dismiss();  
            }  
        });  
        AlertDialog dialog=builder.create();  
        dialog.setCancelable(false);
        dialog.show();  
	}
	private void prompModifyWindow(String message){ 		
		
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());  
        builder.setTitle("提示");  
        builder.setMessage(message+"");  
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss(); 
                Intent intent = new Intent();
                // With an old email stored the user goes to modification; without one, adding a
                // new mailbox starts over.
                String curOldEamil = UserKeeper.getOldEmail(getActivity());
                if (curOldEamil!=null&&!curOldEamil.isEmpty()) {
                	intent.setClass(getActivity(), ModifyEamilActivity.class);
				}else {
					intent.setClass(getActivity(), MailboxActivity.class);
				}
    			startActivity(intent); 
            }  
        });  
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            dialog.dismiss();  
            }  
        });  
        AlertDialog dialog=builder.create();  
        dialog.setCancelable(false);
        dialog.show();  
	}
	/**
	 * Has only a positive button and cannot be cancelled, so dismissing it always opens
	 * WalletPasswordActivity with "from" set to "wallet".
	 */
	private void showDialog(String messageString) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());  
        builder.setTitle("提示");  
        builder.setMessage(messageString);  
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
                Intent intent = new Intent();
        		intent.setClass(getActivity(), WalletPasswordActivity.class);   		
        		intent.putExtra("from", "wallet");
        		startActivity(intent);
            }  
        });   
        AlertDialog dialog=builder.create();  
        dialog.setCancelable(false);
        dialog.show();  
	}
	/*去服务器获取时间*/
	private void GetTime() {
		try {
			// Assigned to the shared dialog field, so the response listeners below dismiss this
			// instance.
			dialog = UIHelper.showProgress(getActivity(), "", "正在连接网络...",false,true);
			dialog.show();
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, UrlData.URL_GETTIME,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dialog.dismiss();
							
							LogHelper.logE("SignActivity", "onResponse= https://api.example/Appapi/Coin/getTime");

							JSONObject object;
							try {
								object = new JSONObject(response);
								
								if (object!=null) {					
									int state=object.getInt("state");
									LogHelper.logE("SignActivity", "respone= "+response);
									// Only state 1 carries a time; any other state shows the
									// server's message in the error dialog.
									if(state==1){
										// The time is in seconds; the multiplication uses 1000L
										// because any int above 2,147,483 would overflow when
										// multiplied by an int 1000.
										int gettime=object.getInt("time");		
										 // Pattern "d" gives the day of the month without padding,
										 // e.g. "5" not "05", in the device's default time zone.
										 final SimpleDateFormat sDateFormat = new SimpleDateFormat("d");
										 UserKeeper.setDate(getActivity(), sDateFormat.format(new Date(gettime*1000L)));
										 Intent intent = new Intent();
								         intent.setClass(getActivity(), SignActivity.class);
								         startActivity(intent);  
									}else {
										// getString throws if "message" is missing, which lands in
										// the catch and only logs.
										message = object.getString("message");
										showErrorDialog();
									}
									
								} 
							} catch (JSONException e) {
								Log.e("JSONException", e.getMessage());
								e.printStackTrace();
								dialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							LogHelper.logE("SignActivity", "error= "+error.getMessage());
							UIHelper.showToast(getActivity(),
									"网络连接错误,请连接网络后在签到");
						}
					}){
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {
					Map<String,String> map = new HashMap<String,String>();
					// Unlike refreshServer, no GUID or signature is sent; the verify string is the
					// only parameter.
					String verify="YOUR_VERIFY_STRING";
					map.put("verifyString",verify);					
					return map;
				}
			};
			// Same policy as refreshServer: a 10000 ms first try and one retry at 20000 ms.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				   10000, 
				   1, 
				   1.0f));
			queue.add(stringRequest);
			
		}catch (Exception ex) {
			// Failures while building or queueing the request are logged; the progress dialog
			// shown above stays open in that case.
			if (ex !=null) {
				Log.e("网络错误", ex.getMessage());
			}
		}   
	}
}
