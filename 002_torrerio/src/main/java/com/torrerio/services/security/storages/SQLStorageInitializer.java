/*
 * Creates the security tables on first start. init asks the JDBC metadata of the data source
 * whether a users table exists and, only when it does not, runs the MyBatis statements that create
 * each security table and then the permissions table. The DataSource serves only the metadata
 * check, while every creation statement runs through the SqlSession.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.sql.DataSource;
import org.apache.ibatis.session.SqlSession;

/**
 * Creates the tables of the security storage when the database does not hold them yet.
 */
public class SQLStorageInitializer {
    protected final DataSource dataSource;
    protected final SqlSession sqlSession;
    protected final DataSourceConnectionPoolInfo.DataBaseType dataBaseType;

    public SQLStorageInitializer(DataSource dataSource, SqlSession sqlSession,
            DataSourceConnectionPoolInfo.DataBaseType dataBaseType) {
        this.dataSource = dataSource;
        this.sqlSession = sqlSession;
        this.dataBaseType = dataBaseType;
    }

    /**
     * The users table stands for the whole schema: when it is found, no other table is checked or
     * created.
     */
    public void init() throws SQLException {
        if (!isTableExisted("users")) {
            createNecessaryTables();
        }
    }

    /**
     * 创建安全管理相关数据表
     */
    public void createNecessaryTables() {
        // Runs each creation statement as an update in the listed order, ending with the
        // permissions table taken from the ServicesDBStructure mapper rather than
        // SecurityDBStructure.
        sqlSession.update("SecurityDBStructure.createPropertis");
        sqlSession.update("SecurityDBStructure.createUsers");
        sqlSession.update("SecurityDBStructure.createUserFormerpasswords");
        sqlSession.update("SecurityDBStructure.createRoles");
        sqlSession.update("SecurityDBStructure.createUserRoles");
        sqlSession.update("SecurityDBStructure.createRolesPermissions");
        sqlSession.update("SecurityDBStructure.createUsergroups");
        sqlSession.update("SecurityDBStructure.createUserUsergroups");
        sqlSession.update("SecurityDBStructure.createUsergroupRoles");
        sqlSession.update("SecurityDBStructure.createUsernamesRolenames");
        sqlSession.update("SecurityDBStructure.createRolenamesPermissions");
        sqlSession.update("SecurityDBStructure.createOauthinfos");
        sqlSession.update("ServicesDBStructure.createPermissions");
    }

    public boolean isTableExisted(String tableName) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            // Many databases store unquoted identifiers in upper case, so the name is looked up as
            // given and then upper-cased; for "users" the second probe is "USERS".
            for (String name : new String[] {tableName, tableName.toUpperCase()}) {
                // Null catalog and schema mean any catalog and schema, and only objects of type
                // TABLE count, so a view with the same name is not found.
                try (ResultSet rs = connection.getMetaData().getTables(null, null, name, new String[] {"TABLE"})) {
                    if (rs.next()) {
                        return true;
                    }
                }
            }
            // Neither spelling matched, so init goes on to create the tables; the connection is
            // closed by try-with-resources on every path.
            return false;
        }
    }
}
