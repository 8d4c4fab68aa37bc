/*
 * Creates the security tables on Oracle and emulates auto-increment ids with a sequence and a
 * trigger for each table that needs them. createNecessaryTables runs the MyBatis DDL statements in
 * a fixed order. After each of the nine tables that need generated ids, it creates a sequence and
 * a trigger on the id column. Table and sequence existence are checked with count queries.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;

public class OracleStorageInitializer extends SQLStorageInitializer {
    /**
     * Column that every generated trigger fills, shared by all nine auto-increment tables.
     */
    private static final String idColumn = "id";

    public OracleStorageInitializer(DataSource dataSource, SqlSession sqlSession) {
        super(dataSource, sqlSession, DataSourceConnectionPoolInfo.DataBaseType.ORACLE);
    }

    /**
     * 创建安全管理相关数据表
     */
    @Override
    public void createNecessaryTables() {
        // Each table is created before its trigger, since the trigger is defined on that table.
        sqlSession.update("SecurityDBStructure.createPropertis");
        createAutoIncrement("propertiesSeq", "properties", "trig_incre_properties", idColumn);

        sqlSession.update("SecurityDBStructure.createUsers");
        createAutoIncrement("usersSeq", "users", "trig_incre_users", idColumn);

        sqlSession.update("SecurityDBStructure.createUserFormerpasswords");
        createAutoIncrement("userFormerPwdSeq", "user_formerpasswords", "trig_incre_uformerpwd", idColumn);

        sqlSession.update("SecurityDBStructure.createRoles");
        createAutoIncrement("rolesSeq", "roles", "trig_incre_roles", idColumn);

        sqlSession.update("SecurityDBStructure.createUserRoles");
        createAutoIncrement("userRolesSeq", "user_roles", "trig_incre_uroles", idColumn);

        sqlSession.update("SecurityDBStructure.createRolesPermissions");
        createAutoIncrement("rolesPermsSeq", "roles_permissions", "trig_incre_roleperms", idColumn);

        sqlSession.update("SecurityDBStructure.createUsergroups");
        createAutoIncrement("userGroupsSeq", "usergroups", "trig_incre_ugroups", idColumn);

        sqlSession.update("SecurityDBStructure.createUserUsergroups");
        createAutoIncrement("uuGroupsSeq", "user_usergroups", "trig_incre_uugroups", idColumn);

        sqlSession.update("SecurityDBStructure.createUsergroupRoles");
        createAutoIncrement("userGroupRolesSeq", "usergroup_roles", "trig_incre_ugroles", idColumn);

        // The last four tables are created without a sequence or a trigger.
        sqlSession.update("SecurityDBStructure.createUsernamesRolenames");

        sqlSession.update("SecurityDBStructure.createRolenamesPermissions");

        sqlSession.update("SecurityDBStructure.createOauthinfos");

        // This statement comes from the ServicesDBStructure namespace, not from
        // SecurityDBStructure.
        sqlSession.update("ServicesDBStructure.createPermissions");
    }

    private void createAutoIncrement(String sequenceName, String tableName, String triggerName, String columnName) {
        // The sequence is created first because the trigger refers to it by name.
        createSequence(sequenceName);
        createIncrementTrigger(tableName, triggerName, columnName, sequenceName);
    }

    private void createIncrementTrigger(String tableName, String triggerName, String columnName, String sequenceName) {
        Map<String, String> map = new HashMap<>();
        map.put("tableName", tableName);
        map.put("triggerName", triggerName);
        map.put("sequenceName", sequenceName);
        map.put("autoIncrementColumnName", columnName);
        sqlSession.update("SecurityDBStructure.createAutoIncrementTrigger", map);
    }

    @Override
    public boolean isTableExisted(String tableName) {
        Map<String, String> map = new HashMap<>();
        map.put("tableName", tableName);
        // Any count above zero means the table exists. If selectTableCount returned null, the
        // unboxing would throw NullPointerException.
        return (Integer) sqlSession.selectOne("selectTableCount", map) > 0;
    }

    private void createSequence(String sequenceName) {
        Map<String, String> map = new HashMap<>();
        map.put("sequenceName", sequenceName);
        // An existing sequence with this name is dropped, so the create below always makes a fresh
        // sequence rather than reusing the old one.
        if ((Integer) sqlSession.selectOne("selectSequenceCount", map) > 0) {
            sqlSession.update("dropSequence", map);
        }
        sqlSession.update("SecurityDBStructure.createSequence", map);
    }

}
