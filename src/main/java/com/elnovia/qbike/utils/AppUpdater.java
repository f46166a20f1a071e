/*
 * Checks a server for a newer app version, shows an update dialog, downloads the APK on a
 * background thread and then starts installation. A check posts a request whose result reaches
 * handleResponse, which forwards the UpdateInfo as message 5 to a handler made in checkForUpdate;
 * that handler fills the version fields and shows the dialog when the version is newer. Confirming
 * calls performUpgrade, which either installs an existing file or starts downloadTask, showing
 * progress in a dialog when forceUpgrade is 1 or in a notification when it is 0. The worker thread
 * reports back only through uiHandler messages 0 to 4, so dialog and notification changes run on
 * the handler's thread. The flags downloading, checkingUpdate and cancelled are shared by the
 * thread, the handlers and the dialog callbacks, and release drops the singleton so the next
 * getInstance builds a new one.
 */
package com.elnovia.qbike.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.config.StoragePaths;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.UpdateInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.net.ResponseObserver;
import com.elnovia.qbike.widget.CustomAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 
 * 版本更新下载
 */
public class AppUpdater implements ResponseObserver {
	/**
	 * Shared instance; release sets it to null, so getInstance after a release returns a fresh
	 * object.
	 */
	private static AppUpdater instance;

	private String version; //!< 新版本号
	private String downloadUrl; //!< 新版本下载url
	private String description; //!< 版本描述
	/**
	 * 1 is a forced update: progress sits in a modal dialog and backing out exits the app; 0 is
	 * optional: progress goes to a notification. Other values reach neither branch in
	 * performUpgrade.
	 */
	private int forceUpgrade = 0; //!< 强制更新
	/**
	 * Stays empty until prepareApkPath fills it from StoragePaths.fileDir and the version; an
	 * empty value makes prepareApkPath report missing storage.
	 */
	private String apkPath = ""; //!< apk保存路径
	private String tempPath = ""; //!< 临时文件保存路径
	private String totalSize; //!< APK总大小
	private String downloadedSize; //!< 已下载大小
	private int progress; //!< 进度
	/**
	 * Last percentage pushed to the notification, so uiHandler redraws it only when progress has
	 * moved on.
	 */
	private int lastNotifiedProgress = 0; //!< 上次通知的进度

	private Thread downloadThread; //!< 下载线程
	/**
	 * Set by the back key, ending errors and release; the download loop checks it after each chunk
	 * and stops, leaving the temp file unrenamed.
	 */
	private boolean cancelled; //!< 取消更新以后
	/**
	 * True from startDownload until the worker's finally block or message 2; while set,
	 * checkForUpdate only shows a toast.
	 */
	private boolean downloading = false; //!< 否已经在下载了
	private boolean checkingUpdate = false; //!< 是否正在检查版本
	private boolean manualCheck = false; //!< 是否手动检查
	private CustomAlertDialog downloadDialog; //!< 下载对话框
	private ProgressDialog loadingDialog; //!< 是在显示的对话框
	private ProgressBar progressBar; //!< 更新进度条
	private TextView progressText; //!< 下载进度文本
	private Object lock = new Object(); //!< 锁对象

	private Handler responseHandler;
	private Context context;

	//!< 监听业务类对话框结束
	private UpdateListener listener;

	//!< 通知管理,下载进度和安装按钮
	private NotificationManager notificationManager;
	private Notification notification;

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static AppUpdater getInstance() {
		if (instance == null)
			instance = new AppUpdater();
		// Each call clears the cancelled flag left by an earlier release or back press, so a new
		// download loop is not stopped at once.
		instance.cancelled = false;
		return instance;
	}

	/**
	 * 执行版本更新操作
	 * 
	 * @param upgradeDlg
	 */
	private void performUpgrade(final CustomAlertDialog upgradeDlg) {
		// Clears the in-progress flag so a later checkForUpdate can start another request.
		checkingUpdate = false;
		if (prepareApkPath()) {
			// An APK already saved for this version skips the download; message 2 runs the install
			// path directly.
			if (isApkDownloaded()) {
				uiHandler.sendEmptyMessage(2);
				upgradeDlg.dismiss();
				// For a forced update the listener is not told here; message 2 goes on to the
				// install dialog, which handles dismissal itself.
				if (forceUpgrade == 0 && listener != null) {
					listener.onDismiss();
				}
			} else {
				// Forced updates block on a progress dialog; optional ones notify the listener
				// first so the caller can continue while a notification tracks progress.
				if (forceUpgrade == 1)
					showDownloadProgress();
				else if (forceUpgrade == 0) {
					if (listener != null)
						listener.onDismiss();
					startNotificationDownload();
				}
				upgradeDlg.dismiss();
			}
		}
	}

