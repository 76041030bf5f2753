/*
 * Lets the user pick a speech play mode (offline engine, online engine or recorded human voice),
 * downloads the chosen component over HTTP and then installs or unpacks it. The choice dialog from
 * initDownDialog leads to startDownload, or to chooseDownMsg on a mobile network, which either
 * saves the mode through dialogSetOk or calls dialogDownLoad, sometimes after a confirmation
 * dialog. dialogDownLoad runs downLoadFile on a single background thread, which reports through
 * sendMsg codes 0 to 4 to the handler on the UI side. That handler updates progress and, on code
 * 2, launches the installer for the engine package or unzips the voice archive. Static flags and
 * iCurrentChoice carry the current choice and cancel state between these steps.
 */
package com.alnora.szly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.szly.happytour.utils.DefinitionAdv;
import com.alnora.szly.happytour.utils.GooglePlayUtil;
import com.alnora.szly.service.GlobalParam;
import com.iflytek.cloud.SpeechUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

@SuppressLint({ "UseValueOf", "ResourceAsColor" })
public class ApkXFInstaller {

	// INSTALLE_APK becomes true when the handler launches the installer. INSTALLE_SET_APK becomes
	// true once a download is confirmed from a warning dialog, and it stops the cancel buttons
	// from reopening the choice dialog; startDownload clears it.
	public static boolean INSTALLE_APK = false;
	public static boolean INSTALLE_SET_APK = false;

	// Mode codes are stored under PlayModeKey and in iCurrentChoice. rb_xflocal maps to XFONLINE,
	// rb_xfdown to XFOFFLINE and rb_tmdown to TRUEVOICE.
	public static final int TRUEVOICE = 2;
	public static final int XFONLINE = 3;
	public static final int XFOFFLINE = 1;

	private AlertDialog DownDialog;
	Button bt_tm;
	RadioButton rb_tm;
	private AlertDialog mInfoDialog;
	private AlertDialog WarnDialog;
	// Shared across instances. It decides the temp path in downLoadFile, the progress dialog
	// title, the handler branch on completion and the message in dialogSetOk.
	public static int iCurrentChoice;
	public static String PlayModeKey = "ChooseRadioButton";
	public static String ApkVersion = "ApkVersion";
	RadioGroup radioGroup;
	RadioButton radioButtonTM, radioButtonXF;

