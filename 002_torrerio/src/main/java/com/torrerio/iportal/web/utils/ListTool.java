/*
 * Static list, map and file helpers with no shared state. They cover removing duplicates in place
 * or into a new list, checking set containment, flattening a JSON object into a map, deleting a
 * file by absolute or application-relative path, converting to an array, and slicing one page from
 * a list.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public final class ListTool {
    private ListTool() {
    }

    /**
     * 对集合根据当前实现的equals方法去重
     */
    public static <T> void distinctListSelf(List<T> objList) {
        if (CollectionUtils.isEmpty(objList)) return;
        for (int i = objList.size() - 1; i >= 0; i--) {
            T target = objList.get(i);
            for (int j = 0; j < i; j++) {
                if (target.equals(objList.get(j))) {
                    objList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Unlike distinctListSelf, the input is left untouched and the first occurrences are returned
     * in a new LinkedList. A null input is returned as null.
     */
    public static <T> List<T> distinctList(List<T> objList){
        if(null == objList)return objList;
        List<T> objList1 = new LinkedList<T>();
        Iterator<T> iterator = objList.iterator();
        while(iterator.hasNext()) {
            T obj = iterator.next();
            if(!objList1.contains(obj)) {
                objList1.add(obj);
            }
        }
        return objList1;
    }

    /**
     * @param mainList part list
     * @param subList  whole list
     * @return If subList Contains mainList return true else false.
     */
    public static <T> Boolean checkSetInList(Set<T> mainList, List<T> subList) {
        Iterator<T> iterator = mainList.iterator();
        while (iterator.hasNext()) {
            T m = iterator.next();
            if (!subList.contains(m)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only top-level entries are copied, so nested values stay as fastjson objects. Text whose top
     * level is not an object fails the cast.
     */
    public static Map<String, Object> buildMap(String jsonStr) {
        Map<String, Object> map = new HashMap<String, Object>(); //json文本结果转换为Map，以key反映这个json文本结果
        if (StringUtils.isBlank(jsonStr)) {
            return map;
        }
        JSONObject jsonObj = (JSONObject) JSONObject.parse(jsonStr);
        Set<Map.Entry<String, Object>> entrySet = jsonObj.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            map.put(key, entry.getValue());
        }
        return map;
    }

    /**
     * Relative paths are resolved against the application path. A directory is rejected with a 400
     * error, and a missing file counts as already deleted.
     */
    public static boolean deleteFile(String toFile) {
        File file = new File(toFile);
        if (!file.isAbsolute()) {
            file = new File(Tool.getApplicationPath(toFile));
        }
        if (file.isDirectory()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile parameter should be a file.");
        }
        if (file.exists()) {
            return FileUtils.deleteQuietly(file);
        }
        return true;
    }
    public static Integer[] toArray(List<Integer> object) {
        return object.toArray(new Integer[object.size()]);
    }

    /**
     * Pages are 1-based, and page numbers below 1 are treated as 1. For example, with 25 items and
     * page size 10 there are 3 pages, and page 3 is indices 20 to 24. The returned list is a view
     * backed by the input, and a single-page list is returned as an unmodifiable view.
     */
    public static <T> List<T> page(List<T> list, int pageNumber, int pageSize) {
        if (CollectionUtils.isEmpty(list) || pageSize <= 0) {
            return new ArrayList<T>(0);
        }
        int size = list.size();
        pageNumber = Math.max(pageNumber, 1);
        int pageCount = (int) Math.ceil((double) size / (double) pageSize);
        if (size <= pageSize) {
            return pageNumber == 1 ? Collections.<T>unmodifiableList(list) : new ArrayList<T>(0);
        }

        if (pageNumber > pageCount) {//页码超出范围时返回空列表，不抛异常
            return new ArrayList<T>(0);
        }
        int startIndex = (pageNumber - 1) * pageSize;
        int endIndex = Math.min(startIndex + pageSize, size);
        return list.subList(startIndex, endIndex);
    }

}
