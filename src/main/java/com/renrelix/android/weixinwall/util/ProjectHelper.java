/*
 * Helpers for working with the messaging app. They register this app's ID with its SDK, check
 * whether a package is installed, and show an OK/Cancel dialog. showInstallWeixinDialog builds an
 * OK listener that opens the download URL and passes it to showConfirmDialog, which falls back to
 * a listener that only closes the dialog when none is given.
 */
package com.renrelix.android.weixinwall.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.weixinwall.app.WallPaperApplication;
import com.renrelix.android.weixinwall.constant.Constants;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Project helper.
 */
public class ProjectHelper
{
  /**
   * 注册应用
   */
  public static void registApp(Context context, boolean isMomentsSupported) {
    // Creates an API object bound to APP_ID and registers the same ID. The flag is passed straight
    // through as createWXAPI's third argument.
    WXAPIFactory.createWXAPI(context, Constants.APP_ID, isMomentsSupported).registerApp(Constants.APP_ID);
  }

  /**
   * 检查应用是否安装
   *
   * @param packageName 包名
   */
  public static boolean isPackageInstalled(String packageName) {
    PackageInfo info = null;
    try {
      // GET_ACTIVITIES only widens what is returned. Whether the package is present is decided by
      // whether getPackageInfo throws NameNotFoundException.
      info = WallPaperApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // Non-null info means installed; when the exception is caught, info stays null and the result
    // is false.
    return info != null;
  }

  /**
   * 提示是否安装微信
   *
   * @param context 调用此方法的Context
   */
  public static void showInstallWeixinDialog(final Context context, String title, String message) {
    // With a null context, no dialog is shown.
    if(Helper.isNotNull(context)) {
      DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(Constants.Url.DOWNLOAD_URL));
          // ACTION_VIEW on the download URL lets the system choose a handler, and it is started
          // from the context that was passed in.
          context.startActivity(intent);

          dialog.dismiss();
        }
      };

      // 展示对话框
      showConfirmDialog(context, title, message, onClick, true);
    }
  }

  /**
   * 弹出消息对话框
   *
   * @param context  Context
   * @param title    标题
   * @param message  消息
   * @param onClick  OK按钮监听
   * @param showCancel 是否显示取消按钮
   */
  public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onClick, boolean showCancel) {
    // The context must be able to host a dialog, such as an Activity.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };

    // Without a listener, OK only closes the dialog. Cancel, added when showCancel is set, always
    // only closes it.
    if (Helper.isNotNull(onClick)) {
      builder.setPositiveButton(android.R.string.ok, onClick);
    } else {
      builder.setPositiveButton(android.R.string.ok, closeListener);
    }

    if (showCancel) {
      builder.setNegativeButton(android.R.string.cancel, closeListener);
    }

    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
