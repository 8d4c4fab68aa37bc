/*
 * Persists one login record through the injected MyBatis session and reports success when the
 * UserLoginInfoMapper insert statement affects at least one row.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.UserLoginInfo;
import com.torrerio.iportal.web.dao.UserLoginInfoDao;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("userLoginInfoDao")
public class UserLoginInfoDaoImpl implements UserLoginInfoDao {

    @Autowired
    private SqlSession session;

    @Override
    public boolean insertUserLoginInfo(UserLoginInfo loginInfo) {
        return session.insert("UserLoginInfoMapper.insertUserLoginInfo", loginInfo) > 0;
    }

}
