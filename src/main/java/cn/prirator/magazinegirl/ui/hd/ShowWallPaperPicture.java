/*
 * Displays one wallpaper passed in the launching intent and fetches its source image into a PNG
 * named after the wallpaper id under Const.WALLPAPER_DOWNLOAD, so the file can be saved, mailed or
 * used as a share thumbnail. A plain thread started in init prefetches the file and stores the
 * outcome in isDownFinish. The share popup reads that flag to choose between the local file and a
 * fresh download. The mail button sets isNeedToSendMail so that a downLoadImage task, when it
 * finishes, opens a mail composer instead of reporting a saved file. init uses views that
 * findViews assigns, so findViews must run first.
 */
package cn.prirator.magazinegirl.ui.hd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.prirator.magazinegirl.R;
import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.WallPaperImage;
import cn.prirator.magazinegirl.ui.BaseActivity;
import cn.prirator.magazinegirl.ui.ShareFragmentActivity;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.SystemLogUtils;
import cn.prirator.magazinegirl.util.YohoEUtil;
import cn.prirator.magazinegirl.widget.AsyncImageView;
import cn.yohoutils.Logger;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShowWallPaperPicture extends BaseActivity {

    private ImageButton backBtn;
    private ImageButton downloadBtn;
    private ImageButton shareBtn;
    private TextView paperTitleTextView;
    private AsyncImageView mAsyncImageView;
    private WallPaperImage wallPaperImage;
    /**
     * Chooses between the two success toasts after a save; only the pad variant includes the file
     * path.
     */
    private boolean mIsPad = false;
    /**
     * Built on the first showShareDialog call and reused afterwards, so the button listeners are
     * attached only once.
     */
    private PopupWindow vPopwindow = null;
    private String url;
    private String id;
    /**
     * Written by the prefetch thread started in init and read on the UI thread by the share
     * handlers, so it stays false while that download is still running.
     */
    private boolean isDownFinish;
    /**
     * Target edge, in pixels, that comp uses to pick the decode sample size for the share
     * thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Lower bound for the value returned by api.getWXAppSupportAPI; checkSupportWeixinShare allows
     * sharing only at or above it.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI api;
    /**
     * Set by the mail button and cleared by sendMail or by a failed download; downLoadImage reads
     * it to decide whether a finished download opens mail or announces a saved file.
     */
    private boolean isNeedToSendMail; 

    /**
     * Creates and registers the IWXAPI client here because checkSupportWeixinShare and the share
     * task's sendReq both use the api field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 创建WXAPIFactory
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_showwallpaperpicture);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        shareBtn = (ImageButton) findViewById(R.id.share_btn);
        backBtn = (ImageButton) findViewById(R.id.back);
        downloadBtn = (ImageButton) findViewById(R.id.download);
        mAsyncImageView = (AsyncImageView) findViewById(R.id.imagecontent);
        paperTitleTextView = (TextView) findViewById(R.id.papertitle);
    }

    /**
     * Reads the wallpaper, fills the title and image view, then prefetches the source image in the
     * background when a network is available.
     */
    @Override
    protected void init() {
        mIsPad = YohoEUtil.isAPadDevice(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null) {
            // Assumes the intent carries a wallPaperImage extra; the next line dereferences it
            // without a null check.
            wallPaperImage = (WallPaperImage) intent.getSerializableExtra("wallPaperImage");
            id = wallPaperImage.getId();
            url = wallPaperImage.getSourceImages();
            paperTitleTextView.setText(wallPaperImage.getTitle());
            Logger.v("", "======url==========" + url);
            mAsyncImageView.setSource(url, R.drawable.background_yoho_boy, false); //处理defaultImageId参数

            // Runs the blocking download off the main thread so the later share actions can use
            // the local copy; for an id of 42 the target is WALLPAPER_DOWNLOAD + "42.png".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (YohoEUtil
                            .yohoIsNetworkAvailable(getApplicationContext())) {
                        String path = Const.WALLPAPER_DOWNLOAD + id
                                + ".png";
                        isDownFinish = donwLoadFile(url, path);
                    }
                }
            }).start();
        }
    }

    @Override
    protected void setListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.zine_right_out);
            }
        });
        // Each tap logs the event and starts a new download, even if the prefetch already wrote
        // the file; the file is overwritten.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemLogUtils.writeLog(getApplicationContext(),
                        "wallpaperDownLoad", new String[] { id });
                if (YohoEUtil
                        .yohoIsNetworkAvailable(getApplicationContext())) {
                    // Passes only the directory; downLoadImage appends the id and ".png" itself.
                    new downLoadImage().execute(url, Const.WALLPAPER_DOWNLOAD);
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.network_error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    /**
     * Builds the popup and its four button handlers on the first call, then shows it on every call
     * in the window's top-right corner, 100 pixels down.
     */
    public void showShareDialog() {
        if (vPopwindow == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getApplicationContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            View popview = inflater.inflate(R.layout.content_popview, null);
            vPopwindow = new PopupWindow(popview,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            vPopwindow.setFocusable(true);
            vPopwindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.detail_share_bg));
            Button btnSina = (Button) popview.findViewById(R.id.btn_sina);
            btnSina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            ShareFragmentActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.sinaweibo));
                    // The whole wallpaper object is handed to the share screen; this button does
                    // not pass the download flag.
                    intent.putExtra("wallpaper", wallPaperImage);
                    startActivity(intent);
                    SystemLogUtils.writeLog(ShowWallPaperPicture.this,
                            "newsSharing", new String[] { "sinaWeibo" });
                    if (vPopwindow != null || vPopwindow.isShowing()) {
                        vPopwindow.dismiss();
                    }
                }
            });
            Button btnTencent = (Button) popview
                    .findViewById(R.id.btn_tencent);
            btnTencent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentTenxun = new Intent(getApplicationContext(),
                            ShareFragmentActivity.class);
                    intentTenxun.putExtra("title",
                            getResources().getString(R.string.tencentweibo));
                    intentTenxun.putExtra("wallpaper", wallPaperImage);
                    // isDownFinish is copied at click time, so a prefetch that completes later is
                    // not reflected in the started activity.
                    intentTenxun.putExtra("isDownFinish", isDownFinish);
                    startActivity(intentTenxun);
                    SystemLogUtils.writeLog(ShowWallPaperPicture.this,
                            "newsSharing", new String[] { "tencentWeibo" });
                    if (vPopwindow != null || vPopwindow.isShowing()) {
                        vPopwindow.dismiss();
                    }
                }
            });
            Button btnMail = (Button) popview.findViewById(R.id.btn_mail);
            btnMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the branch so that, if a download has to be started, its
                    // onPostExecute opens the mail composer once the file exists.
                    isNeedToSendMail = true;
                    if (isDownFinish && wallPaperImage != null) {
                        String text = "";
                        String sub = "";
                        if (wallPaperImage != null) {
                            text = wallPaperImage.getTitle();
                            // Long titles are cut: an 80-character title becomes its first 69
                            // characters plus "...", 72 characters in all; a title of exactly 70
                            // is kept.
                            if (text.length() > 70) {
                                text = text.substring(0, 69) + "...";
                            }
                            String detailsUrl = getWallPaperUrl();
                            text = text
                                    + getResources().getString(R.string.details)
                                    + detailsUrl;
                            text = text + "\n"
                                    + getResources().getString(R.string.sendbyyohoboy);
                            text = text + "\n\n"
                                    + getResources().getString(R.string.sendbyandroid);
                            sub = wallPaperImage.getTitle();
                        }
                        // Same path the prefetch and downLoadImage write to, so sendMail attaches
                        // that file when it exists.
                        String path = Const.WALLPAPER_DOWNLOAD + id
                                + ".png";
                        sendMail(text, sub, path);
                    } else {
                        // 先下载
                        if (YohoEUtil.yohoIsNetworkAvailable(getApplicationContext())) {
                            // Without a finished download the mail is deferred; the task's
                            // onPostExecute builds the same text and calls sendMail.
                            if (wallPaperImage != null) {
                                new downLoadImage().execute(url, Const.WALLPAPER_DOWNLOAD);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (vPopwindow != null || vPopwindow.isShowing()) {
                        vPopwindow.dismiss();
                    }
                }
            });
            Button btnWeiXin = (Button) popview.findViewById(R.id.btn_weixin);
            btnWeiXin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkSupportWeixinShare shows its own toast when sharing is not possible, so
                    // nothing else happens here in that case.
                    if (checkSupportWeixinShare()) {
                        new AsyncTask<Void, Void, Void>() {

                            WXWebpageObject webpage = null;
                            WXMediaMessage msg = null;
                            Bitmap bmp = null;
                            ProgressDialog mDialog = null;
                            SendMessageToWX.Req req = null;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mDialog = YohoZineApplication.showProgressDialog(ShowWallPaperPicture.this);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                webpage = new WXWebpageObject();
                                webpage.webpageUrl = getWallPaperUrl();
                                msg = new WXMediaMessage();
                                getString(R.string.send_img_file_not_exist);
                                String path = Const.WALLPAPER_DOWNLOAD + id
                                        + ".png";
                                File file = new File(path);
                                if (isDownFinish && file.exists()) {
                                    bmp = BitmapFactory.decodeFile(path);
                                } else {
                                    try {
                                        URL picUrl = new URL(
                                                wallPaperImage.getSourceImages());
                                        bmp = BitmapFactory.decodeStream(picUrl
                                                .openStream());
                                    } catch (MalformedURLException e) {
                                        Logger.v("", "=====bmp======"
                                                + e.getMessage());
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        Logger.v("", "=====bmp======"
                                                + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                                msg.mediaObject = webpage;
                                if (bmp != null) {
                                    // comp shrinks the bitmap into a small JPEG byte array; the
                                    // bitmap is recycled right after, because only the bytes are
                                    // kept.
                                    msg.thumbData = comp(bmp);
                                    bmp.recycle();
                                }
                                String title = wallPaperImage.getTitle();
                                // An empty or missing title falls back to a fixed default text.
                                if ((title == null) || "".equals(title)) {
                                    title = "Acme壁纸";
                                }
                                // Titles over 512 bytes in the default charset are cut to their
                                // first 507 bytes plus "....", so a 600-byte title becomes a
                                // 511-byte one.
                                if (title.getBytes().length > 512) {
                                    byte[] b = title.getBytes();
                                    title = new String(b, 0, 507);
                                    title += "....";
                                }
                                msg.title = title;
                                req = new SendMessageToWX.Req();
                                // The transaction is "webpage" followed by the current time in
                                // milliseconds.
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // 发送到会话
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                boolean sendReq = false;
                                try {
                                    sendReq = api.sendReq(req);
                                } catch (Exception e) {
                                    Logger.v("", "sendReq============" + sendReq
                                            + "=====" + e.getMessage());
                                    e.printStackTrace();
                                }
                                if (!sendReq) {
                                    Toast.makeText(getApplicationContext(),
                                            "微信启动不成功", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                if (vPopwindow != null || vPopwindow.isShowing()) {
                                    vPopwindow.dismiss();
                                }
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                            }
                        }.execute();
                    }
                }
            });
        }
        // The popup is shown again on every share tap, whether it was just built or reused.
        vPopwindow.showAtLocation((View) findViewById(R.id.share_btn),
                Gravity.TOP | Gravity.RIGHT, 0, 100);
    }

    /**
     * 构建分享的详情Url
     */
    private String getWallPaperUrl() {
        // Appends the wallpaper id to a fixed query base; the result is the details link in mail
        // text and the WX webpage URL.
        String url = "http://www.test.example/ezine/v1/content/getContentById?wallpaperId=";
        return url + wallPaperImage.getId();
    }

    /**
     * Clears the pending-mail flag first so a later save does not reopen mail.
     */
    private void sendMail(String text, String sub, String path) {
        isNeedToSendMail = false;
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type targets mail apps; it is switched to application/octet-stream
        // only when an attachment file exists.
        email.setType("message/rfc822");
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
        email.putExtra(android.content.Intent.EXTRA_TEXT, text);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                email.setType("application/octet-stream");
            }
        }
        // A failing startActivity, for example when no app handles the intent, is caught and only
        // printed; the share log is written only when the start succeeds.
        try {
            startActivity(email);
            SystemLogUtils.writeLog(this, "newsSharing", new String[]{"email"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads on a background thread with params [0] = source URL and [1] = target directory,
     * then reports the result on the UI thread.
     */
    class downLoadImage extends AsyncTask<String, Void, Boolean> {
        ProgressDialog mDialog;
        Handler mhandler = null;
        /**
         * This field shadows the activity's isDownFinish, so a download run by this task does not
         * change the flag the share handlers read.
         */
        boolean isDownFinish = false;
        private String path;

        public downLoadImage() {

        }

        @Override
        protected Boolean doInBackground(String... url) {
            // Reads url[1] without a length check; both callers in this class pass the URL and the
            // directory.
            if (url != null && url[0] != null) {
                path = url[1] + id + ".png";
                isDownFinish = donwLoadFile(url[0], path);
            }
            return isDownFinish;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (isDownFinish) {
                if (isNeedToSendMail) {
                    String[] filePathColumn = new String[]{
                            wallPaperImage.getTitle(),
                            wallPaperImage.getTitle()};
                    if (wallPaperImage != null) {
                        String text = wallPaperImage.getTitle();
                        if (text.length() > 70) {
                            text = text.substring(0, 69) + "...";
                        }
                        String detailsUrl = getWallPaperUrl();
                        text = text + getResources().getString(R.string.details)
                                + detailsUrl;
                        text = text + "\n"
                                + getResources().getString(R.string.sendbyyohoboy);
                        text = text + "\n\n"
                                + getResources().getString(R.string.sendbyandroid);

                        String sub = wallPaperImage.getTitle();
                        ShowWallPaperPicture.this.sendMail(text, sub, path);
                    }
                } else {

                    // The media scanner broadcast makes the new PNG visible to gallery apps
                    // without a rescan.
                    Uri uri = Uri.parse("file://" + path);
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    if (mIsPad) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.save_sucess)
                                        + path, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.save_sucess_forphone),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (isNeedToSendMail) {
                    isNeedToSendMail = false;
                    Toast.makeText(getApplicationContext(), R.string.save_fail3, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // A failure while storage is mounted points to the download or write; an
                    // unmounted storage gets its own message.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.save_fail2, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            mDialog = YohoZineApplication.showProgressDialog(ShowWallPaperPicture.this);
        }
    }

    /**
     * Blocking download of url into path; it must run off the main thread. Returns true only when
     * a non-empty file was written.
     */
    public static boolean donwLoadFile(String url, String path) {
        // These timeouts are process-wide system properties, set again on every call, in
        // milliseconds (30000 = 30 s).
        System.setProperty("sun.net.client.defaultConnectTimeout",
                "30000");
        System.setProperty("sun.net.client.defaultReadTimeout",
                "30000");
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it lands in the
            // catch below and in stays null.
            final URL urla = new URL(url);
            if (urla != null) {
                urlConnection = (HttpURLConnection) urla.openConnection();
            }
            if (urlConnection != null)
                in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without mounted storage, or when the connection failed, nothing is written and false is
        // returned, so an earlier copy of the file stays as it was.
        if (in != null && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Creates the parent directories and the file if needed; the FileOutputStream below
            // opens the path in overwrite mode, so an existing file's old contents are replaced.
            File file = new File(path);
            try {
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    Logger.v("", "======paht==========" + file.getParentFile());
                    file.createNewFile();
                } else {
                    if (in != null && in.available() > 0) {
                        file.deleteOnExit();
                        file.createNewFile();
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                FileOutputStream fileOut = new FileOutputStream(file);
                final BufferedOutputStream out = new BufferedOutputStream(
                        fileOut);
                // Copies in 1024-byte chunks until read returns -1 at the end of the body.
                final byte[] b = new byte[1024];
                int count;
                // An empty body writes an empty file; the length check below then returns false.
                while (in != null && (count = in.read(b)) != -1) {
                    out.write(b, 0, count);
                }
                out.flush();
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                        Log.e("", "Error in downloadBitmap - " + e);
                    }
                }
                // Success depends on the written length: a non-empty body returns true, an empty
                // one false.
                return file.length() > 0 ? true : false;
            } catch (final IOException e) {
                if (file.exists()) {
                    file.delete();
                }
                Log.e("", "Error in downloadBitmap - " + e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return false;
    }

    // 微信分享
    public boolean checkSupportWeixinShare() {
        // 0 shows the notinstallweixin message; values at or above TIMELINE_SUPPORTED_VERSION
        // return true; anything between shows the version-too-low message.
        int supportApi = api.getWXAppSupportAPI();
        if (supportApi == 0) {
            Toast.makeText(this, R.string.notinstallweixin, Toast.LENGTH_LONG)
                    .show();
        } else if (supportApi >= TIMELINE_SUPPORTED_VERSION) {
            return true;
        } else {
            Toast.makeText(this, R.string.weixinversiontoolow,
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Encodes the bitmap as PNG, where the quality argument has no effect because PNG is lossless;
     * with needRecycle the bitmap is recycled and must not be used afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null type yields only the millisecond timestamp; otherwise the type is prefixed.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Builds thumbnail bytes: JPEG at quality 100, re-encoded at 50 when over 512 KB, then decoded
     * with a sample size derived from THUMB_SIZE and passed to compressImage for the final size
     * limit.
     */
    private byte[] comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Integer division: 600000 bytes gives 585 KB and triggers the second pass; exactly 524288
        // bytes gives 512 and does not.
        if (baos.toByteArray().length / 1024 > 512) { // 判断如果压缩后图片是否大于512
            // kb,大于则以50的质量再压缩一次
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

        // 图片进行等比压缩
        /**
         * eg_height 为缩略图高 eg_width 为缩略图宽
         */
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight; the stream is
        // consumed, which is why a second stream is built for the real decode.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        // 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 缩略图的高和宽都设置为150

        int ei = 1;
        float eg_height = THUMB_SIZE;
        float eg_width = THUMB_SIZE;
        // Example: 1920x1080 gives 1920/150 = 12.8, truncated to 12. The decoder rounds
        // inSampleSize down to a power of two, so it decodes at 8, giving 240x135. Square images
        // are scaled by their width.
        if (w >= h && w > eg_width) { // 如果宽度大的话根据宽度固定大小缩放
            ei = (int) (newOpts.outWidth / eg_width);
        } else if (w < h && h > eg_height) { // 如果高度高的话根据高度固定大小缩放
            ei = (int) (newOpts.outHeight / eg_height);
        }
        // Keeps the sample size at least 1 when the division yields 0.
        if (ei <= 0)
            ei = 1;
        newOpts.inSampleSize = ei;// 设置缩放比例

        ByteArrayInputStream isBm2 = new ByteArrayInputStream(
                baos.toByteArray());
        Bitmap bit2 = BitmapFactory.decodeStream(isBm2, null, newOpts);
        return compressImage(bit2);
    }

    /**
     * Lowers JPEG quality until the data is at most 32768 bytes; the loop re-encodes at 100 first,
     * then 98, 96 and so on, two steps per pass.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length > 32768) { // 循环判断如果压缩后图片是否大于32
            // kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 2;// 每次减少2
        }
        return baos.toByteArray();
    }
}
