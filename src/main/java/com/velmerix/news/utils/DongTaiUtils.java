package com.velmerix.news.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框.
 */
public class DongTaiUtils {
	
	/**
	 *	加载中对话框
	 */
	private static ProgressDialog mLoadingDialog = null;

	/** 显示加载对话框. */
	public static void showDialogLoading(Context mContext) {
		getProgressDialog(mContext).setProgressStyle(
				ProgressDialog.STYLE_SPINNER);
		getProgressDialog(mContext).setMessage("载入中，请稍候...");
		getProgressDialog(mContext).setIndeterminate(false);
		getProgressDialog(mContext).setCancelable(true);
		getProgressDialog(mContext).show();
	}

	/** 隐藏加载对话框. */
	public static void hideDialogLoading(Context mContext) {
		getProgressDialog(mContext).dismiss();
		mLoadingDialog = null;
	}

	/** 实例化加载对话框. */
	private static ProgressDialog getProgressDialog(Context mContext) {
		// The dialog is created with the Context passed and kept in a static field until it is
		// hidden; calls before that reuse it, whatever Context they pass.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(mContext);
		}
		return mLoadingDialog;
	}
	
}
