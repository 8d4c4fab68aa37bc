/*
 * Inserts ImageX records from a plain map, deletes them by id list and counts them, using
 * ImageX-namespace statements. When the map has no "id" key, createImageX draws a random
 * seven-digit id itself and retries on failure.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.dao.ImageXPermissionDao;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.RandomUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("imageXPermissionDao")
public class ImageXPermissionDaoImpl implements ImageXPermissionDao {

    private final SecureRandom secureRandom = new SecureRandom();

    @Autowired
    SqlSession session;

    @Override
    public boolean createImageX(Map<String,Object> imageXInfo) {
        if(!imageXInfo.containsKey("id")) {
            // RandomUtils.nextInt gives a value from 1000000 up to but not including 9999999. Any
            // exception, not only a duplicate key, clears the id and retries. After five failures,
            // result stays 0 and false is returned.
            int result = 0;
            // 随机id可能冲突，最多重试5次
            for (int i = 0; i < 5; i++) {
                try {
                    imageXInfo.put("id", RandomUtils.nextInt(1000000, 9999999));
                    result = this.session.insert("ImageX.insertImageX", imageXInfo);
                    break;
                } catch (Exception e) {
                    imageXInfo.put("id", null);
                    continue;
                }
            }
            return result > 0;
        }
        // An id supplied by the caller is inserted once, with no retry; success means exactly one
        // row.
        return this.session.insert("ImageX.insertImageX", imageXInfo) == 1;
    }

    @Override
    public boolean deleteIamgeXByIds(List<Integer> idList) {
        // The delete count is not read, so true is returned whenever the call returns.
        this.session.delete("ImageX.deleteImageXByIds", idList);
        return true;
    }

    @Override
    public Integer selectCount() {
        return this.session.selectOne("ImageX.selectCount");
    }
}
