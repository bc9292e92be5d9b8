/*
 * Checks a server for a newer app version and, if the user agrees, downloads and opens the package
 * installer. checkUpdate starts GetVersion, which fetches and parses the version record on a
 * background thread, then compares it with the installed versionName on the UI thread and shows
 * the notice dialog when the remote one is newer. Confirming opens the progress dialog and starts
 * DownloadApkThread. That thread copies the stream into a temporary file and reports through
 * mHandler. When the stream ends it renames the file to the server-supplied name, and mHandler
 * then calls installApk. version, mSavePath, progress and cancelUpdate are the state these steps
 * share.
 */
package com.cn.brivofen.convention.activity.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.ScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

//检测并更新版本
public class UpdateVersion {

	/**
	 * Message codes mHandler switches on; the download thread only posts these and never touches
	 * views itself.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int CONNECTION_ERROR = 3;
	// 下载保存路径
	private String mSavePath;
	// 记录进度条数量
	private int progress;

	// 是否取消更新
	private boolean cancelUpdate = false;

	private Activity mContext;
	// 更新的对象
	private Version version;
	// 更新进度条
	private ProgressBar mProgressBar;
	// 更新进度
	private TextView update_textview;
	// 取消更新
	private TextView cancle;
	// 更新对话框
	private Dialog mDownloadDialog;
	/**
	 * May be null; it receives code 12 when the version request returned nothing and code 13 when
	 * the download connection failed.
	 */
	private Handler outhandler;
	/**
	 * Only the value 2 is tested: declining the update then ends the process with System.exit(0).
	 */
	private int kind;

	/**
	 * Nothing runs until checkUpdate; version starts empty and is filled by
	 * GetVersion.onPostExecute.
	 */
	public UpdateVersion(Activity context, Handler handler, int kind) {
		this.mContext = context;
		this.outhandler = handler;
		this.kind = kind;
		version = new Version();
	}

	/**
	 * 检查更新版本
	 */
	public void checkUpdate() {
		// Returns at once; the request runs on the AsyncTask worker thread and its result is
		// handled on the UI thread.
		new GetVersion().execute();
	}

