/*
 * Process-wide singleton that holds the region catalog and its label lookups. init reads the
 * cached JSON from SharedPreferences, falls back to the bundled regions.json asset, and passes a
 * non-empty parsed list to refreshRegions. refreshRegions rebuilds parallel Chinese label, English
 * label and name lists in the same order, a name-to-Region map and hidden-filtered label lists,
 * then writes the JSON back to the cache. Lookups choose Chinese or English labels by the
 * application's locale, and the territory lists are fixed in code, separate from the loaded data.
 */
package com.qcloud.cos.base.coslib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RegionsManager {

    private final String SP_NAME_REGIONS = "regions.sp";
    private final String SP_KEY_REGION = "regionKey";

    private List<Region> regions;

    private List<String> regionCnLabels;
    private List<String> regionEnLabels;
    private List<String> regionNames;

    private List<String> safeRegionCnLabels;
    private List<String> safeRegionEnLabels;

    private Map<String, Region> regionMap;

    private SharedPreferences sharedPreferences;

    /**
     * Created eagerly when the class loads, so CosApplication.getInstance() must already be
     * available on first use.
     */
    private static volatile RegionsManager instance = new RegionsManager();

    private RegionsManager() {
        sharedPreferences = CosApplication.getInstance().getSharedPreferences(SP_NAME_REGIONS, Context.MODE_PRIVATE);
        regions = new LinkedList<>();
        regionCnLabels = new LinkedList<>();
        regionEnLabels = new LinkedList<>();
        regionNames = new LinkedList<>();
        regionMap = new HashMap<>();

        safeRegionCnLabels = new LinkedList<>();
        safeRegionEnLabels = new LinkedList<>();
    }

    public static RegionsManager getInstance() {
        return instance;
    }

    /**
     * Until this runs, the lists are empty, so getLabel returns its argument unchanged and
     * regionFromLabel returns "".
     */
    public void init() {
        loadCacheRegions();
    }

    private void loadCacheRegions() {
        String regionsJson = sharedPreferences.getString(SP_KEY_REGION, "");

        // An empty string means nothing is cached yet. If the asset read throws, the error is
        // printed and the JSON stays empty, so nothing is loaded.
        if (TextUtils.isEmpty(regionsJson)) {
            InputStream in = null;
            try {
                in = CosApplication.getInstance().getAssets().open("regions.json");
                regionsJson = FileUtils.readString(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(regionsJson)) {
            Type type = new TypeToken<List<Region>>() {
            }.getType();
            List<Region> regions = new Gson().fromJson(regionsJson, type);
            // A null or empty parse result leaves the current catalog as it was.
            if (regions != null && !regions.isEmpty()) {
                refreshRegions(regions);
            }
        }
    }

    /**
     * The label, name and map containers are cleared and refilled rather than replaced, so lists
     * handed out earlier see the new contents. Index i of regionNames matches index i of both
     * label lists, which regionFromLabel relies on. For duplicate names the map keeps the last
     * entry while the lists keep both.
     */
    public void refreshRegions(List<Region> regions) {
        this.regions = regions;

        regionEnLabels.clear();
        regionCnLabels.clear();
        regionMap.clear();
        regionNames.clear();

        safeRegionEnLabels.clear();
        safeRegionCnLabels.clear();
        for (Region region : regions) {
            regionEnLabels.add(region.labelEn);
            regionCnLabels.add(region.labelZh);
            regionNames.add(region.region);
            regionMap.put(region.region, region);

            if (!region.hidden) {
                safeRegionEnLabels.add(region.labelEn);
                safeRegionCnLabels.add(region.labelZh);
            }
        }

        // Persisting here makes the next loadCacheRegions read this list instead of the asset;
        // apply() writes asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_KEY_REGION, new Gson().toJson(regions));
        editor.apply();
    }

    /**
     * 获取地域列表
     */
    public List<String> readableRegions() {
        // Returns the internal list itself, which the next refreshRegions clears and refills.
        boolean chinaLocale = CosApplication.getInstance().isChineseLocale();
        return chinaLocale ? regionCnLabels : regionEnLabels;
    }

    /**
     * 获取地域列表，不包含隐藏的地域
     */
    public List<String> readableSafeRegions() {
        boolean chinaLocale = CosApplication.getInstance().isChineseLocale();
        return chinaLocale ? safeRegionCnLabels : safeRegionEnLabels;
    }

    public String getLabel(String region) {
        Region regionInfo = regionMap.get(region);
        if (regionInfo != null) {
            return CosApplication.getInstance().isChineseLocale()?
                    regionInfo.labelZh : regionInfo.labelEn;
        }
        // Falls back to the raw region name when it is not in the map.
        return region;
    }


    private int findLabel(List<String> labels, String label) {
        if (label == null || TextUtils.isEmpty(label)) {
            // Returns -1 for a null or empty label, which regionFromLabel treats as not found.
            return -1;
        }
        return labels.indexOf(label);

    }

    public String regionFromLabel(String region) {
        // Chinese labels are searched first whatever the locale. If the label is an English one at
        // index 2, the Chinese search gives -1 and the English search gives 2, so
        // regionNames.get(2) is returned; otherwise the result is "".
        int index = findLabel(regionCnLabels, region);
        if (index < 0) {
            index = findLabel(regionEnLabels, region);
        }

        return index >=0 && regionNames.size() > index ? regionNames.get(index) : "";
    }

    public Map<String, Region> getRegionMap() {
        return regionMap;
    }

    /**
     * Builds a new fixed list on each call, without using the loaded regions.
     */
    public List<String> readableTerritoryRegions() {
        if (CosApplication.getInstance().isChineseLocale()) {
            List<String> labels = new ArrayList<>();


            labels.add("南京");
            labels.add("成都");
            labels.add("北京");
            labels.add("广州");
            labels.add("上海");
            labels.add("重庆");

            labels.add("北京金融");
            labels.add("上海金融");
            labels.add("上海金融三区");
            labels.add("深圳金融");

            labels.add("北京一区");
            labels.add("广州二区");

            return labels;
        } else {
            List<String> labels = new ArrayList<>();
            labels.add("Nanjing (Sourtheast China)");
            labels.add("Chengdu (Southwest China)");
            labels.add("Beijing (North China)");
            labels.add("Guangzhou (South China)");
            labels.add("Shanghai (East China)");
            labels.add("Chongqing (Southwest China)");

            labels.add("Beijing finance");
            labels.add("Shanghai finance");
            labels.add("Shanghai finance 3");
            labels.add("Shenzhen finance");

            labels.add("Tianjin (North China)");
            labels.add("ap-guangzhou-2 (South China)");

            return labels;

        }
    }

    public boolean isTerritoryRegion(String region) {

        // Fixed set of region names, rebuilt on each call; membership is an exact string match, so
        // null returns false.
        List<String> regions = new ArrayList<>();
        regions.add("ap-nanjing");
        regions.add("ap-chengdu");
        regions.add("ap-beijing");
        regions.add("ap-guangzhou");
        regions.add("ap-shanghai");
        regions.add("ap-chongqing");

        regions.add("ap-beijing-fsi");
        regions.add("ap-shanghai-fsi");
        regions.add("ap-shanghai-fsi-3");
        regions.add("ap-shenzhen-fsi");

        regions.add("ap-beijing-1");
        regions.add("ap-guangzhou-2");

        return regions.contains(region);
    }

    public Region getRegionByName(String name) {
        // Linear search of the current list; returns null when no name matches.
        for (Region region : regions) {
            if (region.region.equals(name)) {
                return region;
            }
        }

        return null;
    }

    public boolean isDisableMAZ(String region) {

        for (Region regionInfo : regions) {
            if (regionInfo.region.equals(region)) {
                return regionInfo.disableMaz;
            }
        }

        // A region not in the list is reported as having MAZ disabled.
        return true;
    }
}
