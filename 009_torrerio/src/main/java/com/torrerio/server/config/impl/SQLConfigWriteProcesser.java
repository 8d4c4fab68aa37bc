/*
 * Runs the Service mapper statements on a SqlSession that is set from outside. write applies an
 * insert, update or delete and then records an event row for it, and cleanEventLog removes old
 * event rows. The session and the event table name must be set before either is called.
 */
package com.torrerio.server.config.impl;

import com.torrerio.services.util.Tool;

import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/***
 * ibatis xml中的方法执行器
 *
 */
@Service
public class SQLConfigWriteProcesser {

    private SqlSession sqlSession;
    private String eventLogTableName;

    public String getEventLogTableName() {
        return eventLogTableName;
    }

    public void setEventLogTableName(String eventLogTableName) {
        this.eventLogTableName = eventLogTableName;
    }

    public SqlSession getSession() {
        return sqlSession;
    }

    public void setSession(SqlSession sqlSession) {
        this.sqlSession = sqlSession;
    }

    /**
     * rollbackFor Exception marks checked exceptions for rollback too, not only runtime ones.
     */
    @Transactional(rollbackFor = {Exception.class})
    public void write(String methodName, Map<String, String> param) throws Exception{
        final String opt = "Service.";
        String path = null;
        // Only insert, update and delete are accepted; any other name leaves path null and throws
        // before the session is touched.
        switch (methodName) {
        case "insert":
            path = opt + "insertItem";
            break;
        case "update":
            path = opt + "updateItem";
            break;
        case "delete":
            path = opt + "deleteItem";
            break;
        }
        if (path == null) {
            // 无法找到实际处理过程
            throw new Exception("sqlSession statement is null");
        }

        // The method name doubles as the SqlSession method, so update calls sqlSession.update with
        // Service.updateItem and param.
        SqlSession.class.getMethod(methodName, String.class, Object.class).invoke(sqlSession, path, param);

        // 记录修改事件
        param.remove("timestamp");
        param.put("tableName", eventLogTableName);
        param.put("iserverid", Tool.getServerSign());
        param.put("event_type",
                methodName.substring(0, 1).toUpperCase() + methodName.substring(1));
        sqlSession.insert("Service.insertEvent", param);
    }

    @Transactional(rollbackFor = { Exception.class })
    public void cleanEventLog(Map<String, String> paramMap) {
        final String opt = "Service.";
        sqlSession.delete(opt + "deleteEvents", paramMap);
    }


}
