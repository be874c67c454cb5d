/*
 * Checks the server for a newer build of this app and, if one is offered, takes the user through
 * download, verification and install. checkUpdate sends the installed versionCode, parses the
 * reply into VersionResponseBean and shows a one-button dialog whose button starts
 * downLoadAndInstall. downLoadAndInstall streams the APK on a worker thread into the app's files
 * directory while updating a progress dialog. On success, done() hands control through
 * m_mainHandler to update(), which installs only an archive whose package name and signatures
 * match this app; on a download error the check runs again. checkUpdate must run first, since it
 * stores the Activity that every later step uses.
 */
package com.dalrelin.paxapp.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.bean.VersionResponseBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApp {
    /**
     * Set by checkUpdate and read by every later step, including the download thread; it supplies
     * the package manager, the files directory and the UI thread.
     */
    private Activity mActivity;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this object; the
     * dismiss and install steps posted here run on that thread.
     */
    Handler m_mainHandler = new Handler();
    String m_appNameStr = "出行助手.apk";
    /**
     * Shared between the UI thread and the download thread, and assigned anew on each download.
     */
    DialogUtil.PassengerDialog m_progressDlg;

    public void checkUpdate(Activity act) {
        this.mActivity = act;
        int versionCode = 0;
        try {
            // If the package lookup fails, versionCode stays 0 and 0 is what the server receives.
            versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PassengerApi.checkUpdate(versionCode + "", new RequestCallback() {
            @Override
            public void onSuccess(Object bean) {
                Gson gson = new Gson();
                TypeToken<VersionResponseBean> typeToken = new TypeToken<VersionResponseBean>() {
                };
                final VersionResponseBean versionResp = gson.fromJson(bean.toString(), typeToken.getType());
                // A dialog appears only when returnCode is "0" and forcedUpdate is "0" or "1"; any
                // other reply, and onFailed, leave the screen unchanged.
                if (versionResp.returnCode.equals("0") && versionResp.forcedUpdate != null) {
                    if (versionResp.forcedUpdate.equals("0")) {
                        // An empty memo falls back to a built-in message, while a null memo is not
                        // equal to "" and is passed through as is.
                        String updateMessage = !"".equals(versionResp.memo) ? versionResp.memo : "发现新版本,请更新!";
                        final DialogUtil.PassengerDialog dlg = DialogUtil.createUpdateVersionOneButtonDialog(mActivity, View.VISIBLE, updateMessage, "立即升级");
                        dlg.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                downLoadAndInstall(versionResp.downloadUrl);
                                dlg.dismiss();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                        // Not cancelable, so back or an outside tap cannot close it; only the
                        // button does.
                        dlg.setCancelable(false);
                        dlg.show();
                    } else if (versionResp.forcedUpdate.equals("1")) {
                        String updateMessage = !"".equals(versionResp.memo) ? versionResp.memo : "发现新版本,请更新!";
                        // Same as the "0" branch, except the dialog is created with View.GONE
                        // instead of View.VISIBLE.
                        final DialogUtil.PassengerDialog dlg = DialogUtil.createUpdateVersionOneButtonDialog(mActivity, View.GONE, updateMessage, "立即升级");
                        dlg.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                downLoadAndInstall(versionResp.downloadUrl);
                                dlg.dismiss();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                        dlg.setCancelable(false);
                        dlg.show();
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * The progress dialog is shown on the calling UI thread before the worker thread starts, so
     * the thread always finds it in place.
     */
    private void downLoadAndInstall(final String servicePath) {
        //创建下载进度对话框，显示下载进度
        m_progressDlg = DialogUtil.createDownLoadProgressDialog(mActivity);
        m_progressDlg.show();
        //创建子线程，开启下载任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(servicePath);
                HttpResponse response;
                long length = 0;
                try {
                    response = NBSInstrumentation.execute(client, get);
                    HttpEntity entity = response.getEntity();
                    length = entity.getContentLength();
                    // The bar runs from 0 to 100 because progress is set as a percentage, not as a
                    // byte count.
                    m_progressDlg.getProgressBar().setMax((int)(100));
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    try {
                    if (is != null) {
                        // Overwrites any earlier download at the same path.
                        File file = apkFile();
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // With a Content-Length of 2048, after 1024 bytes percent is (1024 /
                            // 2048) * 100 = 50; an unknown length (-1) or 0 keeps it at 0.
                            final int percent = length > 0 ? (int) ((count * 1.0d / length) * 100) : 0;
                            m_progressDlg.getProgressBar().setProgress(percent);
                            // The percentage text is changed only through runOnUiThread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_progressDlg.getTvProgress().setText(percent + "%");
                                }
                            });
                        }

                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    } finally {
                        if (fileOutputStream != null) fileOutputStream.close();
                        if (is != null) is.close();
                    }
                    // Below Android 7 the installer, in another process, reads the file by its
                    // path, so it must be world-readable.
                    apkFile().setReadable(true, false);
                    // Reached only after the whole body has been written and the streams closed.
                    done();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the request, the write or the permission step ends here,
                    // and the check is repeated, so the server can offer the update dialog again.
                    m_mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_progressDlg.dismiss();
                            checkUpdate(mActivity);
                        }
                    });
                }
            }
        }).start();
    }

    private void done() {
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_progressDlg.dismiss();
                update();
            }
        });
    }

    private void update() {
        if(mActivity == null) return;
        File apk = apkFile();
        // A file that fails the check is deleted and nothing is installed.
        if (!isSignedLikeThisApp(apk)) {
            apk.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file:// link may not leave the app; the installer reads the file through
        // the app's FileProvider instead.
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
        // The current Activity closes right after the installer is launched.
        mActivity.finish();
    }

    private File apkFile() {
        return new File(mActivity.getFilesDir(), m_appNameStr);
    }

    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, carries no signatures, or belongs to another
        // package.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mActivity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so the
            // same signatures in a different order count as a mismatch.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
