/*
 * Records app usage events in two places at once. Each writeLog call turns positional string
 * arguments into named parameters, reports them to MobclickAgent, and appends a JSON line to a
 * local log file under Const.SDCARD_ROOT. The log is a plain text stream: session header lines
 * start with # and event lines start with @, and initFile begins each new file or segment. Once
 * the current file reaches 1024 bytes, postData copies it to a pending-upload file, deletes it and
 * starts a fresh session header. A background thread then regroups the pending file into a JSON
 * array of sessions with their records, posts it, and deletes the pending file only on success.
 */
package cn.prirator.magazinegirl.util;

import android.content.Context;
import android.util.Log;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.yohoutils.Logger;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统日志工具类
 */
public class SystemLogUtils {

    /**
     * Joins one session fragment (the text after # in a session line, already of the form
     * "session":"id") with its comma-joined event objects into one JSON object. For example,
     * events {a},{b} become {"session":"s1","records":[{a},{b}]}.
     */
    private static final String BODY_ITEM = "{%s,\"records\":[%s]}";

    private static final String BODY_MAIN = "[%s]";

    /**
     * An event line is the @ marker followed by a JSON object with the event name and its params.
     * It ends in CRLF, so readLine in getInfoFromFile yields exactly one event per line.
     */
    private static final String EVENT_FORMAT = "@{\"event\":\"%s\",\"params\":%s}\r\n";

    private static final String EVENT_START = "@";

    /**
     * A session line is the # marker followed by a bare "session":"..." key-value pair, not a full
     * object. This lets it be spliced straight into BODY_ITEM after the marker is stripped.
     */
    private static final String SESSION_FORMAT = "#\"session\":\"%s\"\r\n";

    private static final String SESSION_START = "#";

    /**
     * The current file that events are appended to; mOldLogName holds rotated data waiting for
     * upload. Both are fixed paths shared by every thread that logs or posts.
     */
    private static final String mLogName = Const.SDCARD_ROOT + "/grilEvent.bin";// 当前文件存储路径
    private static final String mOldLogName = Const.SDCARD_ROOT
            + "/oldgrilEvent.bin";// 待上传文件存储路径

    // 开始阅读的时间
    public static long news_starttime = -1;
    /**
     * Like news_starttime, -1 means no reading is being timed. sendEventToUMeng resets all three
     * to -1 after any reading-duration event.
     */
    public static long feature_starttime = -1;
    public static long magazine_starttime = -1;
    /**
     * Prefix placed before every event name written to the file. It stays GA_ unless setPlatform
     * changes it, e.g. startReading on platform 1 is logged as EA_STARTREADING.
     */
    private static String PLATFORM_NAME = "GA_";

    /***
     * 设置机器平台
     * 
     * @param platform 1 企业机
     */
    public static void setPlatform(int platform) {
        // Only codes 1 and 2 change the prefix. Any other value keeps whatever prefix is current,
        // which is not necessarily GA_ if an earlier call set it.
        switch (platform) {
            case 1:
                PLATFORM_NAME = "EA_";
                break;
            case 2:
                PLATFORM_NAME = "EPA_";
                break;

            default:
                break;
        }
    }

