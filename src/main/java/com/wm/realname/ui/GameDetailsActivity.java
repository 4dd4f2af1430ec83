/*
 * Shows one game's details fetched from the server and drives that game's download through a
 * content-provider-backed download manager. onCreate binds the views, posts a form request
 * carrying the "gameId" intent extra, and installs a shared static handler. A successful response
 * fills the views and stores the game name and download URL in mGameInfoBean, then calls
 * updateProgress. updateProgress scans all download rows and, for the row whose uri matches, syncs
 * the progress bar, the bean status and the button label. The button label doubles as the state:
 * onClick switches on it to start, pause, resume, restart, install or open the game.
 */
package com.wm.realname.ui;

import com.wm.realname.data.UrlData;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.wm.realname.R;
import com.wm.realname.adapter.GameImgListAdapter;
import com.wm.realname.app.MyActivity;
import com.wm.realname.app.widget.BitmapCache;
import com.wm.realname.app.widget.HorizontalListView;
import com.wm.realname.data.GameInfoBean;
import com.wm.realname.downloads.DownloadHandler;
import com.wm.realname.downloads.DownloadManager;
import com.wm.realname.downloads.Downloads;
import com.wm.realname.helper.LogHelper;
import com.wm.realname.helper.UIHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class GameDetailsActivity extends MyActivity implements View.OnClickListener {

	private NetworkImageView imageView;
	private TextView gameName;
	private TextView downcount;
	private TextView gameSize;
	private TextView gameVersion;
	private TextView gameDescription;
	private RatingBar rbGameStar;
	private HorizontalListView lvGameImgList;
	private GameImgListAdapter adapter;
	private Button mGameDown;
	private GameInfoBean mGameInfoBean;
	private List<String> mGameImgList;
	private GameDetailsActivity self = this;
	private DownloadManager mDownloadManager;
	/**
	 * Time in ms of the last accepted click, used by the 2000 ms debounce in onClick.
	 */
	long lastClick;
	/**
	 * Reassigned and closed on every updateProgress pass.
	 */
	private Cursor cursor;
	private ProgressBar mPbProgress;
	/**
	 * Scratch values from the download row being read in updateProgress; after a pass they hold
	 * the last row scanned, not necessarily this game's.
	 */
	private int downloadid;
	private long totalBytes;
	private long currentBytes;
	private String urlString;
	private int status;
	private ImageLoader mImageLoader;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_game_details);
		setMyTitle("游戏详情");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init();
		initgetGameInfo();
		// Overwrites the static DownloadHandler.downloadHandler, so the details screen created
		// most recently receives the progress messages.
		initHandler();
	}
	private void initHandler(){
		// Created on the main thread in onCreate, so updateProgress runs there and can touch the
		// views.
		DownloadHandler.downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages with a null obj are ignored.
				if(msg.obj != null)
					updateProgress();//更新数据
			}
		};
	}
	private void updateProgress(){
		// 查询所有下载记录
		cursor = getContentResolver().query(Downloads.ALL_DOWNLOADS_CONTENT_URI,
				null, null, null, null);
		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				downloadid = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));//得到标识符
				totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));//总共有多少字节
				currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));//当前下了多少字节
				urlString = cursor.getString(cursor.getColumnIndexOrThrow("uri"));//得到 地址
				status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));//状态
				// Matches on exact URL equality, so mGameInfoBean's download URL must be set
				// first; the server response sets it before calling here.
				if(urlString.equals(mGameInfoBean.getGameDownUrl())){
					// For example, 5,000,000 total bytes and 1,250,000 current bytes give 25.
					int progress = getProgressValue(totalBytes, currentBytes); 
					Log.e("progress","progress="+progress);
					mGameInfoBean.setProgress(progress);
					mPbProgress.setProgress(progress);//设置进度条
					mGameInfoBean.setDownloadStatus(translateStatus(status));//设置状态
					mGameDown.setText(translateStatus(status));//设置按钮内容
					
					// A finished download is checked against installed packages, and the state
					// becomes "打开" if the archive's package is already installed.
					if(translateStatus(status).equals("安装")){
						PackageManager pm = getPackageManager();
                        // The path is the external Downloads directory plus the URL's last
                        // segment, so ".../files/game.apk" maps to ".../Download/game.apk".
                        String url = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + 
                                   Environment.DIRECTORY_DOWNLOADS+mGameInfoBean.getGameDownUrl().substring(mGameInfoBean.getGameDownUrl().lastIndexOf("/"));
                        try {
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
                            if( isAppInstalled(self, packageInfo.packageName)){
                            	mGameInfoBean.setDownloadStatus("打开");
                                mGameDown.setText("打开");
                            }
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
					// Stores the row id so that pause, resume, restart and remove in onClick act
					// on this download.
					mGameInfoBean.setDownloadID(downloadid);
				}
			}
		}  finally {
			cursor.close();
		}
	}
	private void init() {
	    // queue comes from MyActivity; game icons are cached through BitmapCache.
	    mImageLoader = new ImageLoader(queue,new BitmapCache());
		imageView = (NetworkImageView) findViewById(R.id.app_game_icon);
		gameName = (TextView) findViewById(R.id.app_game_name);
		downcount = (TextView) findViewById(R.id.app_game_down_count);
		gameSize = (TextView) findViewById(R.id.app_game_size);
		gameVersion = (TextView) findViewById(R.id.app_game_version);
		gameDescription = (TextView) findViewById(R.id.app_game_description);
		rbGameStar = (RatingBar) findViewById(R.id.game_star);
		lvGameImgList = (HorizontalListView) findViewById(R.id.lv_game_img_list);
		mGameDown = (Button) findViewById(R.id.app_game_down);
		mPbProgress = (ProgressBar) findViewById(R.id.pbProgress);
		mGameDown.setOnClickListener(this);
		
		// Starts empty; the response fills the name and URL, and updateProgress fills the status
		// and download id.
		mGameInfoBean = new GameInfoBean();
		
		mDownloadManager = new DownloadManager(getContentResolver(),
                getPackageName());
	}

	private void initgetGameInfo() {
		// The inherited dialog is dismissed in both the success and the error listener.
		dialog = UIHelper.showProgress(self, "", "正在加载游戏...", false, false);
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				UrlData.URL_GETGAME_INFO,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						LogHelper.logE("GameInfo", "response= "+ response);
						ObjectMapper om;
						try {
							om = new ObjectMapper();
							// The body is parsed into a generic map keyed by "state", "error",
							// "message" and "info".
							Map<String, Object> resultMap = om.readValue(response,
									Map.class);
							Integer state = (Integer) resultMap.get("state");
							Integer error = (Integer) resultMap.get("error");
							String msg = (String) resultMap.get("message");
							// Only state 1 fills the screen; any other state leaves it blank, with
							// the loading dialog already dismissed.
							switch (state) {
							case 1:// 成功获取
								Map<String, Object> map = (Map<String, Object>) resultMap
										.get("info");
								imageView.setImageUrl(map.get("gameIcon")
										.toString(), mImageLoader);
								gameName.setText(map.get("gameName").toString());
								downcount.setText("下载:"
										+ map.get("gameDownCount").toString());
								gameSize.setText("大小:"
										+ map.get("gameSize").toString());
								gameVersion.setText("版本:"
										+ map.get("gameVersion").toString());
								gameDescription.setText(map.get("gameDes")
										.toString());
								// gameStar arrives as any value whose string form parses as a
								// float, for example "4.5".
								rbGameStar.setRating(Float.parseFloat(map.get(
										"gameStar").toString()));
								mGameImgList = (List<String>) map
										.get("gameImgList");
								adapter = new GameImgListAdapter(mGameImgList, self);
								lvGameImgList.setAdapter(adapter);

								mGameInfoBean.setGameName(map.get("gameName").toString());
								mGameInfoBean.setGameDownUrl(map.get("gameDownUrl").toString());
								// Refreshes right away so a game that was already downloaded or
								// installed shows its real button state.
								updateProgress();
								break;
							default:
								
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						UIHelper.showToast(self,"网络连接错误");
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Read when Volley builds the POST body, from the intent that opened this screen.
				String gameId = getIntent().getStringExtra("gameId");
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("verifyString", "YOUR_VERIFY_STRING");
				params.put("id", gameId);
				return params;
			}
		};
		// 10 s timeout, one retry, backoff multiplier 1.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		queue.add(stringRequest);
		queue.start();
	}

	@Override
	public void onClick(View v) {
		// A click is accepted only if more than 2000 ms have passed since the last accepted one.
		// With an accept at 10,000, a click at 11,500 gets the toast and lastClick stays 10,000; a
		// click at 12,001 is accepted.
		long currentClick = System.currentTimeMillis();
		if(currentClick - lastClick > 2000) {  
			lastClick = currentClick;  
		}else {  
		    Toast.makeText(self, "您点击太快，请稍后再点击", Toast.LENGTH_SHORT).show();  
		    return; 
		}  
		switch (v.getId()) {
		case R.id.app_game_down:
			// Labels come from translateStatus and updateProgress; "等待" and unknown labels fall to
			// default and do nothing.
			String status = ((Button)v).getText().toString();
			int downloadid = mGameInfoBean.getDownloadID();
			switch (status) {
			case "下载":
				// Enqueuing runs off the UI thread in DownloadThread.
				new DownloadThread(mGameInfoBean).start();
				break;
			case "暂停":
				mDownloadManager.pauseDownload(downloadid);
				break;
			case "继续":
				mDownloadManager.resumeDownload(downloadid);
				break;
			case "安装":
				install(mGameInfoBean);
				break;
			case "打开":
			    PackageManager pm = getPackageManager();
                String url = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + 
                           Environment.DIRECTORY_DOWNLOADS+mGameInfoBean.getGameDownUrl().substring(mGameInfoBean.getGameDownUrl().lastIndexOf("/"));
                PackageInfo packageInfo = pm.getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
                // A null result means the file is missing or unreadable, so nothing happens.
                if (packageInfo != null) {
                    Log.e("包名",packageInfo.packageName);
                    if(isAppInstalled(self, packageInfo.packageName)){
                        openApk(url);
                    }
                }
				break;
			case "下载失败":
				mDownloadManager.restartDownload(downloadid);
				break;
			
			default:
				break;
			}
			
			try {
				// Blocks the UI thread for 200 ms after every handled button action.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * If the APK exists, it is opened with the package-archive MIME type. Otherwise the download
	 * record is removed and the bean status is set to "暂停"; the button text is not changed here.
	 */
	private void install(GameInfoBean info){
		
		try{
		Intent i = new Intent(Intent.ACTION_VIEW);
        String url = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + 
                Environment.DIRECTORY_DOWNLOADS + 
                info.getGameDownUrl().substring(info.getGameDownUrl().lastIndexOf("/"));//文件路径
        File file = new File(url);
        if(file.exists()) {//找到了
        	i.setDataAndType(Uri.fromFile(new File(url)),
    				"application/vnd.android.package-archive");
        	startActivity(i);
        }
        else{//没找到,删除记录
        	mDownloadManager.remove(info.getDownloadID());
        	info.setDownloadStatus("暂停");
        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	 //打开外部程序
    private void openApk(String url) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                // If the package has no launch intent, startActivity throws and the catch below
                // swallows it.
                Intent intent = manager.getLaunchIntentForPackage(info.applicationInfo.packageName);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //判断一个软件包是否安装
    private boolean isAppInstalled(Context context, String packagename) {
        // Any package the PackageManager can resolve counts as installed; NameNotFoundException
        // yields false.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    /**
	 * 计算下载进度
	 * 
	 * @param totalBytes
	 *            总共多少字节
	 * @param currentBytes
	 *            目前下载多少字节
	 * @return
	 */
	public int getProgressValue(long totalBytes, long currentBytes) {
		// A total of -1 yields 0 instead of a negative percentage.
		if (totalBytes == -1)
			return 0;
		return (int) (currentBytes * 100 / totalBytes);
	}
	// 按下载状态返回按钮上显示的文字
	private String translateStatus(int status) {
	    Log.e("translateStatus",status+"");
		switch (status) {
		case Downloads.STATUS_PENDING:
			return "等待";
		case Downloads.STATUS_RUNNING:
			return "暂停";
		case Downloads.STATUS_PAUSED_BY_APP:
		case 194:
		case 195:
		case 196:
			return "继续";
		case Downloads.STATUS_SUCCESS:
			return "安装";
		default:
			assert Downloads.isStatusError(status);
			return "下载失败";
		}
	}
	
	
	private class DownloadThread extends Thread {

		private GameInfoBean mGaBean;

		public DownloadThread(GameInfoBean mGaBean) {
			this.mGaBean = mGaBean;
		}

		@Override
		public void run() {
			// The game URL is used as given; the bean must already hold it from the server
			// response.
			String url = mGaBean.getGameDownUrl();
			Uri srcUri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(
					srcUri);
			// Targets the public Downloads directory; the game name becomes the download's
			// description.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "/");
			request.setDescription(mGaBean.getGameName());
			// Only enqueues; progress later reaches the screen through DownloadHandler messages
			// and updateProgress.
			mDownloadManager.enqueue(request);
			Log.e("下载","我开始下载啦");
		}
	}
	/**
	 * Shows a message with a single confirm button that only dismisses it; the back key cannot
	 * dismiss it.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setTitle("提示");
		builder.setMessage(message);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
}
