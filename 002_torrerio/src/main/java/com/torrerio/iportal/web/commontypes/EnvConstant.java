/*
 * Holds the key strings used to look up settings such as the portal root URL, the es.* credentials
 * and index name, upload limits and collaboration options. The private constructor blocks
 * instances.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 环境变量名称constant
 *
 */
public class EnvConstant {

    private EnvConstant() {

    }

    public static final String SKIP_PROXY_TILE_CACHE_VALIDITY_CHECK = "skipProxyTileCacheValidityCheck";

    public static final String IPORTAL_ROOT_URL = "iportalRootUrl";

    public static final String RESOURCE_ACCESS_RECORD_INDEX_NAME = "es.accessRecordIndexName";

    public static final String ES_USERNAME = "es.username";

    public static final String ES_PASSWORD = "es.password";

    public static final String UPLOAD_FILE_MAX_COUNT_IN_MINUTE = "uploadFile.maxCountInMinute";

    public static final String UPLOAD_FILE_MAX_FILE_SIZE = "uploadFile.maxFileSize";

    public static final String GP_ROOT = "GP_ROOT";

    public static final String GP_TOKEN = "GP_TOKEN";

    public static final String ES_DEFAULT_HTTP_TCP_KEEP_IDLE = "es.http.tcp.keep_idle.default";

    public static final String IPORTAL_SUBSCRIBER_PORT = "IPORTAL_SUBSCRIBER_PORT";
    /**
     * The key text differs from the constant name, so a lookup goes by the string value, not by
     * the name DISABLE_IPORTAL_SUBSCRIBER.
     */
    public static final String DISABLE_IPORTAL_SUBSCRIBER = "DISABLE_IPORTAL_COLLABORATION";
}
