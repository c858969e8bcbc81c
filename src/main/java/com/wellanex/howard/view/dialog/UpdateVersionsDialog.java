/*
 * Shows an update prompt for a version entity and acts on the user's choice to close it, quit the
 * app or start a download. onCreate fills in the version, size and description text. It then uses
 * getVersionForce to pick either a closable layout or a forced one. onClick dispatches the three
 * buttons. notifyUpdate either starts DownloadService with a FileInfo or, when the service's
 * static isDownloading flag is already set, sends a local "downloading" error broadcast.
 */
package com.wellanex.howard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.update.entity.FileInfo;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.update.services.DownloadService;
import com.wellanex.howard.utils.UiUtils;

public class UpdateVersionsDialog extends Dialog implements
		View.OnClickListener {
	private Context mContext;
	private TextView versionNumSizeTv, exitAppTv;
	private TextView versionInfoTv, updateAppTv;
	private ImageView closeIv;
	private UpdateInfo.ReturnInfoBean appVersionEntity;
	private BaseActivity mActivity;

	public UpdateVersionsDialog(Context context, BaseActivity act,
			UpdateInfo.ReturnInfoBean versionEntity) {
		super(context, R.style.red_dialog);
		mContext = context;
		mActivity = act;
		this.appVersionEntity = versionEntity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_dialog_update_version_layout);
		// Outside taps never dismiss, so the buttons and the back key handled below are the only
		// ways out.
		setCanceledOnTouchOutside(false);
		versionNumSizeTv = (TextView) findViewById(R.id.version_num_size_tv);
		versionInfoTv = (TextView) findViewById(R.id.version_info_tv);
		exitAppTv = (TextView) findViewById(R.id.exit_app_tv);
		updateAppTv = (TextView) findViewById(R.id.update_app_tv);
		closeIv = (ImageView) findViewById(R.id.close_iv);
		exitAppTv.setOnClickListener(this);
		updateAppTv.setOnClickListener(this);
		closeIv.setOnClickListener(this);

		versionNumSizeTv.setText("最新版本: " + appVersionEntity.getVersionName()
				+ "/" + appVersionEntity.getVersionSize() + "MB");

		if (!TextUtils.isEmpty(appVersionEntity.getVersionDesc())) {
			// The description uses "==" as a line separator, so "Fix A==Fix B" shows on two lines.
			// A null or empty description leaves the layout's own text in place.
			String versionDesc = appVersionEntity.getVersionDesc()
					.replaceAll("==", "\n");
			versionInfoTv.setText(versionDesc);
		}

		// A force value of 0 means the update is optional: the close icon replaces the exit
		// button, and the update button drops its left margin because it stands alone. Any other
		// value shows exit beside update with a 10dp gap.
		if (appVersionEntity.getVersionForce() == 0) {
			// 0不强制
			exitAppTv.setVisibility(View.GONE);
			closeIv.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) updateAppTv
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			updateAppTv.setLayoutParams(lp);

		} else {
			exitAppTv.setVisibility(View.VISIBLE);
			closeIv.setVisibility(View.GONE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) updateAppTv
					.getLayoutParams();
			lp.setMargins(UiUtils.dip2px(10), 0, 0, 0);
			updateAppTv.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_iv:
			dismiss();
			break;
		case R.id.exit_app_tv:
			dismiss();
			// Quitting waits 500 ms on the main handler, so the dismissal is posted before killAll
			// runs.
			BaseApplication.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.killAll();
				}
			}, 500);
			break;
		case R.id.update_app_tv:
			if (appVersionEntity != null) {
				notifyUpdate();
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public void notifyUpdate() {
		// The file name joins the app name, the version name and ".apk", so version "2.1" gives
		// the app name followed by "2.1.apk".
		String fileName = mContext.getResources().getString(R.string.app_name)
				+ appVersionEntity.getVersionName() + ".apk";
		FileInfo fileInfo = new FileInfo(0, appVersionEntity.getVersionUrl(),
				fileName, 0, 0);

		// The flag is static on the service and shared by every dialog. Setting it before
		// startService sends a second tap straight to the broadcast branch.
		if (!DownloadService.isDownloading) {
			DownloadService.isDownloading = true;
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.setAction(DownloadService.ACTION_START);
			intent.putExtra("fileInfo", fileInfo);
			// 启动服务
			mContext.startService(intent);
		} else {
			Intent intentHas = new Intent(DownloadService.ACTION_ERROR);
			intentHas.putExtra("flag", "downloading");
			LocalBroadcastManager.getInstance(mContext)
					.sendBroadcast(intentHas);
		}
	}

	@Override
	public void onBackPressed() {
		// While an update is forced the back key does nothing, so the dialog stays open.
		if (appVersionEntity.getVersionForce() == 0) {
			dismiss();
		}
	}
}