	/**
	 * 错误后重新下载
	 * 
	 * @param retry
	 */
	private void showError(String error, boolean retry) {
		// retry true offers a re-download dialog and ignores the text; false shows the text and
		// ends the update, exiting the app when it is forced.
		if (retry)
			showDownloadError(retry);
		else {
			if (!TextUtils.isEmpty(error))
				AppUtils.showMessage(error);
			if (forceUpgrade == 1) { // 强制更新直接结束
				cancelled = true;
				if (listener != null)
					listener.onDismiss();
				AppUtils.exitApp();
			} else {
				if (downloadDialog != null)
					downloadDialog.dismiss();
				release();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 没有sd卡
				showError(AppUtils.getStringById(R.string.no_sdcard), true);
				break;
			case 1: // 更新进度
				if (forceUpgrade == 1) {
					progressBar.setProgress(progress);
					progressText.setText(AppUtils.getString(
							R.string.download_progress, progress + "%"));
				} else {
					// Example: last 37 and progress 37 skip the redraw; progress 38 updates text
					// and bar and stores 38.
					if (lastNotifiedProgress == 0
							|| progress - lastNotifiedProgress >= 1) {
						lastNotifiedProgress = progress;
						// Reuses the Notification and RemoteViews built by
						// startNotificationDownload; notifying id 0 again replaces the shown one.
						notification.contentView.setTextViewText(
								R.id.file_size,
								AppUtils.getString(R.string.download_progress,
										progress + "%"));
						notification.contentView.setProgressBar(R.id.progress,
								100, progress, false);
						notificationManager.notify(0, notification);
					}
				}
				break;
			case 2: // 更新完毕
				if (downloadDialog != null)
					downloadDialog.dismiss();
				downloading = false;

				// 覆盖安装
				AppUtils.installApk(apkPath);
				if (forceUpgrade == 1)
					showInstallDialog();
				else {
					showInstallNotification();
					release();
				}
				break;
			case 3: // 地址错
				showError((String) msg.obj, false);
				break;
			case 4: // 下载出错
				showError((String) msg.obj, true);
				break;
			default:
				break;
			}
		}
	};

