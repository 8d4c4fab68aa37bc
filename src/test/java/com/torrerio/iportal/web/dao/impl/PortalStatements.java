package com.torrerio.iportal.web.dao.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Shared by the Portal*StatementsTest classes: builds the portal's database context on a SQLite file in a folder
 * and asserts that the given statement ids are mapped in it.
 */
final class PortalStatements {
    private PortalStatements() {
    }

    /** The full ids of namespace/ids pairs, the ids of a namespace given in one space-separated string. */
    static List<String> ids(String... namespacesAndIds) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < namespacesAndIds.length; i += 2) {
            for (String id : namespacesAndIds[i + 1].split(" ")) {
                ids.add(namespacesAndIds[i] + "." + id);
            }
        }
        return ids;
    }

    /** Fails naming the ids that aren't mapped statements, then runs the further checks on the configuration. */
    static void assertMapped(File folder, Collection<String> ids, Consumer<Configuration> furtherChecks) {
        DataSourceConnectionPoolInfo info = new DataSourceConnectionPoolInfo();
        info.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
        info.jdbcUrl = "jdbc:sqlite:" + new File(folder, "iportal.db").getAbsolutePath();
        IportalDatabaseContextBuilder builder = new IportalDatabaseContextBuilder();
        IportalDatabaseContextBuilder.setInstance(builder);
        builder.setDataSourceConnectionPoolInfo(info);
        try {
            Configuration configuration = ((SqlSessionFactory) builder.getIportalDatabaseContext().getBeanFactory()
                    .getBean("sqlSessionFactory")).getConfiguration();
            List<String> missing = new ArrayList<>();
            for (String id : ids) {
                if (!configuration.hasStatement(id)) {
                    missing.add(id);
                }
            }
            assertEquals(new ArrayList<String>(), missing);
            furtherChecks.accept(configuration);
        } finally {
            builder.getDatabaseContextContainer().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
            IportalDatabaseContextBuilder.setInstance(null);
        }
    }
}
