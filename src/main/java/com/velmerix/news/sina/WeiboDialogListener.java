/*
 * Callbacks for a Weibo dialog's result bundle, dialog error, cancellation or WeiboException.
 */
package com.velmerix.news.sina;

import android.os.Bundle;

public interface WeiboDialogListener {

	public void onComplete(Bundle values);

	public void onError(DialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);

}