	private Runnable downloadTask = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection con = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				if (prepareApkPath()) {
					File apkFile = new File(apkPath);
					File tempFile = new File(tempPath);
					// Data is written to the .tmp file first, so isApkDownloaded, which looks only
					// for the final .apk, does not see a partial download.
					out = new FileOutputStream(tempFile);
					URL url = new URL(downloadUrl);
					con = (HttpURLConnection) url.openConnection();
					con.connect();
					// getContentLength returns -1 when the server sends no length.
					int size = con.getContentLength();
					in = con.getInputStream();

					byte[] buffer = new byte[2048];
					int receivedSize = 0;
					int count = 0;

					DecimalFormat df = new DecimalFormat("0.00");
					// Example: 5242880 bytes gives 5120 KB, then 5.00, so totalSize is "5.00MB".
					float fsize = size / 1024f;
					totalSize = df.format(fsize / 1024) + "MB";

					while (true) {
						count = in.read(buffer);
						receivedSize += count;
						fsize = receivedSize / 1024f;
						downloadedSize = df.format(fsize / 1024) + "MB";
						// Example: 1048576 of 5242880 bytes gives 0.2 × 100 = 20, and
						// downloadedSize "1.00MB"; the cast truncates fractions.
						progress = (int) ((float) receivedSize / size * 100f);

						// Sent for every read, the last one included; uiHandler decides whether
						// the notification is redrawn.
						uiHandler.sendEmptyMessage(1);

						if (count > 0) {
							out.write(buffer, 0, count);
						} else {
							if (tempFile.renameTo(apkFile)) {
								uiHandler.sendEmptyMessage(2);
							}
							break;
						}
						// Pauses after each 2048-byte chunk; an interrupt here lands in the
						// InterruptedException branch as a download error.
						Thread.sleep(10);

						if (cancelled) {
							break;
						}
					}
				}
			} catch (MalformedURLException e) {
				// A bad URL is sent as message 3, which ends the update instead of offering a
				// retry.
				e.printStackTrace();
				uiHandler.sendMessage(uiHandler.obtainMessage(3,
						AppUtils.getStringById(R.string.invalid_url)));
			} catch (SocketException e) {
				// Network and I/O failures use message 4, which offers a re-download.
				uiHandler.sendMessage(uiHandler.obtainMessage(4,
						AppUtils.getStringById(R.string.download_error)));
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
				uiHandler.sendMessage(uiHandler.obtainMessage(4,
						AppUtils.getStringById(R.string.download_error)));
			} catch (IOException e) {
				uiHandler.sendMessage(uiHandler.obtainMessage(4,
						AppUtils.getStringById(R.string.download_error)));
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				uiHandler.sendMessage(uiHandler.obtainMessage(4,
						AppUtils.getStringById(R.string.download_error)));
			} finally {
				// Streams close and the connection drops on every exit path, cancellation
				// included.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null)
					con.disconnect();
				// Cleared on success too, so a later check is not blocked.
				downloading = false;
			}
		}
	};

	/**
	 * 可取消
	 */
	private OnKeyListener keyListener = new OnKeyListener() {
		// Shared by the update, retry, download and install dialogs; back ends the whole update,
		// and returning true consumes every key, not only back.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.dismiss();
				cancelled = true;
				if (listener != null)
					listener.onDismiss();
				if (forceUpgrade == 1) // 强制更新直接结束
					AppUtils.exitApp();
				else release();
			}
			return true;
		}
	};

	/**
	 * 显示版本更新对话框
	 * 
	 * @param context
	 */
	@SuppressLint("InflateParams")
	public void showUpdateDialog(Context context) {
		// Kept for later dialogs, the download and notifications; release sets it to null.
		this.context = context;
		final CustomAlertDialog dialog = new CustomAlertDialog(this.context);
		dialog.setTitle(R.string.new_version);
		View contentView = LayoutInflater.from(this.context).inflate(
				R.layout.upgrage_description, null);
		TextView descriptionView = (TextView) contentView
				.findViewById(R.id.description);
		TextView versionView = (TextView) contentView.findViewById(R.id.version);
		descriptionView.setMovementMethod(new ScrollingMovementMethod());
		descriptionView.setText(description);
		versionView.setText(version);
		dialog.addContentView(contentView);

		// Button mode 2 leaves no cancel button, so a forced update can only be confirmed or
		// backed out of through keyListener.
		if (forceUpgrade == 1)
			dialog.setButtonMode(2);
		else if (forceUpgrade == 0) {
			dialog.setCancelButton(R.string.cancel, new OnClickListener() {
				public void onClick(View v) {
					checkingUpdate = false;
					dialog.dismiss();
					if (listener != null)
						listener.onDismiss();
					release();
				}
			});
		}
		dialog.setOnKeyListener(keyListener);
		dialog.setConfirmButton(R.string.upgrade, new OnClickListener() {
			public void onClick(View v) {
				performUpgrade(dialog);
			}
		});
	}

	/**
	 * 检查更新
	 */
	@SuppressLint("HandlerLeak")
	public void checkForUpdate(Context context, final boolean manual) {
		// Stored before the downloading check, so handleResponseError returns the most recent
		// caller's choice.
		manualCheck = manual;
		if (downloading) {
			AppUtils.showToastById(R.string.version_update_downloading);
			return;
		}
		this.context = context;
		// Manual checks show a loading dialog; if one is already showing the call returns, so a
		// repeated tap does nothing.
		if (manual && !checkingUpdate) {
			if (loadingDialog == null) {
				loadingDialog = ProgressDialog.show(this.context, null, AppUtils
						.getStringById(R.string.version_update_loading), true,
						true);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							// Backing out clears checkingUpdate so another check can start; the
							// request still completes, and its response is dropped because the
							// dialog is gone.
							loadingDialog.dismiss();
							checkingUpdate = false;
							loadingDialog = null;
						}
						return false;
					}
				});
			} else if (loadingDialog.isShowing())
				return;
		}
		if (!checkingUpdate) {
			checkingUpdate = true;
			// A new handler per check captures manual; it runs on the looper of the calling
			// thread.
			responseHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Automatic checks always proceed; manual ones only while their loading dialog
					// still shows.
					if (!manual || loadingDialog != null && loadingDialog.isShowing()) {
						if (manual && loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						UpdateInfo update = (UpdateInfo) msg.obj;
						forceUpgrade = update.getForceUpgrade();
						description = update.getDesc();
						version = update.getVersion();
						downloadUrl = update.getDownloadUrl();

						// The fields above are overwritten for any code, but only code 5 from
						// handleResponse leads to a dialog or release.
						if (msg.what == 5) {
							// Compares the installed version name with the server's; when not
							// newer the instance is released.
							if (AppUtils.isVersionNewer(AppUtils.getVersionName(), update.getVersion())) {
								showUpdateDialog(AppUpdater.this.context);
							} else {
								if (manual)
									AppUtils.showToastById(R.string.current_new_version);
								checkingUpdate = false;
								release();
							}
						}
					}
				}
			};

			checkUpdate();
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	//!< 请求版本更新
	private void checkUpdate() {
		// The callback gets this observer, request code 5 and the UpdateInfo type; results come
		// back through handleResponse or the error methods below.
		new QBikeParams("https://api.app-service.example/api/app/checkUpdate")
		.post(new QbikeCallback<UpdateInfo>(this, 5,
				UpdateInfo.class));
	}

	/**
	 * 下载被打断，显示重新下载提示框
	 */
	private void showDownloadError(final boolean action) {
		// Closes the progress dialog before asking about a retry.
		if (downloadDialog != null)
			downloadDialog.dismiss();

		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setTitle("重新下载新版本");
		dialog.setMessage("下载过程中出现异常，是否重新下载？");
		dialog.setCanceledOnTouchOutside(false);
		if (forceUpgrade == 1) {
			dialog.setButtonMode(2);
			dialog.setOnKeyListener(keyListener);
		} else {
			dialog.setCancelButton(R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					checkingUpdate = false;
					dialog.dismiss();
					if (listener != null)
						listener.onDismiss();
					release();
				}
			});
		}
		dialog.setConfirmButton("重新下载",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry reuses performUpgrade, which recomputes paths and restarts the
						// download, or installs if the file now exists.
						performUpgrade(dialog);
					}
				});
	}

	/**
	 * 显示并开始下载
	 */
	private void showDownloadProgress() {
		// progressBar and progressText are read by uiHandler message 1, so they are set before
		// startDownload runs.
		downloadDialog = new CustomAlertDialog(context);
		downloadDialog.setTitle(R.string.downloading);
		downloadDialog.setCanceledOnTouchOutside(false);
		View content = LayoutInflater.from(context).inflate(
				R.layout.update_progress, null);
		progressBar = (ProgressBar) content.findViewById(R.id.progress);
		progressText = (TextView) content
				.findViewById(R.id.update_progress_text);
		downloadDialog.addContentView(content);
		downloadDialog.hideBottomLayout();
		downloadDialog.setOnKeyListener(keyListener);
		startDownload();
	}

	/**
	 * 发出通知并下载到固定目录
	 */
	private void startNotificationDownload() {
		// An empty URL goes straight to message 3 without creating a notification.
		if (TextUtils.isEmpty(downloadUrl))
			uiHandler.sendMessage(uiHandler.obtainMessage(3,
					AppUtils.getStringById(R.string.invalid_url)));
		else {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Custom layout holding the file_size and progress views that message 1 updates; id 0
			// is reused so later notify calls replace it.
			notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = AppUtils
					.getStringById(R.string.downloading);
			notification.contentView = new RemoteViews(
					context.getPackageName(), R.layout.update_notify);
			notificationManager.notify(0, notification);

			startDownload();
		}
	}

	/**
	 * 显示安装通知
	 */
	private void showInstallNotification() {
		// ACTION_VIEW with the package-archive MIME type opens the system installer for the file
		// when the notification is tapped.
		File file = new File(apkPath);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses id 0 again, so it replaces the progress notification.
		notification = new Notification.Builder(context).setContentTitle(
				AppUtils.getStringById(R.string.install_apk)).setContentText(
						AppUtils.getStringById(R.string.download_success)).setSmallIcon(
								R.drawable.ic_launcher).setContentIntent(pendingIntent).build();
		notificationManager.notify(0, notification);
	}

	/**
	 * 显示安装确认框
	 */
	private void showInstallDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(R.string.install_new_apk);
		dialog.addTextView(description, Gravity.LEFT);
		if (forceUpgrade != 1) {
			dialog.setCancelButton(R.string.cancel, new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null)
						listener.onDismiss();
					release();
				}
			});
		} else { // 不显示取消按钮
			dialog.setButtonMode(2);
		}
		dialog.setOnKeyListener(keyListener);

		dialog.setConfirmButton(R.string.install, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Install is requested and the singleton released; the dialog is not dismissed
				// here.
				AppUtils.installApk(apkPath);
				release();
			}
		});
	}

	/**
	 * 下载线程
	 */
	private void startDownload() {
		// Set before the thread starts, so checkForUpdate sees it at once.
		downloading = true;
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	/**
	 * 根据系统下载路径，生成apk和临时文件的保存路径
	 * 
	 * @return
	 */
	private boolean prepareApkPath() {
		boolean prepared = false;
		// Names carry the version, so a file from another version is not taken for this one;
		// version "2.1.0" gives "ticket_2.1.0.apk" and "ticket_2.1.0.tmp".
		String apkName = "ticket_" + version+ ".apk";
		String tempName = "ticket_" + version + ".tmp";
		String state = android.os.Environment.getExternalStorageState();
		// Paths change only while external storage is mounted; otherwise earlier values stay.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File dir = new File(StoragePaths.fileDir);
			if (!dir.exists())
				dir.mkdirs();
			apkPath = StoragePaths.fileDir
					+ File.separator + apkName;
			tempPath = StoragePaths.fileDir
					+ File.separator + tempName;
		}
		// A path still empty means storage was never available; message 0 shows the retry dialog.
		if (apkPath == null || apkPath == "") {
			uiHandler.sendEmptyMessage(0);
		} else
			prepared = true;
		return prepared;
	}

	/**
	 * 是否已经下载并保存了新APK文件,判断现有目录文件是否为相同版本
	 * 
	 * @return
	 */
	private boolean isApkDownloaded() {
		// Presence alone counts; size and contents are not checked.
		File file = new File(apkPath);
		return file.exists();
	}

	/**
	 * 退出时清理
	 */
	public void release() {
		// Stops the download loop through cancelled, drops the context and the singleton
		// reference.
		cancelNotifications();
		cancelled = true;
		context = null;
		instance = null;
	}

	/**
	 * 取消通知
	 */
	private void cancelNotifications() {
		// cancelAll removes every notification of this app, not just id 0.
		if (notificationManager != null)
			notificationManager.cancelAll();
	}

	/**
	 * Implemented by the screen that started the check; called once the update flow no longer
	 * holds it.
	 */
	public interface UpdateListener {
		/** 监听有关业务类退出 */
		public void onDismiss();
	}

	@Override
	public void handleResponse(Message msg) {
		// Unwraps UpdateInfo from BaseModle.obj and re-posts it as code 5 to responseHandler, the
		// handler made by the latest checkForUpdate.
		BaseModle baseModle = (BaseModle) msg.obj;
		UpdateInfo info = (UpdateInfo) baseModle.obj;
		Message message = new Message();
		message.what = 5;
		message.obj = info;
		responseHandler.sendMessage(message);
	}

	@Override
	public boolean handleResponseError(Message msg) {
		// Closes the loading dialog, resets the check and releases; returns whether the last check
		// was manual.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		checkingUpdate = false;
		release();
		return manualCheck;
	}

	@Override
	public boolean handleQbaoLoginError(Message msg) {
		return false;
	}

	@Override
	public boolean handleTipError(Message msg) {
		return false;
	}

	@Override
	public boolean handleSessionTimeout(Message msg) {
		// A session timeout goes through the same cleanup as a response error, then reports itself
		// handled.
		handleResponseError(null);
		return true;
	}
}
