/*
 * Binds a list of GameInfoBean items to rows showing an icon, name, download count, size, a
 * progress bar and one action button. The button's text is both the shown state and the command:
 * onClick reads it to start, pause, resume, restart, install or open a download. Progress flows
 * the other way: the static DownloadHandler.downloadHandler set in the constructor calls
 * updateProgress. That method copies each download row's progress, status and id into the bean
 * with the same URL, then redraws the list.
 */
package com.wm.realname.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.wm.realname.R;
import com.wm.realname.app.widget.BitmapCache;
import com.wm.realname.data.GameInfoBean;
import com.wm.realname.downloads.DownloadHandler;
import com.wm.realname.downloads.DownloadManager;
import com.wm.realname.downloads.Downloads;

import java.io.File;
import java.util.List;

public class AppFragmentAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;

	// AppFragmentAdapter中的数据对象
	private List<GameInfoBean> list;

	private DownloadManager mDownloadManager;

	private Cursor cursor;

	private ImageLoader mImageLoader;

	private int status;// 下载状态

	private int downloadid;

	private long totalBytes, currentBytes;// 文件大小、已下载大小

	private String urlString;// 下载地址

	private ViewHolder holder;

	public AppFragmentAdapter(Context context, List<GameInfoBean> list) {
		this.context = context;
		this.list = list;
		RequestQueue mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

		// Every enqueue, pause, resume, restart and remove in this adapter goes through this one
		// instance.
		mDownloadManager = new DownloadManager(context.getContentResolver(),
				context.getPackageName());
		// Overwrites the shared static handler, so only the newest adapter gets progress
		// callbacks; the no-argument Handler binds to the constructing thread's looper, and
		// messages with a null obj are ignored.
		DownloadHandler.downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					updateProgress();
				}
			}

		};
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 初始化ListView的item项

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Child views are looked up only for a new row; recycled rows reuse the ViewHolder kept in
		// the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_app_item_list, null);
			holder.ivAppGameIcon = (NetworkImageView) convertView
					.findViewById(R.id.iv_app_game_icon);
			holder.tvAppGameName = (TextView) convertView
					.findViewById(R.id.tv_app_game_name);
			holder.tvAppGameDownCount = (TextView) convertView
					.findViewById(R.id.tv_app_game_down_count);
			holder.tvAppGameSize = (TextView) convertView
					.findViewById(R.id.tv_app_game_size);
			holder.btAppGameDownUrl = (TextView) convertView
					.findViewById(R.id.btn_app_game_down_url);
			holder.pbAppGameProgress = (ProgressBar) convertView
					.findViewById(R.id.app_game_progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameInfoBean gameInfoBean = list.get(position);
		// 获得Imageviews中的内容
		String imageUrl = gameInfoBean.getGameIcon();
		holder.ivAppGameIcon
				.setDefaultImageResId(R.drawable.personalcenter_photo_default);
		holder.ivAppGameIcon
				.setErrorImageResId(R.drawable.personalcenter_photo_default);
		holder.ivAppGameIcon.setImageUrl(imageUrl, mImageLoader);
		// 填充TextViews中的内容
		holder.tvAppGameName.setText(gameInfoBean.getGameName());
		holder.tvAppGameDownCount.setText(gameInfoBean.getGameDownCount()
				+ "次下载");
		holder.tvAppGameSize.setText(gameInfoBean.getGameSize());

		// 记录位置并设置监听器
		holder.btAppGameDownUrl.setTag(position);
		// The position tag lets onClick find the bean; an empty status means the game was never
		// queued, so the button offers 下载, otherwise it shows the label set by updateProgress or
		// install.
		if (gameInfoBean.getDownloadStatus().equals("")) {
			holder.btAppGameDownUrl.setText("下载");
		} else {
			holder.btAppGameDownUrl.setText(gameInfoBean.getDownloadStatus());
		}

		holder.pbAppGameProgress.setProgress(gameInfoBean.getProgress());
		// The bar is hidden before any progress and once finished, so only values 1 through 99
		// show it.
		if (gameInfoBean.getProgress() == 0 || gameInfoBean.getProgress() == 100) {
			holder.pbAppGameProgress.setVisibility(View.GONE);
		} else {
			holder.pbAppGameProgress.setVisibility(View.VISIBLE);
		}
		holder.btAppGameDownUrl.setOnClickListener(this);
		return convertView;
	}

	private static class ViewHolder {
		NetworkImageView ivAppGameIcon;
		TextView tvAppGameName;
		TextView tvAppGameDownCount;
		TextView tvAppGameSize;
		TextView btAppGameDownUrl;
		ProgressBar pbAppGameProgress;
	}

	// 监听点击事件
	@Override
	public void onClick(View v) {
		// The button text picks the action, so it must match the labels from getView and
		// translateStatus exactly; any other text does nothing.
		switch (v.getId()) {
		case R.id.btn_app_game_down_url:
			String status = ((TextView) v).getText().toString();
			GameInfoBean gameInfoBean = list
					.get(Integer.parseInt(v.getTag().toString()));
			switch (status) {
			case "下载":
				// 开始下载
				startDownload(gameInfoBean);
				break;
			case "等待":
				// 等待
				mDownloadManager.pauseDownload(gameInfoBean.getDownloadID());
				break;
			case "暂停":
				mDownloadManager.pauseDownload(gameInfoBean.getDownloadID());
				break;
			case "继续":
				// 继续
				mDownloadManager.resumeDownload(gameInfoBean.getDownloadID());
				break;
			case "安装":
				// 下载完成
				install(gameInfoBean);
				break;
			case "打开":
				// 打开
				PackageManager pm = context.getPackageManager();
				// Rebuilds the local path from the last URL segment, e.g. a URL ending in
				// /game.apk becomes the external storage root, then /Download/game.apk; install
				// and updateProgress use the same rule and must stay in step.
				String downPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ Environment.DIRECTORY_DOWNLOADS
						+ gameInfoBean.getGameDownUrl().substring(
								gameInfoBean.getGameDownUrl()
										.lastIndexOf("/"));
				PackageInfo gamePackageinfo = pm.getPackageArchiveInfo(
						downPath, PackageManager.GET_ACTIVITIES);
				// 安装包已被删除时无法读取
				if (gamePackageinfo != null) {
					Log.e("包名", gamePackageinfo.packageName);

					if (isAppInstalled(context, gamePackageinfo.packageName)) {
						openApk(downPath);
					}
				}

				break;
			case "下载失败":
				// 重新下载
				mDownloadManager.restartDownload(gameInfoBean.getDownloadID());
				break;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void openApk(String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				Intent intent = pm.getLaunchIntentForPackage(info.applicationInfo.packageName);
				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	// 安装apk文件
	private void install(GameInfoBean gameInfoBean) {
		// Opens the APK with an ACTION_VIEW intent typed as a package archive so the system
		// installer handles it; if the file is gone, the record is removed, the bean reset to 下载,
		// and the dialog's button refreshes the row.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String downPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ Environment.DIRECTORY_DOWNLOADS
					+ gameInfoBean.getGameDownUrl().substring(
							gameInfoBean.getGameDownUrl().lastIndexOf("/"));

			File downloadFile = new File(downPath);
			if (downloadFile.exists()) {
				intent.setDataAndType(Uri.fromFile(new File(downPath)),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				mDownloadManager.remove(gameInfoBean.getDownloadID());
				gameInfoBean.setDownloadStatus("下载");
				showDialog("安装包已经删除请重新下载");
			}
		} catch (Exception e) {
		}
	}

	private boolean isAppInstalled(Context context, String appPackageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					appPackageName, 0);

		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	// 设置新下载任务
	private void startDownload(GameInfoBean gameInfoBean) {
		// The URL set here is what updateProgress later matches against each row's uri column, so
		// the bean's download URL must equal that stored string; the file goes to the public
		// Downloads directory where install looks for it.
		String url = gameInfoBean.getGameDownUrl();
		Uri srcUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, "/");

		request.setDescription(gameInfoBean.getGameName());
		mDownloadManager.enqueue(request);
		Log.e("下载", "我开始下载啦");
	}

	// 在DownloadHandler的handleMessage中接收消息后会调用此方法更新下载进度
	public void updateProgress() {
			// Reads every download row, not just this adapter's, and keeps only those whose uri
			// equals a bean's download URL.
			cursor = context.getContentResolver().query(
					Downloads.ALL_DOWNLOADS_CONTENT_URI, null, null, null, null);
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {

					downloadid = cursor.getInt(cursor
							.getColumnIndexOrThrow("_id"));
					totalBytes = cursor
							.getInt(cursor
									.getColumnIndexOrThrow("total_bytes"));
					currentBytes = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("current_bytes"));
					urlString = cursor.getString(cursor
							.getColumnIndexOrThrow("uri"));
					status = cursor.getInt(cursor
							.getColumnIndexOrThrow("status"));

					// Each row is checked against every bean, so a bean whose URL appears in
					// several rows ends with the values of the last such row.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getGameDownUrl().equals(urlString)) {
							int progress = getProgressValue(totalBytes,
									currentBytes);
							Log.e("progress", "progress=" + progress);
							list.get(i).setProgress(progress);
							list.get(i).setDownloadStatus(
									translateStatus(status));
							// A finished download becomes 打开 when the archive's package is already
							// installed; if the archive cannot be read, the caught exception
							// leaves the label at 安装.
							if (translateStatus(status).equals("安装")) {
								PackageManager pm = context
										.getPackageManager();
								String downPath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/"
										+ Environment.DIRECTORY_DOWNLOADS
										+ list.get(i)
												.getGameDownUrl()
												.substring(
														list.get(i)
																.getGameDownUrl()
																.lastIndexOf(
																		"/"));
								try {
									PackageInfo gamePackageinfo = pm
											.getPackageArchiveInfo(
													downPath,
													PackageManager.GET_ACTIVITIES);
									if (isAppInstalled(context,
											gamePackageinfo.packageName)) {
										list.get(i).setDownloadStatus("打开");
									}
								} catch (Exception e) {
								}

							}
							list.get(i).setDownloadID(downloadid);
						}
					}
				}

				// One refresh after all rows makes getView redraw from the updated beans; finally
				// closes the cursor even if getColumnIndexOrThrow throws on a missing column.
				this.notifyDataSetChanged();
			} finally {
			cursor.close();
		}
	}

	// 计算出下载进度
	public int getProgressValue(long total, long current) {
		// A total of -1 yields 0, which hides the bar; otherwise integer division truncates, e.g.
		// 500 of 2000 bytes gives 50000 / 2000 = 25.
		if (total == -1)
			return 0;
		int progress = (int) ((current * 100) / total);
		return progress;

	}

	// 根据status转换成下载文字
	private String translateStatus(int status) {
		Log.e("translateStatus", status + "");
		// Maps a status code to the next action the button offers: running shows 暂停 so a tap
		// pauses, paused shows 继续, success shows 安装, and every other code becomes 下载失败, which
		// onClick answers with a restart.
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

	// 弹出对话框
	private void showDialog(String message) {
		// Back and outside taps cannot close the dialog, so the user must press 确定, which
		// dismisses it and refreshes the list.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppFragmentAdapter.this.notifyDataSetChanged();

			}
		});
		dialog.setCancelable(false);
		dialog.create().show();
	}

}
