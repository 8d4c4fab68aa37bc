/*
 * Merges the menu lists of two JSON setting strings. Entries of the second string's "menus" array
 * whose id the first lacks are appended to the first. Entries present in both merge their child
 * menus the same way, recursively. Only menus are carried over; the second string's other keys
 * never reach the result.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SiteConfigConversionTool {

    /**
     * Mutates the second array in place, adding every entry of the first whose id it lacks;
     * entries with matching ids only merge their children. An empty second array receives all of
     * the first. Example: first [a{children:[x]}, b] and second [a{children:[y]}] become
     * [a{children:[y, x]}, b].
     */
    private static void mergeMenus(JSONArray originMenus, JSONArray updateMenus) {
        if (updateMenus == null || originMenus == null) {
            return;
        }
        if (updateMenus.isEmpty()) {
            updateMenus.addAll(originMenus);
            return;
        }
        // The map indexes only the second array's own entries; entries appended during the loop
        // are not added, so duplicate ids within the first array are all appended.
        Map<String, JSONObject> tmpMenuIdMap = new HashMap<>();
        for (int i = 0; i < updateMenus.size(); i++) {
            JSONObject updateMenu = (JSONObject) updateMenus.get(i);
            tmpMenuIdMap.put((String) updateMenu.get("id"), updateMenu);
        }

        for (int i = 0; i < originMenus.size(); i++) {
            JSONObject originMenu = (JSONObject) originMenus.get(i);
            String originMenuId = (String) originMenu.get("id");
            if (!tmpMenuIdMap.containsKey(originMenuId)) {
                updateMenus.add(originMenu);
            } else {
                JSONArray originMenuChildren = (JSONArray) originMenu.get("children");
                if (originMenuChildren == null || originMenuChildren.isEmpty()) {
                    continue;
                }
                JSONObject updateCheckedMenu = tmpMenuIdMap.get(originMenuId);
                JSONArray updateMenuChildren = (JSONArray) updateCheckedMenu.get("children");
                if (updateMenuChildren != null) {
                    mergeMenus(originMenuChildren, updateMenuChildren);
                } else {
                    // When the matching entry has no children array, it is given the first entry's
                    // children array object itself.
                    updateMenuChildren = originMenuChildren;
                }
                updateCheckedMenu.put("children", updateMenuChildren);
                tmpMenuIdMap.put(originMenuId, updateCheckedMenu);
            }
        }
    }

    /**
     * Returns the second string when the first is empty, and the first unchanged when the second
     * is empty. Otherwise it returns the first reparsed and re-serialized after the merge. If
     * either object lacks "menus", the merge returns early and nothing changes.
     */
    public static String updateCommonSetting(String originStr, String updateStr) {
        if (StringUtils.isEmpty(originStr) && StringUtils.isNotEmpty(updateStr)) {
            return updateStr;
        } else if (StringUtils.isNotEmpty(originStr) && StringUtils.isNotEmpty(updateStr)) {

            JSONObject originObject = JSONObject.parseObject(originStr);
            JSONObject updateObject = JSONObject.parseObject(updateStr);

            JSONArray updateMenus = (JSONArray) updateObject.get("menus");
            JSONArray originMenus = (JSONArray) originObject.get("menus");

            // 将 updateStr 中的菜单合并进 originStr 的菜单
            mergeMenus(updateMenus, originMenus);
            return originObject.toJSONString();
        }
        return originStr;
    }

}
