/*
 * Runs the face-photo step of real-name verification. A face is captured through
 * LiveDetectActivity. The accepted frame is cropped, compressed and Base64-encoded, then posted
 * with the AES-encrypted ID number, name and phone and an MD5 sign. A result of 1 moves on to
 * GestureActivity. A result of 2 stores the photo as pending and polls the returned beatUrl every
 * 5 seconds until the server reports pass, more data needed, or failure. The static
 * IntentData.CHECK_PERSONINFONEW flag marks a pending review, so a later tap shows a wait dialog
 * instead of submitting again.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dravelin.facelivedetection.LiveDetectActivity;
import com.dravelin.facelivedetection.utils.FileUtils;
import com.dravelin.facelivedetection.utils.LogUtil;
import com.dravelin.facelivedetection.utils.StringUtils;
import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.app.MyApplication;
import com.wm.realname.data.Constants;
import com.wm.realname.data.IntentData;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;
import com.wm.realname.util.AESCrypt;
import com.wm.realname.util.CommonUtil;
import com.wm.realname.util.ImageUtil;
import com.wm.realname.util.MD5Util;
import com.wm.realname.util.MyImageUtil;
import com.wm.realname.util.Shared_User;
import com.wm.realname.util.UserKeeper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends MyActivity implements View.OnClickListener {
	private static final String TAG = PhotoActivity.class.getSimpleName();
	/**
	 * Alias of this for the anonymous listeners and dialog builders below, where a bare this would
	 * mean the inner class.
	 */
	private PhotoActivity self = this;
	private ImageView portrait_ImageView;
	private File head_File;
	private Bitmap bitmap;
	/**
	 * Filled either from the cropped file in onResume or from the liveness frame; the last capture
	 * wins, and it is sent as the photo parameter and saved through UserKeeper on success.
	 */
	private String base64;
	/**
	 * Both are ImageViews: next_TextView1 retakes the photo and is made visible once a photo
	 * exists, while next_TextView2 starts capture or verification and swaps to the verify drawable
	 * after a photo is taken.
	 */
	private ImageView next_TextView1, next_TextView2;
	private String idcard;
	private String name;
	private String tel;
	/**
	 * Shared with showNameErrorDialog and showPhotoErrorDialog, which read this field instead of
	 * taking a parameter, so it must be set before either is called.
	 */
	private String message;
	/**
	 * Request code for the camera path, whose output is read back from temp.jpg in
	 * onActivityResult.
	 */
	private static final int CAMERA_SUCCESS = 1;
	private File file;
	/**
	 * True once base64 holds a usable photo; it decides whether tapping next_TextView2 verifies or
	 * captures.
	 */
	private boolean hasPhoto;
	MyApplication application;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static PhotoActivity instance;
	/**
	 * Request code for LiveDetectActivity; its result bundle is unpacked by getHaixinResult.
	 */
	private final int START_LIVEDETECT = 123;
	/**
	 * id and beatUrl both come from a result-2 response in CheckPersonInfo, and the poll posts id
	 * to beatUrl, so they are set before temerRunnable first runs.
	 */
	private String id;
	private String beatUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_photo);
		setNoBack();
		instance = this;
		// IDCARD, NAME and TEL feed the encrypted request fields, the MD5 sign and the extras
		// passed back to NewIDCardActivity.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 取得bundle中的身份证号、姓名和电话
			idcard = bundle.getString("IDCARD");
			name = bundle.getString("NAME");
			tel = bundle.getString("TEL");
		}
		// Views are bound here because onResume, which follows onCreate, touches next_TextView2
		// right away.
		init();

		// failMessage resolves string ids through FileUtils.getResIdByTypeAndName, so FileUtils is
		// initialized with the application context before any liveness result arrives.
		FileUtils.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onClick disables this button to block double taps, so returning to the screen has to
		// enable it again.
		next_TextView2.setClickable(true);

		Log.e("onResume", "onResume");
		LogHelper.logE(TAG, "isHasHead= " + application.isHasHead());
		// The has-head flag is cleared at once so the saved image is loaded a single time rather
		// than on every resume.
		if (application.isHasHead()) {
			application.setHasHead(false);
			head_File = new File(Constants.FILE_NAME);
			if (head_File.exists()) {
				try {
					// An IOException here is only printed, and the code below still uses the
					// bitmap field.
					bitmap = MyImageUtil.revitionImageSize(Constants.FILE_NAME);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				portrait_ImageView.setImageBitmap(bitmap);
				base64 = MyImageUtil.bitmapToBase64(bitmap);
				// The PNG copy exists only for the size log; with integer division a base64 of
				// 307200 characters logs 300.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				Log.e("大小", "base64=" + base64.length() / 1024 + "bitmap="
						+ baos.toByteArray().length / 1024);
				// This local shadows the field, so the field keeps the photo while the local holds
				// only the button drawable.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.cameraprepare_verify);
				next_TextView2.setImageBitmap(bitmap);
				next_TextView1.setVisibility(View.VISIBLE);
				hasPhoto = true;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temporary photo files are deleted only when non-empty, and the photo bitmap is recycled
		// because the screen no longer shows it.
		if (head_File != null && head_File.length() > 0)
			head_File.delete();
		if (file != null && file.length() > 0)
			file.delete();

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		System.gc();
	}

	private void init() {
		application = ((MyApplication) getApplication());
		portrait_ImageView = (ImageView) findViewById(R.id.portrait_ImageView);
		next_TextView2 = (ImageView) findViewById(R.id.next_TextView2);
		next_TextView1 = (ImageView) findViewById(R.id.next_TextView1);
		next_TextView2.setOnClickListener(this);
		next_TextView1.setOnClickListener(this);
	}

	/**
	 * Created on the main thread during construction, so the runnable and its request setup run
	 * there too.
	 */
	Handler timerHandler = new Handler();
	// 每5秒查询一次认证结果
	Runnable temerRunnable = new Runnable() {
		@Override
		public void run() {
			// The next run is scheduled before the request is sent, so polls go out every 5
			// seconds regardless of earlier responses, until GetCertifyResult removes the
			// callback.
			timerHandler.postDelayed(this, 5000);
			GetCertifyResult(beatUrl);
		}
	};

	/**
	 * Posts to URL_CHECKPERSONINFO with the same parameters as CheckPersonInfo, but state 1 always
	 * goes straight to GestureActivity, with no pending-review branch.
	 */
	private void updatePhoto() {
		if (base64.equals("")) {
			UIHelper.showToast(self, "请您先拍照");
			return;
		}

		dialog = UIHelper.showProgress(self, "", "上传图片中...", false, true);

		StringRequest stringRequest = new StringRequest(Method.POST,
				UrlData.URL_CHECKPERSONINFO,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						closeDialog();
						LogHelper.logE(TAG, "response= " + response);
						try {
							String messagestring;
							JSONObject o = new JSONObject(response);
							int state = o.getInt("state");
							LogHelper.logE(TAG, "state= " + state);
							// On success the level becomes "2", and the photo is saved before the
							// temporary head file is deleted and the screen closes.
							if (state == 1) {
								messagestring = o.getString("message");
								UIHelper.showToast(self, messagestring);
								UserKeeper.setLevel(self, "2");
								Intent intent = new Intent();
								intent.setClass(self, GestureActivity.class);
								// TYPE_GESTURE is 0 when UserKeeper holds an empty password and 1
								// otherwise.
								if (UserKeeper.getPassword(self).equals("")) {
									intent.putExtra("TYPE_GESTURE", 0);
								} else {
									intent.putExtra("TYPE_GESTURE", 1);
								}
								intent.putExtra("from", "main");
								startActivity(intent);
								UserKeeper.setPhoto(self, base64);
								head_File.delete();
								finish();
							} else {
								// The first set of error codes sends the user back to
								// NewIDCardActivity to re-enter identity data, and the second set
								// offers a new liveness capture; any other code only closes the
								// progress dialog.
								int error = o.getInt("error");
								if (error == 5005 || error == 5004
										|| error == 9999 || error == 9005
										|| error == 9004 || error == 9003
										|| error == 9002) {
									UserKeeper.setPhoto(self, "");
									message = o.getString("message");
									showNameErrorDialog();
								} else if (error == 5002 || error == 5003
										|| error == 5006 || error == 5007) {// 图片错误
									UserKeeper.setPhoto(self, "");
									message = o.getString("message");
									showPhotoErrorDialog();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeDialog();
						UIHelper.showToast(self, "网络连接断开");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();

				p.put("verifyString", "VERIFY_STRING_PLACEHOLDER");

				// If encryption throws, idcard, name and tel are left out of the map, but photo
				// and sign are still sent.
				try {
					AESCrypt aesCrypt = new AESCrypt();
					p.put("idcard", aesCrypt.encrypt(idcard));
					p.put("name", aesCrypt.encrypt(name));
					p.put("tel", aesCrypt.encrypt(tel));
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.put("photo", base64);
				// The sign is computed from the plaintext values, not from the encrypted strings
				// sent alongside it.
				String[] sign = {
						"idcard=" + idcard,
						"name=" + name,
						"tel=" + tel };
				p.put("sign", MD5Util.getSortMD5(sign));
				return p;
			}
		};
		// 设置10s超时
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		// With Volley's DefaultRetryPolicy(10000, 1, 1.0f) the first attempt waits 10 s and the
		// single retry waits 10 + 10 × 1.0 = 20 s.
		queue.add(stringRequest);
	}

	/**
	 * Main submission path, called from onClick when a photo exists and no review is pending.
	 */
	private void CheckPersonInfo() {
		if (base64.equals("")) {
			UIHelper.showToast(self, "请您先拍照");
			return;
		}

		dialog = UIHelper.showProgress(self, "", "上传图片中...", false, false);

		StringRequest stringRequest = new StringRequest(Method.POST,
				UrlData.URL_CHECK_PERSONINFONEW,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						closeDialog();
						// The button is enabled again on every outcome, since onClick disabled it
						// before this request.
						next_TextView2.setClickable(true);
						LogHelper.logE(TAG, "response= " + response);
						try {
							JSONObject o = new JSONObject(response);
							int state = o.getInt("state");
							LogHelper.logE(TAG, "state= " + state);
							if (state == 1) {
								int result = o.getInt("result");
								message = o.getString("message");
								// Only results 1 and 2 are handled; any other value leaves the
								// screen as it is.
								switch (result) {
								case 1:// 正常
									UIHelper.showToast(self, message);
									UserKeeper.setLevel(self, "2");
									// Stored user info and user number are reset to empty strings
									// before moving on.
									Shared_User.addUserInfo(self, "", "");
									UserKeeper.setUserNum(self, "");
									Intent intent = new Intent();
									intent.setClass(self, GestureActivity.class);
									if (UserKeeper.getPassword(self).equals("")) {
										intent.putExtra("TYPE_GESTURE", 0);
									} else {
										intent.putExtra("TYPE_GESTURE", 1);
									}
									intent.putExtra("from", "main");
									startActivity(intent);
									UserKeeper.setPhoto(self, base64);
									if (head_File != null
											&& head_File.length() > 0)
										head_File.delete();
									// Cleared so a later instance of this screen submits normally.
									IntentData.CHECK_PERSONINFONEW = false;
									finish();
									break;
								// The photo goes to setPhoto1 as pending and is promoted to
								// setPhoto only when the poll reports result 1.
								case 2:
									showDialog(message);
									beatUrl = o.getString("beatUrl");
									id = o.getString("id");
									UserKeeper.setPhoto1(self, base64);
									if (head_File != null
											&& head_File.length() > 0)
										head_File.delete();
									// The first poll fires 5 s from now, and the runnable then
									// reschedules itself.
									timerHandler.postDelayed(temerRunnable,
											5000);
									// Set so that later taps on next_TextView2 show the wait
									// dialog instead of resubmitting.
									IntentData.CHECK_PERSONINFONEW = true;
									break;
								}
							} else {
								int error = o.getInt("error");
								if (error == 5005 || error == 5004
										|| error == 9999 || error == 9005
										|| error == 9004 || error == 9003
										|| error == 9002) {
									UserKeeper.setPhoto(self, "");
									message = o.getString("message");
									showNameErrorDialog();
								} else if (error == 5002 || error == 5003
										|| error == 5006 || error == 5007) {// 图片错误
									UserKeeper.setPhoto(self, "");
									message = o.getString("message");
									showPhotoErrorDialog();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeDialog();
						next_TextView2.setClickable(true);
						UIHelper.showToast(self, "网络连接断开");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();

				p.put("verifyString", "VERIFY_STRING_PLACEHOLDER");

				try {
					AESCrypt aesCrypt = new AESCrypt();
					p.put("idcard", aesCrypt.encrypt(idcard));
					p.put("name", aesCrypt.encrypt(name));
					p.put("tel", aesCrypt.encrypt(tel));
				} catch (Exception e) {
					e.printStackTrace();
				}
				p.put("photo", base64);
				String[] sign = {
						"idcard=" + idcard,
						"name=" + name,
						"tel=" + tel };
				p.put("sign", MD5Util.getSortMD5(sign));
				return p;
			}
		};
		// 设置30s超时
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
		// Here the policy gives 30 s for the first attempt and 60 s for the retry.
		queue.add(stringRequest);
	}

	/**
	 * Each poll posts id and its sign to beatUrl. Result 1 promotes the pending photo and opens
	 * GestureActivity. Result 2 drops the photo and opens NewIDCardActivity. Result 3 only shows
	 * the message while polling continues. Any state other than 1 stops polling and shows the name
	 * error dialog.
	 */
	private void GetCertifyResult(String beatUrl) {
		StringRequest stringRequest = new StringRequest(Method.POST,beatUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogHelper.logE(TAG, "response_RESULT= " + response);
						try {
							String messagestring;
							JSONObject o = new JSONObject(response);
							int state = o.getInt("state");
							LogHelper.logE(TAG, "state= " + state);
							if (state == 1) {
								int result = o.getInt("result");
								messagestring = o.getString("message");

								switch (result) {
								case 1:
									// The timer is removed first so no further poll is scheduled
									// once the outcome is final.
									timerHandler.removeCallbacks(temerRunnable);
									queue.cancelAll(this);
									// The photo saved by setPhoto1 in CheckPersonInfo becomes the
									// main photo.
									UserKeeper
											.setPhoto(self,
													UserKeeper
															.getPhoto1(self));
									UserKeeper.setLevel(self, "2");
									if (head_File != null)
										head_File.delete();
									Intent intent = new Intent();
									intent.setClass(self, GestureActivity.class);
									if (UserKeeper.getPassword(self).equals("")) {
										intent.putExtra("TYPE_GESTURE", 0);
									} else {
										intent.putExtra("TYPE_GESTURE", 1);
									}
									intent.putExtra("activity", "PhotoActivity");
									intent.putExtra("from", "main");
									startActivity(intent);
									IntentData.CHECK_PERSONINFONEW = false;
									finish();
									break;// 认证通过
								case 2:
									timerHandler.removeCallbacks(temerRunnable);
									queue.cancelAll(this);
									// The pending photo is discarded because the identity data has
									// to be supplied again.
									UserKeeper.setPhoto1(self, "");
									if (head_File != null)
										head_File.delete();
									Intent ItentnewIDCArd = new Intent();
									ItentnewIDCArd.setClass(self,
											NewIDCardActivity.class);
									ItentnewIDCArd.putExtra("activity",
											"PhotoActivity");
									ItentnewIDCArd
											.putExtra("IDCARD", idcard);
									ItentnewIDCArd.putExtra("NAME", name);
									startActivity(ItentnewIDCArd);
									IntentData.CHECK_PERSONINFONEW = false;
									finish();
									break;// 需要补充资料
								case 3:
									UIHelper.showToast(self, messagestring);
									break;// 认证中
								}
							} else {
								// The review flag is cleared along with the photo, so a new
								// attempt starts from a clean state.
								timerHandler.removeCallbacks(temerRunnable);
								queue.cancelAll(this);
								UserKeeper.setPhoto(self, "");
								IntentData.CHECK_PERSONINFONEW = false;
								message = o.getString("message");
								showNameErrorDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only shows a toast; the timer is still scheduled, so the
						// next poll retries 5 s later.
						UIHelper.showToast(self, "网络连接断开");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();

				p.put("verifyString", "VERIFY_STRING_PLACEHOLDER");
				p.put("id", id);
				// This sign is built over the single string id=<id> with getSignMD5, not
				// getSortMD5 as in the submission requests.
				p.put("sign",
						MD5Util.getSignMD5("id" + "="
								+ id));
				return p;
			}
		};
		// 设置超时
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1,
				1.0f));
		queue.add(stringRequest);
	}

	/**
	 * The dialog cannot be cancelled, so its only way out reopens NewIDCardActivity with the
	 * current ID number and name, then finishes this screen; any exception from building or
	 * showing it is swallowed.
	 */
	private void showNameErrorDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton("重新填写",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(self, NewIDCardActivity.class);
							intent.putExtra("IDCARD", idcard);
							intent.putExtra("NAME", name);
							startActivity(intent);
							finish();
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {
		}

	}

	/**
	 * The retry button goes through getPhoto, so the external storage check runs again before
	 * capture.
	 */
	private void showPhotoErrorDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton("重新检测",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getPhoto();
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {
		}

	}

	/**
	 * The button only dismisses the dialog; the user has to tap again to retry.
	 */
	private void showNoSdDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(self);
			builder.setTitle("提示");
			builder.setMessage("检测到您的手机没有内存卡，请插入内存卡再使用拍照功能");
			builder.setPositiveButton("重新检测",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {
		}

	}

	/**
	 * The message parameter shadows the field; confirming returns to MainActivity and finishes
	 * this screen.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(self, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Liveness capture starts only when CommonUtil.existSDcard() reports external storage.
	 */
	private void getPhoto() {
		if (!CommonUtil.existSDcard()) {
			showNoSdDialog();
		} else {
			huoti();
		}
	}

	private void huoti() {
		Intent liveIntent = new Intent(this, LiveDetectActivity.class);
		this.startActivityForResult(liveIntent, START_LIVEDETECT);
	}

	/**
	 * Reads the result bundle from LiveDetectActivity. check_pass decides whether pic_result is
	 * turned into the upload photo or mRezion is turned into a failure prompt.
	 */
	@SuppressLint("NewApi")
	private void getHaixinResult(Bundle bundle) {
		if (bundle != null) {
			bundle.getString("mMove");
			String mRezion = bundle.getString("mRezion");
			// 判断活体检测结果
			boolean isLivePassed = bundle.getBoolean("check_pass");
			if (isLivePassed) {
				// 获取清晰照片
				byte[] picbyte = bundle.getByteArray("pic_result");
				bitmap = FileUtils.getBitmapByBytesAndScale(picbyte, 1);
				// Crops a 358 × 441 region starting at (61, 50), so the decoded frame must be at
				// least 419 pixels wide and 491 tall, or createBitmap throws
				// IllegalArgumentException.
				bitmap = Bitmap.createBitmap(bitmap, 61, 50, 358, 441, null, true);
				portrait_ImageView.setImageBitmap(bitmap);
				// bitmap转换为base64位
				byte[] bitmapBytes = ImageUtil.compressImage(bitmap, 30, "jpg");
				// Base64.DEFAULT wraps lines every 76 characters, and this string replaces any
				// earlier photo.
				base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

				// This local shadows the photo field, so the field keeps the crop while the button
				// shows the verify drawable.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.cameraprepare_verify);
				next_TextView2.setImageBitmap(bitmap);
				next_TextView1.setVisibility(View.VISIBLE);
				hasPhoto = true;
			} else {
				// 检测失败的提示语
				showFailDialog(failMessage(mRezion));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FileUtils is initialized here as well as in onCreate, so failMessage can resolve
		// resources when this callback runs.
		FileUtils.init(getApplicationContext());
		switch (requestCode) {
		case 0:
			LogHelper.logE(TAG, "requestCode= 0个被调用");
			break;
		case CAMERA_SUCCESS:
			// A missing or empty temp.jpg is treated as a cancelled capture, and the buttons are
			// restored from the earlier hasPhoto state.
			file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/temp.jpg");
			if (!file.exists() || file.length() <= 0) {
				file.delete();
				if (hasPhoto) {
					hasPhoto = true;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.cameraprepare_verify);
					next_TextView2.setImageBitmap(bitmap);
					next_TextView1.setVisibility(View.VISIBLE);
				} else {
					hasPhoto = false;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.cameraprepare_camera);
					next_TextView2.setImageBitmap(bitmap);
					next_TextView1.setVisibility(View.GONE);
				}
			} else {
				// CropActivity is started without a request code, so its outcome can reach this
				// screen only through the has-head check in onResume.
				Intent intent = new Intent();
				intent.setClass(self, CropActivity.class);
				intent.putExtra("IMAGE_PATH",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/temp.jpg");
				startActivity(intent);

			}
			break;
		case START_LIVEDETECT:
			switch (resultCode) {
			// Only RESULT_OK with data is handled; a cancelled capture leaves the current photo
			// and buttons unchanged.
			case RESULT_OK:
				if (data != null) {
					getHaixinResult(data.getBundleExtra("result"));

				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_TextView1:
			getPhoto();
			break;
		case R.id.next_TextView2:
			// The button is disabled before any branch runs; onResume and CheckPersonInfo's
			// callbacks enable it again.
			next_TextView2.setClickable(false);
			if (hasPhoto) {
				// A pending review shows a wait dialog whose only button returns to MainActivity
				// instead of submitting a second time.
				if (IntentData.CHECK_PERSONINFONEW == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("正在审核中请稍后...");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(self, MainActivity.class);
									startActivity(intent);
									finish();
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				} else {
					CheckPersonInfo();
				}
			} else {
				// With no photo yet, the tap starts capture instead of verification.
				getPhoto();
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back on key-down always opens MainActivity and finishes, rather than returning to the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setClass(self, MainActivity.class);
			startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void closeDialog() {
		// A dialog is dismissed only while the activity is not finishing, because responses can
		// arrive after finish() has been called.
		if (dialog != null && self != null && !self.isFinishing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Retry calls huoti directly, skipping the storage check in getPhoto; the exit button only
	 * dismisses, leaving the previous photo state.
	 */
	private void showFailDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("重新检测",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						huoti();
					}
				});
		builder.setNegativeButton("退出检测",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Maps the liveness code, compared as a string, to a string resource found by name. For
	 * example "1" maps to htjc_fail_remind_noface and "10" to htjc_fail_remind_abnormality.
	 */
	private String failMessage(String mRezion) {
		// mRezion:活体检测返回值
		LogUtil.i(TAG, "35 mRezion = " + mRezion);
		int messageId = 0;

		if (StringUtils.isStrEqual(mRezion, "0")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_default");
		} else if (StringUtils.isStrEqual(mRezion, "1")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_noface");
		} else if (StringUtils.isStrEqual(mRezion, "2")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_moreface");
		} else if (StringUtils.isStrEqual(mRezion, "3")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_notlive");
		} else if (StringUtils.isStrEqual(mRezion, "4")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_badmovementtype");
		} else if (StringUtils.isStrEqual(mRezion, "5")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_timeout");
		} else if (StringUtils.isStrEqual(mRezion, "6")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_pgp_fail");
		} else if (StringUtils.isStrEqual(mRezion, "7")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_3d");
		} else if (StringUtils.isStrEqual(mRezion, "8")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_badcolor");
		} else if (StringUtils.isStrEqual(mRezion, "9")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_badcontinuity");
		} else if (StringUtils.isStrEqual(mRezion, "10")) {
			messageId = FileUtils.getResIdByTypeAndName("string",
					"htjc_fail_remind_abnormality");
		}

		// The id found above is turned into text through mResources.
		return mResources.getString(messageId);
	}
}
