/*
 * Selects the Config implementation for a storage type. Oracle storage gets OrcaleV1ConfigImpl,
 * the PostgreSQL-compatible types share PostGisV1ConfigImpl, and any other type uses the XML
 * configuration directly. The storage type comes either from an XML configuration file or from a
 * given ServiceStorageInfo. The one-argument overloads always pass initOrNot as true.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.server.config.ServiceStorageType;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public final class ConfigFactory {

	protected final static ResourceManager message = ResourceManager.getCommontypesResource();
	protected final static LocLogger locLogger = LogUtil.getLocLogger(ConfigFactory.class, message);

	/**
	 * Returns null for a blank path. The XML file is always loaded first, because its storage
	 * section decides the type. For database types the XMLConfigImpl is handed to the
	 * database-backed implementation; for any other type it is returned itself.
	 */
	protected static Config newInstance(String configPath, boolean initOrNot) throws InvalidConfigException {
		if (StringUtils.isBlank(configPath)) {
			return null;
		}
		Config config = null;
		XMLConfigImpl xmlConfig = new XMLConfigImpl(configPath);
		ServiceStorageInfo info = xmlConfig.getServiceStorageConfigInfo();
		ServiceStorageType type = info.type;
		switch (type) {
			case ORACLE:
				config = new OrcaleV1ConfigImpl(xmlConfig, initOrNot);
				break;
			case POSTGRESQL:
			case Kingbase:
            case GaussDB:
            case Vastbase:
            case GBASE8C:
            case HIGHGO_DB:
				config = new PostGisV1ConfigImpl(xmlConfig, initOrNot);
				break;
			default:
				config = xmlConfig;
				break;
		}

		return config;
	}

	public static Config newInstance(String configPath) throws InvalidConfigException {
		return newInstance(configPath, true);
	}

	/**
	 * Builds the implementation from the storage info alone. For non-database types the info is
	 * not used further, and the XML configuration is loaded from Tool.getConfigPath().
	 */
	public static Config newInstance(ServiceStorageInfo info, boolean initOrNot) throws InvalidConfigException {
		Config config = null;

		switch (info.type) {
			case ORACLE:
                config = new OrcaleV1ConfigImpl(info, initOrNot);
                break;
			case POSTGRESQL:
			case Kingbase:
            case GaussDB:
            case Vastbase:
            case GBASE8C:
            case HIGHGO_DB:
                config = new PostGisV1ConfigImpl(info, initOrNot);
                break;
            default:
            	config =new XMLConfigImpl(Tool.getConfigPath());
                break;
		}
		return config;
	}

	public static Config newInstance(ServiceStorageInfo serviceStorageInfo) throws InvalidConfigException {
		return newInstance(serviceStorageInfo, true);
	}

}