	// 处理更新版本
	private Handler mHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs UpdateVersion,
		// so progress updates and the install run there rather than on the download thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 下载中,更新进度条
				System.out.println(progress);
				// progress was last written by the download thread, so several queued messages may
				// show the same value.
				mProgressBar.setProgress(progress);
				update_textview.setText(progress + "%");
				break;
			case DOWNLOAD_FINISH:
				// 下载完成，安装apk
				installApk();
				break;
			case CONNECTION_ERROR:
				if (outhandler != null)
					outhandler.sendEmptyMessage(13);
				break;
			default:
				break;
			}
		}
	};
	
	

	/**
	 * 显示版本更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.dialog_title));
		builder.setMessage(mContext.getResources().getString(R.string.dialog_updateversion));
		builder.setPositiveButton(mContext.getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();

			}
		});
		builder.setNegativeButton((mContext.getResources().getString(R.string.dialog_button_cancel)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(kind==2)
				System.exit(0);
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		mDownloadDialog = new Dialog(mContext, R.style.dialog);
		// Not cancelable, so it closes only through the cancle text or the finally block of the
		// download thread.
		mDownloadDialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		update_textview = (TextView) v.findViewById(R.id.update_text);
		cancle = (TextView) v.findViewById(R.id.update_cancle);
		// Integer division comes first: a 1002 px screen gives 1002/4 = 250, then 250*3 = 750 px
		// wide.
		mDownloadDialog.setContentView(v, new LinearLayout.LayoutParams(ScreenManager.GetInstance(mContext).getScreenWidth() / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT));

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
				// 取消更新
				cancelUpdate = true;
			}
		});

		// The views the download reports to were looked up above, so they exist before the first
		// DOWNLOAD message arrives.
		mDownloadDialog.show();
		// 下载apk
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// 启动一个新线程下载最新的apk
		new DownloadApkThread().start();
	}

	/**
	 * 下载apk的线程
	 */
	private class DownloadApkThread extends Thread {
		HttpURLConnection conn;
		InputStream is;
		FileOutputStream fos;
		File apkFile;

		@Override
		public void run() {
			// 获取到SD卡的路径
			String sdpath = Environment.getExternalStorageDirectory() + "/";
			// getApkFile resolves against this path, so installApk finds nothing before a download
			// thread has run.
			mSavePath = sdpath + "download";
			try {
				// 建立url连接
				URL url = new URL(version.getAddress());
				// conn stays null if the URL or openConnection throws, which skips the copy block
				// below; a failure in connect() leaves conn set.
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3 * 1000);
				conn.setReadTimeout(3 * 1000);
				conn.connect();
			} catch (Exception e) {
				// After posting the error the thread still continues into the second try.
				mHandler.sendEmptyMessage(CONNECTION_ERROR);
			}
			try {
				// SD卡是否存在
				if (conn != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();
					File file = new File(mSavePath);
					//如果文件夹不存在就新建一个文件夹
					if (!file.exists())
						file.mkdir();
					// Data goes to the fixed name tem.apk and is renamed only once the stream
					// ends.
					apkFile = new File(mSavePath, "tem.apk");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// Progress is count over content length: 500,000 of 2,000,000 bytes gives
						// (500000/2000000)*100 = 25.
						count += numread;
						// 计算进度条的当前位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度条
						mHandler.sendEmptyMessage(DOWNLOAD);

						// 下载完成通知安装
						if (numread <= 0) {
							// End of stream: the file moves to the server-supplied name, replacing
							// an older copy, and DOWNLOAD_FINISH is posted only if getApkFile
							// accepted that name.
							File desfile=getApkFile();
							if (desfile != null) {
								if(desfile.exists())
									desfile.delete();
								apkFile.renameTo(desfile);
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							}
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					// Reached however the loop ends; after a successful rename the temp path no
					// longer exists, so this removes only a cancelled or rejected download.
					apkFile.delete();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (apkFile != null)
					apkFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
				if (apkFile != null)
					apkFile.delete();
			} finally {
				// Runs on success, cancel and error alike, closing the streams and the progress
				// dialog.
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
					// 取消下载对话框显示
					mDownloadDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	};

	// 获取当前版本的版本号
	private String getVersionCode(Context context) {

		// Returns versionName, or "" when the package lookup fails, which compareVersion reads as
		// 0.
		String versionname = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionname = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionname;
	}

	// 按"."分段逐段比较版本号的数值(1.10大于1.9)，缺少的段按0计，段中非数字字符不计
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// The "0" prefix lets a segment without digits parse as 0: "2.0-beta" against "2"
			// compares 2 with 2, then 0 with the missing 0, and returns 0.
			int d = Long.compare(i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0,
					i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = getApkFile();
		// Returns silently when no name was accepted or the file is gone.
		if (apkfile == null || !apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	
	// 获取保存路径下的apk文件，文件须位于保存路径之内
	private File getApkFile() {
		// Both are set only after a version check and a started download.
		if (mSavePath == null || version.getName() == null)
			return null;
		try {
			File base = new File(mSavePath).getCanonicalFile();
			File file = new File(base, version.getName()).getCanonicalFile();
			// Canonical paths keep the file inside the save folder: "../x.apk" resolves outside
			// and "." resolves to the folder itself, so both return null.
			if (file.getPath().startsWith(base.getPath() + File.separator))
				return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	//获取服务器最新版本
	private class GetVersion extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			String strUrl=Constant.getZltVersion;
			String strData=CommenMethods.getStringByURLGet(strUrl);
			// Null and empty responses both become "", so onPostExecute needs only the length
			// test.
			if(strData==null||strData.length()<=0)
				strData="";
			return strData;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				ArrayList<GsonUtil.Item> list = GsonUtil.format(result);
				// Reads the first entry of the first parsed item and expects the keys VERSION and
				// ADDRESS there.
				Map<String, Object> beanMap = (Map) list.get(0).getAl().get(0);
				String versionName = beanMap.get("VERSION").toString();
				String address = beanMap.get("ADDRESS").toString();
				if (versionName != null && !versionName.equals("")) {
					// The dialog appears only when the remote version is strictly newer.
					if (compareVersion(versionName, getVersionCode(mContext)) > 0) {
						showNoticeDialog();
					}
				}
				// Set after the dialog is shown but before the user can confirm, so the download
				// thread reads the new address.
				version.setAddress(address);
				version.setName(versionName);
			} else {
				// Empty response: code 12 goes to the caller's handler.
				if (outhandler != null)
					outhandler.sendEmptyMessage(12);
			}
		}
	}
}