    /***
     * 从文件取得数据，生成服务器上传格式
     * [{session, "records":[event, event, ...]}, ...]
     */
    private static String getInfoFromFile() {
        // Reads the pending-upload file line by line, collecting event objects for the current
        // session and closing a group each time a new session line appears. Returns null if the
        // file is absent or an exception occurs before the body is built, and an empty string if
        // no group had events.
        File file = new File(mOldLogName);
        String body = null;
        if (file.exists()) {
            String session = "";
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file)));
                String tempString = null;
                String event = "";
                List<String> list = new ArrayList<String>();
                while ((tempString = reader.readLine()) != null) {

                    // A new session line closes the previous group only if there was a session and
                    // at least one event, so sessions with no events never reach the body.
                    if (tempString != null && tempString.startsWith(SESSION_START)) {// session开头
                        if (session != null && session.length() > 0 && event.length() > 0) {
                            // Removes the trailing comma left by the += below, e.g. "{a},{b},"
                            // becomes "{a},{b}".
                            event = event.substring(0, event.length() - 1);
                            String result = String.format(BODY_ITEM, session,
                                    event);
                            list.add(result);
                            event = "";
                        }
                        // Keeps everything after #, i.e. the "session":"..." fragment that
                        // BODY_ITEM expects as its first argument.
                        session = tempString.substring(1);

                    } else if (tempString != null && tempString.startsWith(EVENT_START)) {
                        String event_temp = tempString.substring(1);
                        try {
                            // Re-parsing checks each event; a line that is not valid JSON is
                            // dropped by the empty catch instead of aborting the whole body.
                            JSONObject js = new JSONObject(event_temp);
                            if (js != null) {
                                event += js.toString() + ",";
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
                // 最后一个session没有事件时(如打开应用后没有记录)不加入
                if (event.length() > 0) {
                    // The last group is flushed here because no later session line triggers it. It
                    // uses the last session seen, which is "" if the file had no session line at
                    // all.
                    event = event.substring(0, event.length() - 1);
                    String result = String.format(BODY_ITEM, session,
                            event);
                    list.add(result);
                }
                StringBuffer sb = new StringBuffer();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i) + ",");
                    }
                }
                // With groups g1 and g2 this gives "g1,g2," which is trimmed and wrapped as
                // [g1,g2]. With no groups sb is empty, so body becomes "" and is not wrapped.
                body = sb.toString();
                if (body != null && body.length() > 0) {
                    body = body.substring(0, body.length() - 1);
                    body = String.format(BODY_MAIN, body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return body;
    }

    /**
     * 应用启动传送数据
     */
    public static void postDataWhenStart() {
        // Sends anything left pending from an earlier run on a background thread, then always
        // calls postData on the caller's thread. The size check and rotation therefore run without
        // waiting for that upload.
        final File file = new File(mOldLogName);
        if (file != null && file.exists()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // 如果出错，不处理，如果发送成功，删除文件
                    boolean postSuccess = false;
                    String body = getInfoFromFile();
                    // Nothing is posted for a null or empty body, and the pending file is left in
                    // place.
                    if (body != null && body.length() > 0) {
                        postSuccess = NetWorkUtil.dopost(
                                YohoZineApplication.USER_AGENT, body);
                    }
                    // Deletes only after NetWorkUtil.dopost reports success. On failure the
                    // pending file stays and is sent again on a later start or rotation.
                    if (postSuccess) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                }
            }.start();
        }
        postData();
    }

    /***
     * 日志发送，若超过1K，进行发送
     */
    public static void postData() {
        final File log = new File(mLogName);
        Log.i("log--size", "log--size" + log.length());
        // Rotation happens only once the current log is at least 1024 bytes; smaller logs are left
        // to keep growing.
        if (log != null && log.length() >= 1024) {
            File file = new File(mOldLogName);
            try {
                if (!file.exists()) {
                    file = FileUtil.createFile(mOldLogName);
                }
                FileUtil.copyFile(log, file);
                // Deleting after the copy makes later writes start a new file. If the copy throws,
                // the delete is skipped and the session header below is appended to the existing
                // log.
                log.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Writes a fresh session header into the current log, creating the file through
            // appentToFile, so events written afterwards belong to a session in the next upload.
            initFile();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // 如果出错，不处理，如果发送成功，删除文件
                    boolean postSuccess = false;
                    String body = getInfoFromFile();
                    // Only null is excluded here, so a file with no events produces "" and that is
                    // still passed to dopost.
                    if (body != null) {
                        postSuccess = NetWorkUtil.dopost(
                                YohoZineApplication.USER_AGENT, body);
                    }
                    if (postSuccess) {
                        // The outer file variable is reassigned above, so the anonymous thread
                        // cannot capture it; the pending path is opened again instead.
                        File file = new File(mOldLogName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 初始化日志文件
     */
    public static void initFile() {
        // writeLog and postData both start files through this entry point.
        initFileNew();
    }

    /***
     * 参数列表
     * 
     * @return
     */
    private static Map<String, String> createMap(String eventId, String[] args) {
        // Maps positional args to parameter names per event. Callers must pass at least as many
        // elements as the matching branch reads, or ArrayIndexOutOfBoundsException is thrown; e.g.
        // stopReading reads args[0] to args[4]. Ids with no branch, such as visitMyMagazines,
        // share or wallpaper, give an empty map.
        Map<String, String> param = new HashMap<String, String>();
        if (EventName.START_READING.equals(eventId)) {
            // zineId:杂志Id; section:杂志栏目id; page:页码
            // { event:"startReading", zineId:"zineid", section:"section-id",
            // page:"page-id" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.SECTION, args[1]);
            param.put(ParamName.PAGE, args[2]);
        } else if (EventName.FINISH_READING.equals(eventId)) {
            // {event:"stopReading", zineid:"zineid",
            // furthestSec:"section-id", furthestPage:"page-id",
            // section:"section-id", page:"page-id" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            // Argument order differs from put order: indexes 1 and 2 are the current section and
            // page, and 3 and 4 are the furthest ones.
            param.put(ParamName.FURTHEST_SECTION, args[3]);
            param.put(ParamName.FURTHEST_PAGE, args[4]);
            param.put(ParamName.SECTION, args[1]);
            param.put(ParamName.PAGE, args[2]);
        } else if (EventName.DOWANLOAD.equals(eventId)) {
            // {event:"startDownloading", zineid:"zineid", format:"zineformat",
            // net:"nettype" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.FILE_FORMAT, args[1]);
            param.put(ParamName.NET, args[2]);
        } else if (EventName.DOWANLOAD_PAUSE.equals(eventId)) {
            // {event:"stopDownloading", zineId:"zineid", format:"zineformat",
            // net:"nettype" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.FILE_FORMAT, args[1]);
            param.put(ParamName.NET, args[2]);
        } else if (EventName.DOWANLOAD_FINISH.equals(eventId)) {
            // {event:"downloaded", zineid:"zineid", format:"zineformat",
            // net:"nettype"}
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.FILE_FORMAT, args[1]);
            param.put(ParamName.NET, args[2]);
        } else if (EventName.SETUP_START.equals(eventId)) {
            // {event:"startInstalling", zineid:"zineid", format:"zineformat" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.FILE_FORMAT, args[1]);
        } else if (EventName.SETUP_FINISH.equals(eventId)) {
            // {event:"installed", zineid:"zineid", format:"zineformat",
            // dura:duration}
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.FILE_FORMAT, args[1]);
            param.put(ParamName.DURATION, args[2]);
        } else if (EventName.SETUP_FAILED.equals(eventId)) {
            // {event:"installFailed", zineid:"zineid", format:"zineformat" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.FILE_FORMAT, args[1]);
        } else if (EventName.DELETE.equals(eventId)) {
            // {event:"del", zineid:"zineid" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
        } else if (EventName.ZINE_CATEGORY.equals(eventId)) {
            // {event:"visitCategory", cateid:"category-id" }
            param.put(ParamName.CATEGORY_ID, args[0]);
        } else if (EventName.SECTION_CHANGE.equals(eventId)) {
            // { event:"pageChanged", zineid:"zineid", srcSection:
            // "section-id", srcPage: "page-id", destSection: "section-id",
            // destPage: "page-id" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            // Indexes 1 and 2 are the source section and page, and 3 and 4 are the destination.
            param.put(ParamName.FROM_SECTION, args[1]);
            param.put(ParamName.FROM_PAGE, args[2]);
            param.put(ParamName.TO_SECTION, args[3]);
            param.put(ParamName.TO_PAGE, args[4]);
        } else if (EventName.PAGE_CHANGE.equals(eventId)) {
            // { event:"pageChanged", zineid:"zineid", srcSection: "section-id",
            // srcPage: "page-id", destSection: "section-id", destPage:
            // "page-id" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.FROM_SECTION, args[1]);
            param.put(ParamName.FROM_PAGE, args[2]);
            param.put(ParamName.TO_SECTION, args[3]);
            param.put(ParamName.TO_PAGE, args[4]);
        } else if (EventName.START_AUTHO.equals(eventId)) {
            // {event:"startAuthorization", snsid:"snsid" }
            param.put(ParamName.SNS_ID, args[0]);
        } else if (EventName.AUTHO_OK.equals(eventId)) {
            // { event:"authorized", snsid:"snsid" }
            param.put(ParamName.SNS_ID, args[0]);
        } else if (EventName.AUTHO_FAILED.equals(eventId)) {
            // { event:"authorizationFailed", snsid:"snsid" }
            param.put(ParamName.SNS_ID, args[0]);
        } else if (EventName.SHARING.equals(eventId)) {
            // { event:"sharing", zineId:"zineid", section:"section-id",
            // page:"page-id", snsid:"snsid" }
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.SECTION, args[1]);
            param.put(ParamName.PAGE, args[2]);
            param.put(ParamName.SNS_ID, args[3]);
        } else if (EventName.OPEN_APP.equals(eventId)) {
            // { event:"openApp", appid:"appid" }
            param.put(ParamName.APP_ID, args[0]);
        } else if (EventName.PURCHASE_APP.equals(eventId)) {
            // { event:"purchaseApp", appid:"appid" }
            param.put(ParamName.APP_ID, args[0]);
        } else if (EventName.OOM.equals(eventId)) {
            // OOM takes the zine id followed by an image path.
            param.put(ParamName.MAGAZINE_ID, args[0]);
            param.put(ParamName.IMAGE_PATH, args[1]);
        } else if (EventName.NEWS_SHARING.equals(eventId)) {
            // { event:"newsSharing", snsid:"snsid" }
            param.put(ParamName.SNS_ID, args[0]);

        } else if (EventName.NEWS_READING.equals(eventId)
                || EventName.FEATURE_READING.equals(eventId)
                || (EventName.MAGAZINE_READING.equals(eventId))) {
            // The three reading events take one argument, a duration in milliseconds as a string.
            // sendEventToUMeng sees it in milliseconds, and writeLog converts it to seconds only
            // for the file.
            param.put(ParamName.DURATION, args[0]);
        } else if (EventName.LOGIN.equals(eventId)) {
            // Login expects the user id first and the SNS id second.
            param.put(ParamName.UID, args[0]);
            param.put(ParamName.SNS_ID, args[1]);
        } else if (EventName.COMMENT.equals(eventId)) {
            // COMMENT and LIKE both take an id first. Their second argument is stored as a flag
            // string, unchanged.
            param.put(ParamName.ID, args[0]);
            param.put(ParamName.ISRECORDING, args[1]);
        } else if (EventName.LIKE.equals(eventId)) {
            param.put(ParamName.ID, args[0]);
            param.put(ParamName.ISLIKE, args[1]);
        } else if (EventName.WALLPAPER_DOWNLOAD.equals(eventId)) {
            param.put(ParamName.ID, args[0]);
        }
        return param;
    }

    /***
     * 向友盟发送数据
     * 
     * @param context
     * @param event
     * @param map
     */
    private static void sendEventToUMeng(Context context, String event,
            Map<String, String> map) {
        // Reading events are reported as durations rather than plain events. The string is parsed
        // with a fallback of 0, so a missing or non-numeric value counts as 0 ms.
        if (EventName.NEWS_READING.equals(event)
                || EventName.FEATURE_READING.equals(event)
                || (EventName.MAGAZINE_READING.equals(event))) {
            long ms = 0;
            String duration = map.get(ParamName.DURATION);
            if (duration != null && duration.length() > 0) {
                ms = cn.yohoutils.StringUtil.valueOfLong(duration, 0);
            }
            // Durations under 500 ms are not reported, e.g. "320" is dropped while "1500" is sent.
            // The start times are reset either way.
            if (ms >= 500) {
                MobclickAgent.onEventDuration(context, event, ms);
            }
            // All three timers are reset, not only the one for this event, so any reading event
            // ends every timer in progress.
            SystemLogUtils.news_starttime = -1;
            SystemLogUtils.feature_starttime = -1;
            SystemLogUtils.magazine_starttime = -1;
            Logger.d("sss", "log00 umeng: event:" + event + "  duration:"
                    + ms);
        } else {
            // Events without parameters use the name-only overload.
            if (map == null || map.size() == 0) {
                MobclickAgent.onEvent(context, event);

                Logger.d("sss", "log00 umeng: event:" + event);
            } else {
                MobclickAgent.onEvent(context, event, map);
                Logger.d("sss", "log00 umeng: event:" + event + "  map:" + map);
            }
        }
    }

    /**
     * 组成日志并写入文件
     */
    public static void writeLog(Context context, final String eventId,
            String[] params) {

        // MobclickAgent receives the map in milliseconds first. Only afterwards is the map changed
        // for the file copy (duration converted, TIME added), so these steps must stay in this
        // order.
        final File logFile = new File(mLogName);
        Map<String, String> map = createMap(eventId, params);
        sendEventToUMeng(context, eventId, map);
        // 时长由毫秒转换为秒
        if (map.containsKey(ParamName.DURATION)) {
            long du = cn.yohoutils.StringUtil.valueOfLong(map.get(ParamName.DURATION), 0);
            // E.g. "1500" becomes 1.5 and is stored as the string "1.5"; an unparsable value
            // becomes "0.0".
            float duration = du / 1000f;
            map.put(ParamName.DURATION, duration + "");
        }
        // Seconds since the epoch, added to every event written to the file.
        long timestamp = System.currentTimeMillis() / 1000;// 时间戳
        map.put(ParamName.TIME, timestamp + "");
        // When the current log is missing, only a session header is written and this event is not
        // recorded in the file, though MobclickAgent has already received it.
        if (!logFile.exists()) {
            initFile();// 文件路径不存在时新建文件

        } else {
            // 写日志
            JSONObject json = new JSONObject();
            if (map != null && map.size() > 0) {
                json = new JSONObject(map);
            }
            // The name is the platform prefix plus the upper-cased id, e.g. GA_ with downloaded
            // gives GA_DOWNLOADED; toUpperCase uses the default locale.
            String content = String.format(EVENT_FORMAT, PLATFORM_NAME + eventId.toUpperCase(),
                    json.toString());
            Logger.d("ss", "log00: " + content);
            appentToFile(content);
        }
    }

    /**
     * 向当前日志文件写入 session 头
     */
    public static void initFileNew() {
        // YohoZineApplication.SESSION is read at call time, so each header records the session id
        // current when the file is started or rotated.
        String content = String.format(SESSION_FORMAT,
                YohoZineApplication.SESSION);
        appentToFile(content);
    }

    /**
     * 向当前文件追加日志
     * 
     * @param string
     */
    private static void appentToFile(String string) {
        // All event and header writes go to the current log; the pending file is only produced by
        // copying in postData.
        appentToFile(mLogName, string);
    }

    /**
     * Opens the file in append mode on every call and closes it in finally, so each write is
     * flushed before returning. Failures are printed and swallowed, so the caller is never told a
     * write was lost.
     */
    private static void appentToFile(String path, String string) {
        if (path == null)
            return;
        File log = new File(path);
        BufferedWriter out = null;
        try {
            // A missing file is created through FileUtil.createFile before appending.
            if (!log.exists()) {
                log = FileUtil.createFile(path);
            }
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(log, true)));
            out.write(string);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Event ids used as the MobclickAgent event name and, upper-cased with the platform prefix, as
     * the logged name. SECTION_CHANGE and PAGE_CHANGE hold the same value.
     */
    public final class EventName {

        public static final String START_READING = "startReading";
        public static final String FINISH_READING = "stopReading";
        public static final String NEWS_READING = "newsReading";
        public static final String FEATURE_READING = "featureReading";
        public static final String MAGAZINE_READING = "magazineReading";
        public static final String DOWANLOAD = "startDownloading";
        public static final String DOWANLOAD_FINISH = "downloaded";
        public static final String DOWANLOAD_PAUSE = "stopDownloading";
        public static final String SETUP_START = "startInstalling";
        public static final String SETUP_FINISH = "installed";
        public static final String SETUP_FAILED = "installFailed";
        public static final String DELETE = "del";
        public static final String ZINE_CATEGORY = "visitCategory";
        public static final String ZINE_MINE = "visitMyMagazines";
        public static final String ZINE_TUIJIAN = "visitRecommended";
        public static final String SECTION_CHANGE = "pageChanged";
        public static final String PAGE_CHANGE = "pageChanged";
        public static final String START_AUTHO = "startAuthorization";
        public static final String AUTHO_OK = "authorized";
        public static final String AUTHO_FAILED = "authorizationFailed";
        public static final String SHARE = "share";
        public static final String SHARING = "sharing";
        public static final String OPEN_APP = "openApp";
        public static final String PURCHASE_APP = "purchaseApp";
        public static final String OOM = "OOM";
        public static final String WALLPAPER = "wallpaper";
        public static final String NEWS_SHARING = "newsSharing";
        public static final String VISIT_NEWS = "visitNews";
        public static final String VISIT_FEATURE = "visitFeature";
        public static final String LOGIN = "login";
        public static final String COMMENT = "comment";
        public static final String LIKE = "like";
        public static final String WALLPAPER_DOWNLOAD = "wallpaperDownLoad";

    }

    /** params名称 **/
    public final class ParamName {

        /**
         * Keys used in the MobclickAgent parameter map and in the logged JSON params; TIME and the
         * converted DURA are added only for the file.
         */
        public static final String APP_ID = "APPID";
        public static final String CATEGORY_ID = "CATEID";

        public static final String FEAT_ID = "FEATID";
        public static final String FILE_FORMAT = "FORMAT";
        public static final String FROM_SECTION = "SRCSECTION";
        public static final String FROM_PAGE = "SRCPAGE";
        public static final String FURTHEST_SECTION = "FSECTION";
        public static final String FURTHEST_PAGE = "FPAGE";
        public static final String IMAGE_PATH = "PATH";

        public static final String MAGAZINE_ID = "ZINEID";
        public static final String NEWS_ID = "NEWSID";
        public static final String SECTION = "SECTION";
        public static final String SNS_ID = "SNSID";
        public static final String NET = "NET";
        public static final String TIME = "TIME";
        public static final String DURATION = "DURA";
        public static final String TO_SECTION = "DESTSECTION";
        public static final String TO_PAGE = "DESTPAGE";
        public static final String ISLIKE = "ISLIKE";
        public static final String ISRECORDING = "ISRECORDING";
        public static final String ID = "ID";
        public static final String PAGE = "PAGE";
        public static final String UID = "UID";

    }

}