	public AlertDialog LoadDialog = null;
	ProgressBar progressDown;
	private TextView tv_progress;
	private AlertDialog SetOkDialog = null;
	// Set by the progress dialog's cancel button. The handler's finish message then deletes the
	// partial temp file instead of installing it, and downLoadFile clears the flag at start.
	public boolean IS_CANCLE = false;
	public static boolean IS_SET_TITLE = false;
	// Lets the choice dialog's positive button start at most one download. initDownDialog and
	// dialogSetOk clear it again.
	public static boolean CALL_DOWN_SUCESS = false;
	// Refreshed by changeTextColor each time the choice dialog is built, and read by startDownload
	// and chooseDownMsg.
	public static boolean BoolAlreadyDown = true;// 判断是否下载过讯飞离线数据
	// intFileTotalSize comes from the response's content length. DownedFileLength is written on
	// the worker thread and read by the handler, hence volatile.
	private int intFileTotalSize = 0;
	private volatile int DownedFileLength = 0;
	// Runs downloads one at a time. The cancel button shuts it down and sets it to null, and
	// dialogDownLoad creates a new one on the next download.
	static ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();
	// Checked by the download loop after each chunk; when set, the loop stops early and clears it.
	public static volatile boolean PAUSE = false;
	public static final int KB_2_BYTE = 1024;
	public static final int MB_2_BYTE = 1024 * KB_2_BYTE;
	/**
	 * 最多保留两位小数
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat(
			"0.##");
	// Temp target of the current download, chosen in downLoadFile from iCurrentChoice.
	File fileDwonLoad;
	Activity mActivity;

	public ApkXFInstaller(Activity mActivity) {
		super();
		this.mActivity = mActivity;
	}

	// Handler code 4 changes these views when AudioTourSetActivity.hasDownTm is true, so they must
	// be set before an archive unzip finishes in that state.
	public void setUpZipLayout(RadioButton rb_tm, Button bt_tm) {
		this.rb_tm = rb_tm;
		this.bt_tm = bt_tm;
	}

	// Builds and shows the non-cancelable mode choice dialog, preselects a radio button and labels
	// the options with their install state.
	@SuppressWarnings("deprecation")
	public void initDownDialog() {
		CALL_DOWN_SUCESS = false;
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_main_radiobutton, null);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("test", "xunfei initDownDialog onClick " + CALL_DOWN_SUCESS);
				if (!CALL_DOWN_SUCESS) {
					// 已点击确认...
					CALL_DOWN_SUCESS = true;
					// 设置是否第一次下载语言包,取消点击机器语音
					PreferencesUtils.putBoolean(
							MyApp.getInstance().getApplicationContext(),
							"FirstDownMenu", true);
					// 调用下载方法
					startDownload();
				}
			}
		};

		DownDialog = new AlertDialog.Builder(mActivity,R.style.dialog_material_design)
				.setTitle(mActivity.getString(R.string.dialogtext_choose))
				.setView(view)
				.setPositiveButton(mActivity.getString(R.string.dialoggoon),
						onClickListener).create();
		DownDialog.setCancelable(false);
		radioGroup = (RadioGroup) view.findViewById(R.id.rdgroup);
		radioButtonXF = (RadioButton) view.findViewById(R.id.rb_xfdown);
		radioButtonTM = (RadioButton) view.findViewById(R.id.rb_tmdown);

		// Hides the human voice option and its label when GlobalParam.isLiveVoice() is false.
		if (!GlobalParam.isLiveVoice()) {
			radioButtonTM.setVisibility(View.GONE);
			TextView tv_tmdown = (TextView) view.findViewById(R.id.tv_tmdown);
			tv_tmdown.setVisibility(View.GONE);
		}

		// With an app version code of 0, the offline option stays visible and is preselected (and
		// XFOFFLINE saved) when the engine service is installed; otherwise the online option is
		// preselected. Any other version code hides the offline option and preselects online.
		if (GlobalParam.getAppVersionCode() == 0) {
			if (SpeechUtility.getUtility() != null
					&& SpeechUtility.getUtility().checkServiceInstalled()) {
				PreferencesUtils.putInt(MyApp.getInstance()
						.getApplicationContext(), PlayModeKey, XFOFFLINE);
				RadioButton rb_xfdown = (RadioButton) radioGroup
						.findViewById(R.id.rb_xfdown);
				if (rb_xfdown != null) {
					rb_xfdown.setChecked(true);
				}
			} else {
				RadioButton rb_xflocal = (RadioButton) radioGroup
						.findViewById(R.id.rb_xflocal);
				if (rb_xflocal != null) {
					rb_xflocal.setChecked(true);
				}
			}
		} else {
			radioButtonXF.setVisibility(View.GONE);
			TextView tv_xfdown = (TextView) view.findViewById(R.id.tv_xfdown);
			tv_xfdown.setVisibility(View.GONE);

			RadioButton rb_xflocal = (RadioButton) radioGroup
					.findViewById(R.id.rb_xflocal);
			if (rb_xflocal != null) {
				rb_xflocal.setChecked(true);
			}
		}

		// Must follow the radio button lookups, since it sets their text; it also refreshes
		// BoolAlreadyDown for startDownload.
		changeTextColor();
		DownDialog.show();
	}

	// Branches on MyApp.checkNetworkStatus(): 0 is none, 1 mobile, 2 WiFi. With no network, online
	// and an installed offline engine are saved, and anything else only shows a toast. Mobile
	// delegates to chooseDownMsg. WiFi saves online or installed offline, fetches the engine when
	// it is missing, and sends the human voice choice through downLoadDialogWarn. changePlayMode
	// runs at the end in every case.
	@SuppressWarnings("deprecation")
	public void startDownload() {
		INSTALLE_SET_APK = false;
		switch (MyApp.checkNetworkStatus()) {

		// 无网络
		case 0:
			if (radioGroup.getCheckedRadioButtonId() == R.id.rb_xflocal) {
				DownDialog.dismiss();
				iCurrentChoice = XFONLINE;
				PreferencesUtils.putInt(
						MyApp.getInstance().getApplicationContext(),
						PlayModeKey, XFONLINE);
				dialogSetOk();
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_xfdown) {
				if (BoolAlreadyDown) {
					DownDialog.dismiss();
					iCurrentChoice = XFOFFLINE;
					PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
					dialogSetOk();
				} else {
					Toast.makeText(mActivity,
							mActivity.getResources().getString(R.string.failinternet),
							3000).show();
				}
			} else {
				Toast.makeText(mActivity,
						mActivity.getResources().getString(R.string.failinternet), 3000)
						.show();
			}
			break;
		// 移动联网
		case 1:

			chooseDownMsg();
			break;
		// WIFI联网下
		case 2:
			if (radioGroup.getCheckedRadioButtonId() == R.id.rb_xflocal) {
				Log.v("playmode", " in 2 - 1");
				DownDialog.dismiss();
				iCurrentChoice = XFONLINE;
				PreferencesUtils.putInt(PlayModeKey, XFONLINE);
				dialogSetOk();
			} else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_xfdown) {
				if (BoolAlreadyDown) {// 已经下载
					DownDialog.dismiss();
					iCurrentChoice = XFOFFLINE;
					PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
					dialogSetOk();
					Log.v("playmode", " in 2 - 2");
				} else {// 未下载
					// When GooglePlayUtil.isGoogle is true, the package named by
					// R.string.xunfeipackage goes to OpenGoogleApp instead of a direct download.
					if (GooglePlayUtil.isGoogle(mActivity)) {
						String strPackageName=mActivity.getResources().getString(R.string.xunfeipackage);
						GooglePlayUtil.OpenGoogleApp(mActivity, strPackageName);
					}else{
						// iCurrentChoice is set before dialogDownLoad so the worker picks the
						// engine temp path and the dialog its title.
						iCurrentChoice = XFOFFLINE;
						dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());
					}
				}
			} else {
				// The only remaining option is the human voice, which needs confirmation before it
				// downloads.
				DownDialog.dismiss();
				iCurrentChoice = TRUEVOICE;
				downLoadDialogWarn();
			}

			break;
		}
		MyApp.getInstance().getTtsServcie().changePlayMode();
	}

	// Mobile network path. Unlike the WiFi path, choosing the human voice starts its download at
	// once without a warning dialog. The online choice sets only iCurrentChoice, because
	// dialogSetOk writes PlayModeKey from it.
	public void chooseDownMsg() {
		switch (radioGroup.getCheckedRadioButtonId()) {

		case R.id.rb_xflocal:
			DownDialog.dismiss();
			iCurrentChoice = XFONLINE;
			dialogSetOk();
			break;
		case R.id.rb_xfdown:
			iCurrentChoice = XFOFFLINE;

			// The offline choice downloads or opens the store only when the engine service is
			// reported not installed. Otherwise it is saved directly if BoolAlreadyDown is true.
			if (SpeechUtility.getUtility() != null
					&& !SpeechUtility.getUtility().checkServiceInstalled()) {
				DownDialog.dismiss();
				if(GooglePlayUtil.isGoogle(mActivity)){
					String strPackageName=mActivity.getResources().getString(R.string.xunfeipackage);
					GooglePlayUtil.OpenGoogleApp(mActivity, strPackageName);
				}else{
					dialogDownLoad(SpeechUtility.getUtility()
							.getComponentUrl());
				}
			} else {
				if (BoolAlreadyDown) {
					DownDialog.dismiss();
					iCurrentChoice = XFOFFLINE;
					PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
					dialogSetOk();
				}
			}
			break;
		case R.id.rb_tmdown:
			iCurrentChoice = TRUEVOICE;
			dialogDownLoad(DefinitionAdv.getAudioDownUrl());
			DownDialog.dismiss();
			break;
		// No option is checked, so a toast asks for a choice and the dialog stays open.
		default:
			showMsg(mActivity, R.string.dialogtext_toast);
		}
		MyApp.getInstance().getTtsServcie().changePlayMode();
	}

	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	// Replaces any earlier info dialog but does not show it; callers add buttons and show it
	// themselves.
	public void popInfoDialog(int contextId, int titleResId) {
		dismissInfoDialog();
		String t1 = mActivity.getResources().getString(contextId);
		mInfoDialog = new AlertDialog.Builder(mActivity,R.style.dialog_material_design)
				.setTitle(mActivity.getResources().getString(titleResId))
				.setMessage(t1).setIcon(R.drawable.icon).create();
	}

	// Asks for confirmation before a download. Confirming fetches the engine package when
	// iCurrentChoice is XFOFFLINE and the voice archive otherwise, and cancelling returns to the
	// choice dialog.
	public void downLoadDialogWarn() {
		popInfoDialog(R.string.dialogwarn_message, R.string.dialogwarn_title);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// IS_SET_TITLE is read by dialogDownLoad. INSTALLE_SET_APK keeps a later
					// cancel from reopening the choice dialog.
					IS_SET_TITLE = true;
					AudioTourSetActivity.CHOSSEDOWN = false;
					INSTALLE_SET_APK = true;
					if (XFOFFLINE == iCurrentChoice) {
						if(GooglePlayUtil.isGoogle(mActivity)){
							String strPackageName=mActivity.getResources().getString(R.string.xunfeipackage);
							GooglePlayUtil.OpenGoogleApp(mActivity, strPackageName);
						}else{
							dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());
						}
					} else {
						String strURL = DefinitionAdv.getAudioDownUrl();
						dialogDownLoad(strURL);
					}

				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					if(!INSTALLE_SET_APK){
						initDownDialog();
					}
				}
			}
		};

		mInfoDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mActivity.getString(R.string.settext_down), onClickListener);
		mInfoDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mActivity.getString(R.string.btn_cancel), onClickListener);

		// Showing a dialog on an activity that is finishing can fail, so the dialog is shown only
		// while it is alive.
		if (mActivity != null && !mActivity.isFinishing()) {
			mInfoDialog.show();
		}
	}

	/**
	 * 点击真人语音后的再次确认
	 */
	public void dialogWarn2() {
		// The layout is put on the window after show(), because show() builds the dialog's own
		// content first; the order must stay.
		WarnDialog = new AlertDialog.Builder(mActivity).create();
		WarnDialog.setCancelable(false);
		WarnDialog.show();
		Window window = WarnDialog.getWindow();
		window.setContentView(R.layout.dialog_mainwarn);
		window.findViewById(R.id.linea_chooselayout).setVisibility(View.VISIBLE);
		window.findViewById(R.id.linear_double).setVisibility(View.VISIBLE);
		window.findViewById(R.id.linear_canclelayout).setVisibility(View.GONE);
		window.findViewById(R.id.tv_cancle).setVisibility(View.GONE);
		window.findViewById(R.id.tv_cutact_dialog_title_choose).setVisibility(
				View.GONE);

		TextView tv_title = (TextView) window
				.findViewById(R.id.tv_title);
		TextView tv_cancle = (TextView) window
				.findViewById(R.id.tv_cutact_share);
		TextView tv_ok = (TextView) window.findViewById(R.id.tv_cutact_delete);
		TextView tv_message = (TextView) window
				.findViewById(R.id.tv_cutact_dialog_title);
		// The two arrays pair views with strings by index, so both must keep the same length and
		// order.
		TextView[] textview = { tv_title, tv_cancle, tv_ok, tv_message };
		int[] id = { R.string.dialogwarn_title, R.string.dialogwarn_cancle,
				R.string.dialogwarn_ok, R.string.dialogwarn_message };
		for (int b = 0; b < id.length; b++) {
			setText(textview[b], id[b]);
		}

		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WarnDialog.cancel();
				if(!INSTALLE_SET_APK){
					initDownDialog();
				}
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WarnDialog.cancel();
				IS_SET_TITLE = true;
				AudioTourSetActivity.CHOSSEDOWN = false;
				INSTALLE_SET_APK = true;
				if (XFOFFLINE == iCurrentChoice) {
					dialogDownLoad(SpeechUtility.getUtility().getComponentUrl());
				} else {
					dialogDownLoad(DefinitionAdv.getAudioDownUrl());
				}
			}
		});
	}

	// Each resource string is formatted with an opening and a closing font tag, so it must hold
	// two string placeholders. The engine label turns red when the service is reported not
	// installed, green otherwise; the human voice label is always red.
	public void changeTextColor() {
		String strXF;
		String strTM;
		if (SpeechUtility.getUtility() != null
				&& !SpeechUtility.getUtility().checkServiceInstalled()) {
			strXF = String.format(
					mActivity.getResources().getString(R.string.dialogtext_xfaway),
					"<font color='red'>", "</font>");
			// The same installed check drives BoolAlreadyDown, so the label colour and the later
			// branch agree.
			BoolAlreadyDown = false;
		} else {
			strXF = String
					.format(mActivity.getResources().getString(
							R.string.dialogtext_xfover), "<font color='green'>",
							"</font>");
			BoolAlreadyDown = true;
		}

		strTM = String.format(
				mActivity.getResources().getString(R.string.dialogtext_man),
				"<font color='red'>", "</font>");

		radioButtonXF.setText(Html.fromHtml(strXF));
		radioButtonTM.setText(Html.fromHtml(strTM));
	}

	// Shows a non-cancelable progress dialog whose only button stops the download, then queues
	// downLoadFile for the URL on the single-thread executor.
	public void dialogDownLoad(final String url) {

		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.progress_dialog_download, null);
		LoadDialog = new AlertDialog.Builder(mActivity,R.style.dialog_material_design).setView(view)
				.create();

		LoadDialog.setCancelable(false);
		progressDown = (ProgressBar) view.findViewById(R.id.pro_down);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		// Both branches pick the title from iCurrentChoice; IS_SET_TITLE is cleared only on the
		// engine branch.
		if (!IS_SET_TITLE) {
			if (iCurrentChoice == XFOFFLINE) {
				LoadDialog.setTitle(R.string.downtitlexf);
			} else {
				LoadDialog.setTitle(R.string.downtitletm);
			}
		} else {
			if (iCurrentChoice == XFOFFLINE) {
				IS_SET_TITLE = false;
				LoadDialog.setTitle(R.string.downtitlexf);
			} else {
				LoadDialog.setTitle(R.string.downtitletm);
			}
		}
		LoadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				mActivity.getString(R.string.dialogwarn_cancle),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// shutdownNow interrupts the worker, and PAUSE ends its loop after the
						// current chunk. IS_CANCLE makes the handler's finish message delete the
						// partial file instead of installing it.
						cachedThreadPool.shutdownNow();
						cachedThreadPool = null;
						progressDown.setProgress(0);
						DownedFileLength = 0;
						LoadDialog.dismiss();
						IS_CANCLE = true;
						PAUSE = true;
						if(!INSTALLE_SET_APK){
							initDownDialog();
						}
					}
				});

		LoadDialog.show();
		// Recreates the executor after a cancel and resets the counters so the new dialog starts
		// from zero.
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newSingleThreadExecutor();
			intFileTotalSize = 0;
			DownedFileLength = 0;
		}

		cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				downLoadFile(url);
			}
		});
	}

	// Saves iCurrentChoice under PlayModeKey and shows a confirmation. The message is s1, the mode
	// name and s2 joined by replacing the marker, so with s1 "A", mode "B" and extra text "C" it
	// reads "AB", a line break, then "C".
	public void dialogSetOk() {

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SetOkDialog.dismiss();
			}
		};
		SetOkDialog = new AlertDialog.Builder(mActivity,R.style.dialog_material_design).setTitle(
				mActivity.getString(R.string.dialogset_successtitle))
				.setPositiveButton(mActivity.getString(R.string.dialogset_ok),
						onClickListener).create();
		SetOkDialog.setCancelable(false);
		String s1 = mActivity.getString(R.string.dialogset_message);
		String s2 = "\r\n"
				+ mActivity.getString(R.string.dialogset_message_more);
		String all = s1 + "${1}" + s2;
		// Any other value of iCurrentChoice leaves the message empty and saves nothing.
		switch (iCurrentChoice) {
		case XFOFFLINE:
			SetOkDialog
					.setMessage(all.replace("${1}", mActivity.getString(R.string.settext_xfaway)));
			PreferencesUtils.putInt(PlayModeKey, XFOFFLINE);
			break;
		case TRUEVOICE:
			PreferencesUtils.putInt(PlayModeKey, TRUEVOICE);
			SetOkDialog
					.setMessage(all.replace("${1}", mActivity.getString(R.string.settext_tureman)));
			break;
		case XFONLINE:
			PreferencesUtils.putInt(PlayModeKey, XFONLINE);
			SetOkDialog
					.setMessage(all.replace("${1}", mActivity.getString(R.string.settext_xf)));
			break;
		}
		MyApp.getInstance().getTtsServcie().changePlayMode();
		// Clearing this lets the next choice dialog start a download again.
		CALL_DOWN_SUCESS = false;
		SetOkDialog.show();
	}

	public void setText(TextView tv, int textid) {
		tv.setText(mActivity.getResources().getString(textid));
	}

	// Runs on the executor thread and reports only through sendMsg. It makes the DownFileName
	// directory with a single-level mkdir, then streams the response into the temp file chosen by
	// iCurrentChoice.
	public void downLoadFile(String httpUrl) {
		if (iCurrentChoice == XFOFFLINE) {
			File tmpFile = new File(DefinitionAdv.DownFileName);
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			fileDwonLoad = new File(DefinitionAdv.getTempXFSavePath());
		} else if (iCurrentChoice == TRUEVOICE) {
			File tmpFile = new File(DefinitionAdv.DownFileName);
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			fileDwonLoad = new File(DefinitionAdv.getTempMenAudioSavePath());
		}
		try {

			// Counters and flags are reset here so that a PAUSE or cancel left from an earlier run
			// does not stop this one.
			DownedFileLength = 0;
			PAUSE = false;
			IS_CANCLE = false;
			URL url = new URL(httpUrl);
			try {

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// getInputStream opens the connection, so the later connect() has no further
				// effect. For status codes of 400 and up getInputStream throws, so such responses
				// usually reach the catch below, which also posts code 3.
				InputStream is = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(fileDwonLoad);

				byte[] buf = new byte[1024];

				conn.connect();

				double count = 0;
				if (conn.getResponseCode() >= 400) {
					sendMsg(3);
				} else {
					// The content length is -1 when the server does not send it; the handler uses
					// it as the progress maximum and divisor.
					intFileTotalSize = conn.getContentLength();
					sendMsg(0);
					// count stays at 0, so the loop ends only when read returns 0 or -1 or when
					// PAUSE is seen.
					while (count <= 100 && is != null) {

						int numRead = is.read(buf);

						if (numRead <= 0) {
							break;
						}

						fos.write(buf, 0, numRead);
						// The handler reads DownedFileLength when it runs, so the shown value may
						// lag or include later chunks.
						sendMsg(1);
						DownedFileLength = DownedFileLength + numRead;
						if (PAUSE) {
							PAUSE = false;
							break;
						}
					}
					// Posted after both a full read and a paused one; the handler tells them apart
					// with IS_CANCLE.
					sendMsg(2);
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (Exception e) {
				sendMsg(3);
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Message codes: 0 start, 1 progress, 2 finished or stopped, 3 failure, 4 unzip done.
	public Handler handlers = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDown.setMax(intFileTotalSize);
				tv_progress.setText("0%");
				break;
			case 1:
				progressDown.setProgress(DownedFileLength);
				// Float division keeps small ratios from truncating to zero. For example, 512 of
				// 2048 bytes gives 0.25 times 100, so "25%".
				int x = (int) ((float) DownedFileLength / intFileTotalSize * 100);
				tv_progress.setText(x + "%");
				break;
			case 2:
				// If not cancelled, an engine download is moved from the temp path to
				// DownApkFileName (deleting any old file) and the installer is opened. A voice
				// archive is moved to its final path and unzipped into AUDIOTOUR_PATH.
				if (!IS_CANCLE) {
					if (iCurrentChoice == XFOFFLINE) {
						LoadDialog.dismiss();
						INSTALLE_APK = true;
						File tmpFile = new File(DefinitionAdv.getTempXFSavePath());
						if (tmpFile.exists()) {
							File targetFile = new File(DefinitionAdv.DownApkFileName);
							if (targetFile.exists()) {
								targetFile.delete();
							}
							tmpFile.renameTo(targetFile);
						}
						installApk();
					} else {
						setText(tv_progress, R.string.unzip);
						progressDown.setVisibility(View.GONE);
						try {
							String path = DefinitionAdv.AUDIOTOUR_PATH;
							File tmpFile = new File(DefinitionAdv.getTempMenAudioSavePath());
							if(tmpFile.exists()){
								File targetFile = new File(DefinitionAdv.getMenAudioSavePath());
								if (targetFile.exists()) {
									targetFile.delete();
								}
								tmpFile.renameTo(targetFile);
							}
							// The unzip runs on this handler's thread and posts code 4 when it
							// completes; a failure closes the dialog with a toast instead.
							upZipFile(DefinitionAdv.getMenAudioSavePath(), path);
						} catch (ZipException e) {
							e.printStackTrace();
							LoadDialog.dismiss();
							showMsg(mActivity, R.string.unzip_failed);
						} catch (IOException e) {
							e.printStackTrace();
							LoadDialog.dismiss();
							showMsg(mActivity, R.string.unzip_failed);
						}
					}
				} else {
					// After a cancel, the flag is cleared for the next download and the partial
					// temp file is removed.
					IS_CANCLE = false;
					File tmpFile = null;
					if (iCurrentChoice == XFOFFLINE) {
						tmpFile = new File(DefinitionAdv.getTempXFSavePath());
					} else {
						tmpFile = new File(DefinitionAdv.getTempMenAudioSavePath());
					}
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
				}
				break;
			case 3:
				LoadDialog.dismiss();
				showMsg(mActivity, R.string.failinternet);
				break;
			case 4:
				// Unzip finished: the human voice controls are enabled if the set screen has them,
				// the progress dialog closes, and TRUEVOICE is saved through dialogSetOk.
				if (AudioTourSetActivity.hasDownTm) {
					rb_tm.setChecked(true);
					rb_tm.setClickable(true);
					rb_tm.setTextColor(mActivity.getResources().getColor(R.color.transparent));
					bt_tm.setVisibility(View.GONE);
				}
				LoadDialog.dismiss();
				iCurrentChoice = TRUEVOICE;
				dialogSetOk();
				break;
			}
		}
	};

	// Posts the code to handlers, so every UI update runs on the handler's thread whatever thread
	// calls this.
	public void sendMsg(int flag) {
		Message message = new Message();
		message.what = flag;
		handlers.sendMessage(message);
	}

	// True only when the downloaded package file exists and getUninstallAPKInfo returns a version
	// name. That name is null when the package manager cannot parse the archive or it has no
	// version name.
	public static boolean fullApk(Context context) {
		return fileIsExists()
				&& (ApkXFInstaller.getUninstallAPKInfo(context,
						DefinitionAdv.DownApkFileName) != null);
	}

	public static String getUninstallAPKInfo(Context con,
			String archiveFilePath) {
		String versionName = null;
		PackageInfo pakinfo = con.getPackageManager().getPackageArchiveInfo(
				archiveFilePath, PackageManager.GET_ACTIVITIES);

		if (pakinfo != null) {
			versionName = pakinfo.versionName;
		}
		return versionName;
	}

	// Any exception while checking the path counts as absent.
	public static boolean fileIsExists() {
		try {
			File f = new File(DefinitionAdv.DownApkFileName);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// Opens the system package installer on the downloaded file through a file URI with the APK
	// MIME type.
	public void installApk() {
		File file = new File(DefinitionAdv.DownApkFileName);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mActivity.startActivity(it);
	}

	public static void showMsg(Context mContext, int msg) {
		Toast toast = Toast.makeText(mContext,
				mContext.getResources().getString(msg), 3000);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	// Sizes of 0 or less give "0M". Otherwise the size is shown in the largest fitting unit with
	// up to two decimals, e.g. 1536 gives "1.5K", 1572864 gives "1.5M" and 700 gives "700B".
	public static CharSequence getAppSize(long size) {
		String szStr = "0M";
		if (size <= 0) {
			return szStr;
		}
		if (size >= MB_2_BYTE) {
			return new StringBuilder(16)
					.append(DOUBLE_DECIMAL_FORMAT.format((double) size
							/ MB_2_BYTE)).append("M");
		} else if (size >= KB_2_BYTE) {
			return new StringBuilder(16)
					.append(DOUBLE_DECIMAL_FORMAT.format((double) size
							/ KB_2_BYTE)).append("K");
		} else {
			return size + "B";
		}
	}

	// Extracts every entry under folderPath and then posts code 4. Entries whose path would
	// resolve outside folderPath are skipped. Directory names are plain concatenations, so
	// folderPath should end with a separator for directory entries to pass the check.
	public void upZipFile(String zipFile, String folderPath)
			throws ZipException, IOException {
		ZipFile zfile = new ZipFile(zipFile);
		Enumeration zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			if (ze.isDirectory()) {
				String dirstr = folderPath + ze.getName();
				// The name's bytes, read as ISO-8859-1, are decoded again as GB2312, so names
				// stored in that encoding get their proper characters.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
				File f = new File(dirstr);
				// Both the raw name and the re-decoded name must stay inside the folder before
				// anything is created.
				if (!isInsideFolder(folderPath, new File(folderPath, ze.getName()))
						|| !isInsideFolder(folderPath, f)) {
					continue;
				}
				f.mkdirs();
			} else {
				if (!isInsideFolder(folderPath, new File(folderPath, ze.getName()))) {
					continue;
				}
				File outFile = getRealFileName(folderPath, ze.getName());
				if (!isInsideFolder(folderPath, outFile)) {
					continue;
				}
				// An existing file at the target is overwritten.
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(outFile));
				InputStream is = new BufferedInputStream(
						zfile.getInputStream(ze));
				int readLen = 0;
				while ((readLen = is.read(buf, 0, 1024)) != -1) {
					os.write(buf, 0, readLen);
				}
				is.close();
				os.close();
			}
		}
		// A thrown exception skips this, and the caller's catch shows the failure toast instead.
		sendMsg(4);
		zfile.close();
	}

	private static boolean isInsideFolder(String folderPath, File target)
			throws IOException {
		// Canonical paths resolve ".." and links before comparing. The trailing separator keeps
		// "/data/ab" from counting as inside "/data/a".
		String base = new File(folderPath).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	// Splits the entry name on "/", re-decodes every segment as GB2312, creates the parent
	// directories and returns the file under baseDir. For example, "img/a/b.mp3" gives
	// baseDir/img/a/b.mp3 and creates img/a. A name with no slash is used as is, without
	// re-decoding.
	public static File getRealFileName(String baseDir, String absFileName) {
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);

		String substr = null;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			if (!ret.exists()) {
				ret.mkdirs();
			}
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
		} else {
			ret = new File(ret, absFileName);
		}
		return ret;
	}
}
