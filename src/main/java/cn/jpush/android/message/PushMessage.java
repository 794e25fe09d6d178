/*
 * Holds one push message parsed from a JSON payload and downloads the files it refers to.
 * parseJson fills the shared fields, then passes the content object that MessageFactory finds to
 * the subclass's parseSpecific. The static download helpers fetch URLs through HttpHelper and
 * write each body into a per-message directory. They refuse any path that would leave that
 * directory, and they report failures through ServiceInterface status codes. kind decides which
 * subclass the display getters cast this to. parseJson reads messageId, downloadable and
 * downloadRequired without setting them, so their values must be in place before the call.
 */
package cn.jpush.android.message;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.AppConfig;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpHelper;
import cn.jpush.android.util.PushLogger;
import cn.jpush.android.util.PushUtils;
import cn.jpush.android.util.StorageUtils;
import cn.jpush.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PushMessage implements Serializable {
    /**
     * Keys and fragments used by parsing and logging, filled once by the static block at the
     * bottom; each use picks its entry by index.
     */
    private static final String[] strings;

    public boolean enabled = false;
    public boolean ready = false;
    public String templateUrl;
    public String key;
    public List<String> resourceUrls = null;
    public String name;
    public String description;
    public String extraData;
    public String tag;
    public String sound;
    public int interval;
    public boolean downloadable;
    public int retries;
    public int timeout;
    public List<PushMessage> children;
    public String groupId;
    public int kind;
    public int threshold;
    public boolean silent;
    public int sequence;
    public String iconUrl;
    public int maxShowCount = -1;
    public String pendingTag;
    public String rawJson;
    public String target;
    public int maxVersion;
    public int minVersion;
    public String title;
    public String messageId;
    public int count;
    public boolean canceled = false;
    public String signature;
    public String content;
    public boolean shown = false;
    public boolean stored = false;
    public int status;
    public String extraText;
    public boolean resumable;
    public String label;
    public String localPath;
    /**
     * Set by parseJson when a downloadable, download-required message also has content;
     * getDisplayTitle returns localPath for other kinds only while this is true.
     */
    private boolean localReady = false;
    public boolean downloadRequired;
    public int duration;
    public boolean forceUpdate = false;

    public int level = -1;
    public ArrayList<String> localFiles = null;

    public String extraInfo = "";

    protected abstract boolean parseSpecific(Context ctx, JSONObject json);

    public abstract void display(Context ctx);

    /**
     * Returns true when parseSpecific accepts the content, or when the content object is missing
     * but the message is both downloadable and download-required. Absent keys fall back to
     * defaults: timeout 3, retries 1, interval 0, and silent and forceUpdate false. A malformed
     * resource object, or an empty description on a message that is not downloadable, reports
     * status 996 and returns false.
     */
    public final boolean parseJson(Context context, JSONObject json) {
        PushLogger.markStart();
        timeout = json.optInt(strings[19], 3);
        silent = json.optInt(strings[3], 0) > 0;
        forceUpdate = json.optInt(strings[13], 0) > 0;
        interval = json.optInt(strings[11], 0);
        retries = json.optInt(strings[6], 1);
        name = json.optString(strings[9], "");
        description = json.optString(strings[14], "");
        templateUrl = json.optString(strings[21], "");
        sound = json.optString(strings[10]);
        extraInfo = json.optString(strings[26], "");
        extraData = json.optString(strings[22], "");
        // The limit fields are read only when this object is present; otherwise maxShowCount stays
        // -1 and the other limit fields keep their current values. Inside it a missing threshold
        // becomes Integer.MIN_VALUE.
        JSONObject limitObj = json.optJSONObject(strings[25]);
        if (limitObj != null) {
            PushLogger.markPause();
            maxShowCount = limitObj.optInt(strings[12], -1);
            minVersion = limitObj.optInt(strings[23], -1);
            maxVersion = limitObj.optInt(strings[16], -1);
            extraText = limitObj.optString(strings[18]);
            count = limitObj.optInt(strings[20]);
            threshold = limitObj.optInt(strings[17], Integer.MIN_VALUE);
            duration = limitObj.optInt(strings[15], 0);
        }
        // The rewrite runs only when extraInfo is non-empty: every regex match of entry 4 in
        // templateUrl is replaced by entry 24 followed by ServiceInterface's URL parameter string.
        if (!StringUtils.isEmpty(extraInfo)) {
            templateUrl = templateUrl.replaceAll(strings[4], new StringBuilder(strings[24]).append(ServiceInterface.getUrlParameter(context)).toString());
        }
        JSONObject resourceJson = json.optJSONObject(strings[8]);
        if (resourceJson != null) {
            PushLogger.markPause();
            try {
                // rawJson is set before the array is read, so it keeps the resource text even when
                // the parse then fails.
                rawJson = resourceJson.toString();
                // Unlike the opt calls, getJSONArray throws when the array is missing, which sends
                // control to the catch and fails the whole parse.
                JSONArray resArr = resourceJson.getJSONArray(strings[2]);
                // This local count shadows the field, so the count field keeps the value read from
                // the limit object.
                int count = resArr.length();
                resourceUrls = new LinkedList<String>();
                for (int i = 0; i < count; i++) {
                    resourceUrls.add(resArr.getString(i));
                }
                // A missing key leaves resumable true.
                resumable = resourceJson.optInt(strings[7], 1) > 0;
            } catch (Exception e) {
                PushLogger.markFailure();
                ServiceInterface.reportStatus(messageId, 996, context);
                return false;
            }
        }
        // An empty description is fatal unless the message is downloadable, in which case
        // AppConfig.defaultDescription is used instead.
        if (StringUtils.isEmpty(description)) {
            if (!downloadable) {
                PushLogger.markEnd();
                ServiceInterface.reportStatus(messageId, 996, context);
                return false;
            }
            PushLogger.markEnd();
            description = AppConfig.defaultDescription;
        }

        // The lookup uses the messageId already set on this object. A null result ends the parse
        // without calling parseSpecific, and the return value then depends only on the two
        // download flags.
        JSONObject subJson = MessageFactory.getContentJson(context, messageId, json, strings[5]);
        if (subJson == null) {
            return downloadable && downloadRequired;
        }
        // localReady is set before parseSpecific runs, so the subclass already sees the message as
        // locally available.
        if (downloadable && downloadRequired) {
            setLocalReady(true);
        }
        return parseSpecific(context, subJson);
    }

    /**
     * Fetches every URL in resourceUrls in order, writes each into the message's files
     * subdirectory and records the written path in localFiles. It stops at the first empty URL,
     * failed fetch, failed write or rejected path, and a null or empty resourceUrls also counts as
     * failure. Success returns the same message. Failure reports status 1014 and returns null, and
     * localFiles keeps the paths written before the stop. A failed fetch also reports 1020 with
     * device info for that URL.
     */
    public static PushMessage downloadResources(Context ctx, PushMessage message) {
        boolean success = true;
        if (message.resourceUrls != null && message.resourceUrls.size() > 0) {
            // localFiles is replaced on each call, not appended to.
            message.localFiles = new ArrayList<String>();
            for (String url : message.resourceUrls) {
                if (StringUtils.isEmpty(url)) {
                    success = false;
                    PushLogger.markError();
                    break;
                }
                byte[] data = HttpHelper.fetchBytes(url, 5, 5000L, 4);
                if (data != null) {
                    try {
                        String name = url.substring(url.lastIndexOf("") + 1);
                        String dir = StorageUtils.getFilesSubDir(ctx, message.messageId);
                        String path = dir + name;
                        // Rejects a name that resolves outside dir, such as one with .. segments;
                        // the IOException is caught below and ends the loop as a failure.
                        if (!isInsideDir(dir, path)) {
                            throw new IOException(path);
                        }
                        if (FileUtils.writeBytesFile(path, data, ctx)) {
                            message.localFiles.add(path);
                            new StringBuilder(strings[1]).append(path).toString();
                            PushLogger.markStart();
                        } else {
                            success = false;
                            PushLogger.markError();
                            break;
                        }
                    } catch (IOException e) {
                        success = false;
                        PushLogger.markFailure();
                        break;
                    }
                } else {
                    success = false;
                    new StringBuilder(strings[27]).append(url).toString();
                    PushLogger.markResume();
                    ServiceInterface.reportStatusWithDetail(message.messageId, 1020, PushUtils.buildDeviceInfoJson(ctx, url), ctx);
                    break;
                }
            }
        } else {
            success = false;
            PushLogger.markError();
        }
        if (success) {
            PushLogger.markPause();
            return message;
        } else {
            PushLogger.markResume();
            ServiceInterface.reportStatus(message.messageId, 1014, ctx);
            return null;
        }
    }

    /**
     * Fetches one URL and saves it under the name key in the message's files subdirectory,
     * returning that path. It returns an empty string when the URL check fails, ctx is null,
     * messageId or key is empty, the fetch returns null, or the path escapes the directory. Of
     * these cases, only a failed fetch reports status 1020.
     */
    static String downloadSingle(String url, String messageId, String key, Context ctx) {
        new StringBuilder(strings[0]).append(url).toString();
        PushLogger.markStart();
        boolean valid = MessageFactory.isValidUrl(url);
        if (valid && ctx != null && !TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(key)) {
            byte[] data = HttpHelper.fetchBytes(url, 5, 5000L, 4);
            if (data != null) {
                try {
                    String dir = StorageUtils.getFilesSubDir(ctx, messageId);
                    String path = dir + key;
                    if (!isInsideDir(dir, path)) {
                        throw new IOException(path);
                    }
                    FileUtils.writeBytesFile(path, data, ctx);
                    new StringBuilder(strings[1]).append(path).toString();
                    PushLogger.markStart();
                    return path;
                } catch (IOException e) {
                    PushLogger.markComplete();
                    return "";
                }
            } else {
                ServiceInterface.reportStatusWithDetail(messageId, 1020, PushUtils.buildDeviceInfoJson(ctx, url), ctx);
            }
        }
        return "";
    }

    /**
     * When useFiles is false, files go to the files subdirectory; when it is true, they go to the
     * app subdirectory. A key starting with entry 28 is used as the whole URL and saved under
     * FileUtils.getFileName of it; any other key is appended to baseUrl and saved under the key
     * itself, so base B and key a.png fetch B + a.png into dir + a.png. A failure does not stop
     * the loop, but it makes the result false. If the URL, context, key count or messageId check
     * fails, nothing is fetched and true is returned.
     */
    static boolean downloadAll(ArrayList<String> keys, Context ctx, String baseUrl, String messageId, boolean useFiles) {
        new StringBuilder(strings[29]).append(baseUrl).toString();
        PushLogger.markStart();
        boolean success = true;
        boolean valid = MessageFactory.isValidUrl(baseUrl);
        if (valid && ctx != null && keys.size() > 0 && !TextUtils.isEmpty(messageId)) {
            for (String key : keys) {
                String url;
                if (key != null && !key.startsWith(strings[28])) {
                    url = baseUrl + key;
                } else {
                    url = key;
                }
                byte[] data = HttpHelper.fetchBytes(url, 5, 5000L, 4);
                if (data != null) {
                    try {
                        String name = (key.startsWith(strings[28])) ? FileUtils.getFileName(key) : key;
                        String dir;
                        if (!useFiles) {
                            dir = StorageUtils.getFilesSubDir(ctx, messageId);
                        } else {
                            dir = StorageUtils.getAppSubDir(ctx, messageId);
                        }
                        String path = dir + name;
                        if (!isInsideDir(dir, path)) {
                            throw new IOException(path);
                        }
                        FileUtils.writeBytesFile(path, data, ctx);
                        new StringBuilder(strings[1]).append(path).toString();
                        PushLogger.markStart();
                        // continue skips the success = false below, which every failure branch
                        // falls through to.
                        continue;
                    } catch (IOException e) {
                        PushLogger.markFailure();
                    }
                } else {
                    ServiceInterface.reportStatusWithDetail(messageId, 1020, PushUtils.buildDeviceInfoJson(ctx, url), ctx);
                }
                success = false;
            }
        }
        return success;
    }

    /**
     * True only when path, after getCanonicalPath resolves . and .. segments and symbolic links,
     * lies strictly below dir. The separator is appended so that a sibling sharing a name prefix
     * fails: base /d/m1 does not admit /d/m10/x. The directory itself also fails, and any
     * canonicalisation error returns false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Kinds 1 and 3 count as notifications and kind 2 as in-app; kind 3 is also the custom type,
     * so isNotification and isCustomType are both true for it.
     */
    public final boolean isNotification() {
        return this.kind == 3 || this.kind == 1;
    }

    public final boolean isInApp() {
        return this.kind == 2;
    }

    public final boolean isCustomType() {
        return this.kind == 3;
    }

    /**
     * The cast follows kind, so kind must match the concrete subclass or a ClassCastException is
     * thrown. Any other kind gives localPath while localReady is set, and an empty string
     * otherwise.
     */
    public final String getDisplayTitle() {
        if (isNotification()) {
            return ((PushAction) this).displayTitle;
        } else if (isInApp()) {
            return ((InAppMessage) this).displayTitle;
        } else {
            return localReady ? localPath : "";
        }
    }

    /**
     * Uses the same kind-based cast as getDisplayTitle; any other kind yields an empty string.
     */
    public final String getDisplayContent() {
        if (isNotification()) {
            return ((PushAction) this).displayContent;
        } else if (isInApp()) {
            return ((InAppMessage) this).displayContent;
        } else {
            return "";
        }
    }

    public final boolean isLocalReady() {
        return this.localReady;
    }

    public final void setLocalReady(boolean ready) {
        localReady = ready;
    }

    public final void setLocalPath(String path) {
        localPath = path;
    }

    /**
     * A notification or in-app link that is null or empty gives null, and any other kind gives an
     * empty string. Otherwise the link comes back trimmed, so a link made only of spaces returns
     * an empty string, not null.
     */
    public final String getLink() {
        String ret;
        if (isNotification()) {
            ret = ((PushAction) this).link;
            if (ret == null || "".equals(ret)) {
                return null;
            }
        } else if (isInApp()) {
            ret = ((InAppMessage) this).link;
            if (ret == null || "".equals(ret)) {
                return null;
            }
        } else {
            return "";
        }
        return ret.trim();
    }

    public final MessageIdentity getIdentity() {
        return new MessageIdentity(this, this);
    }

    // Obfuscated string table, each entry XOR-decoded in order with a five-step key.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            char mask;
            switch (index % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 84;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < length);
        return new String(chars).intern();
    }
}
