/*
 * Carries the server's upgrade rules and moves them to and from JSON under the same key names the
 * Gson annotations declare. The rules are the destination version, force flag, style, accepted
 * source versions and channels, reminder count and interval, preview flag and two changelogs.
 * parseJson fills defaults for missing or blank fields and returns null when the text is not valid
 * JSON or lacks dstVersion. toJson writes the same keys back so its output can be parsed again.
 * defaultConfiguration builds a permissive setup that accepts every source version and channel.
 */
package com.qcloud.cos.update;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdaterServerConfiguration {
    /**
     * These wildcard and marker values are matched case-insensitively by UpdaterManager's checks.
     * "exclude_gp" accepts every channel except googlePlay.
     */
    public static final String UPDATE_VERSION_ALL = "all";
    public static final String UPDATE_CHANNEL_ALL = "all";
    public static final String UPDATE_CHANNEL_EXCLUDE_GP = "exclude_gp";
    /**
     * This is the only key parseJson requires; without it parsing fails.
     */
    @SerializedName("dstVersion")
    public String dstVersion;
    @SerializedName("force")
    private boolean force;
    @SerializedName("style")
    private String style;
    @SerializedName("srcVersions")
    private List<String> srcVersions;
    @SerializedName("srcChannels")
    private List<String> srcChannels;
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("interval")
    private int interval;
    @SerializedName("preview")
    private boolean preview;
    @SerializedName("changeLog")
    private String changeLog;
    @SerializedName("changeLogEn")
    private String changeLogEn;

    /**
     * 构造函数
     *
     * @param dstVersion   升级到的版本号
     * @param force        是否强制升级
     * @param style        升级提醒样式
     * @param srcVersions  允许升级的源版本号列表
     * @param srcChannels  允许升级的渠道列表
     * @param totalCount   累计提醒次数
     * @param interval     两次提醒之间的最小间隔，单位为秒
     * @param preview      是否先进行预览提醒
     * @param changeLog    更新日志
     * @param changeLogEn  更新日志英文
     */
    public UpdaterServerConfiguration(
            String dstVersion,
            boolean force,
            String style,
            List<String> srcVersions,
            List<String> srcChannels,
            int totalCount,
            int interval,
            boolean preview,
            String changeLog,
            String changeLogEn
    ) {
        this.dstVersion = dstVersion;
        this.force = force;
        this.style = style;
        this.srcVersions = srcVersions;
        this.srcChannels = srcChannels;
        this.totalCount = totalCount;
        this.interval = interval;
        this.preview = preview;
        this.changeLog = changeLog;
        this.changeLogEn = changeLogEn;
    }

    /**
     * Leaves every field at its Java default so that parseJson can fill them one by one.
     */
    public UpdaterServerConfiguration() {
    }

    /**
     * 默认更新配置，提醒最多 10 次，两次提醒间隔最小为 1 天（86400 秒）
     * 允许所有源版本和渠道更新
     * @param dstVersion  升级的版本
     * @return 更新配置
     */
    public static UpdaterServerConfiguration defaultConfiguration(String dstVersion) {
        // One list object backs both srcVersions and srcChannels, which works because both
        // wildcards are "all". A change to one list shows up in the other.
        List<String> allChannels = new LinkedList<>();
        allChannels.add(UPDATE_CHANNEL_ALL);
        // The style "default" matches the fallback parseJson uses for a blank style.
        return new UpdaterServerConfiguration(
                dstVersion, false, "default", allChannels, allChannels, 10, 60 * 60 * 24, false,
                "1. \u589e\u52a0\u4e86\u65b0\u529f\u80fd\uff1b\r\n2. \u4fee\u590d\u4e86 bug\u3002", "1. add new features\uff1b\r\n2. fix bugs."
        );
    }

    /**
     * 从 json 中解析更新配置
     *
     * @param jsonString json 格式的字符串
     * @return 配置好的 {@link UpdaterServerConfiguration}，解析失败时返回 null
     */
    public static UpdaterServerConfiguration parseJson(String jsonString) {
        UpdaterServerConfiguration configuration = new UpdaterServerConfiguration();
        try {
            JSONObject json = new JSONObject(jsonString);
            // getString throws when dstVersion is absent, so such input makes the whole parse
            // return null.
            configuration.dstVersion = json.getString("dstVersion");
            configuration.force = json.optBoolean("force");
            configuration.style = json.optString("style");
            // optString yields an empty string for a missing key, so a missing style and a blank
            // style both become "default".
            if (TextUtils.isEmpty(configuration.style)) {
                configuration.style = "default";
            }
            // Zero, negative or missing counts become 10, so a parsed count is always at least 1.
            configuration.totalCount = json.optInt("totalCount");
            if (configuration.totalCount <= 0) {
                configuration.totalCount = 10;
            }
            // Interval has no fallback: a missing value gives 0, making the next reminder due at
            // the last display time.
            configuration.interval = json.optInt("interval");
            configuration.preview = json.optBoolean("preview");
            configuration.changeLog = json.optString("changeLog");
            configuration.changeLogEn = json.optString("changeLogEn");
            // A missing array leaves an empty list, which UpdaterManager's checks reject. So a
            // configuration without srcChannels or srcVersions never leads to a reminder.
            List<String> channels = new LinkedList<>();
            JSONArray channelsJsonArray = json.optJSONArray("srcChannels");
            if (channelsJsonArray != null) {
                for (int i = 0; i < channelsJsonArray.length(); i++) {
                    channels.add((String) channelsJsonArray.get(i));
                }
            }
            configuration.srcChannels = channels;
            List<String> versions = new LinkedList<>();
            JSONArray versionsJsonArray = json.optJSONArray("srcVersions");
            if (versionsJsonArray != null) {
                for (int i = 0; i < versionsJsonArray.length(); i++) {
                    versions.add((String) versionsJsonArray.get(i));
                }
            }
            configuration.srcVersions = versions;
            return configuration;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取更新日志
     *
     * @return 更新日志
     */
    public String getChangeLog() {
        return changeLog;
    }

    /**
     * 获取英文更新日志
     *
     * @return 更新日志，英文版
     */
    public String getChangeLogEn() {
        return changeLogEn;
    }

    /**
     * 获取升级的版本
     *
     * @return 升级的版本
     */
    public String getDstVersion() {
        return dstVersion;
    }

    /**
     * 获取提醒间隔（秒）
     *
     * @return 提醒间隔
     */
    public int getInterval() {
        return interval;
    }

    /**
     * 获取允许升级的渠道列表
     *
     * @return 允许升级的渠道列表
     */
    public List<String> getSrcChannels() {
        return srcChannels;
    }

    /**
     * 获取允许升级的源版本列表
     *
     * @return 允许升级的源版本列表
     */
    public List<String> getSrcVersions() {
        return srcVersions;
    }

    /**
     * 获取升级提醒样式
     *
     * @return 升级提醒样式
     */
    public String getStyle() {
        return style;
    }

    /**
     * 获取累计提醒次数
     *
     * @return 累计提醒次数
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 获取是否强制升级
     *
     * @return 是否强制升级
     */
    public boolean isForce() {
        return force;
    }

    /**
     * 获取是否先进行预览提醒
     *
     * @return 是否预览
     */
    public boolean isPreview() {
        return preview;
    }

    /**
     * A failed put is only printed, and whatever was already added is still serialised.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("dstVersion", dstVersion);
            json.put("force", force);
            json.put("style", style);
            json.put("totalCount", totalCount);
            json.put("interval", interval);
            json.put("preview", preview);
            json.put("changeLog", changeLog);
            json.put("changeLogEn", changeLogEn);
            // The lists are wrapped as JSON arrays so that parseJson can read them back with
            // optJSONArray.
            JSONArray srcChannelsJson = new JSONArray(srcChannels);
            JSONArray sVersionsJson = new JSONArray(srcVersions);
            json.put("srcChannels", srcChannelsJson);
            json.put("srcVersions", sVersionsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "UpdaterServerConfiguration{" +
                "dstVersion='" + dstVersion + '\'' +
                ", force=" + force +
                ", style='" + style + '\'' +
                ", srcVersions=" + srcVersions +
                ", srcChannels=" + srcChannels +
                ", totalCount=" + totalCount +
                ", interval=" + interval +
                ", preview=" + preview +
                ", changeLog='" + changeLog + '\'' +
                ", changeLogEn='" + changeLogEn + '\'' +
                '}';
    }

}
