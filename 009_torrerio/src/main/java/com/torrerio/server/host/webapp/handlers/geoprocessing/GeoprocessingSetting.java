/*
 * Holds the geoprocessing worker settings and keeps them in an XML file in the configuration
 * directory. read either parses the existing file and passes the result through the copy
 * constructor, or, when the file is absent, builds defaultSetting, applies system property
 * overrides and writes the file so the next read finds it. The copy constructor replaces blank or
 * non-positive values with defaults. The fluent setters let defaultSetting build a whole instance
 * in one chain. equals and hashCode compare the same fields, leaving out entry and localhostIP.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;

public class GeoprocessingSetting implements Serializable {

    /**
     * Name of the settings file, which getConfigFile joins to Tool.getConfigPath().
     */
    private static final String SETTING_FILE_NAME = "iserver-geoprocessing.xml";
    private static final String DEFAULT_CONFLICT_JARS = "validation-api;jackson-module-scala;com.torrerio.license;com.torrerio.licensehasp;com.torrerio.data.cloudlicense";
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(GeoprocessingSetting.class, resource);
    /**
     * Each name is looked up both as an environment variable and as a system property in read; the
     * environment variable only decides whether the property is consulted.
     */
    private static final String SYSTEM_GPSERVER_ENABLE = "ISERVER_GEOPROCESSING_ENABLE";
    private static final String SYSTEM_GPSERVER_PORT = "ISERVER_GEOPROCESSING_WORK_PORT";
    private static final String SYSTEM_SPSSERVER_PORT = "ISERVER_SPSSERVER_PORT";
    /**
     * Fallback values that the copy constructor substitutes for non-positive ports and limits, and
     * that defaultSetting starts from.
     */
    private static final int DEFAULT_PORT = 8097;
    public static final int DEFAULT_SOCKET_LISTEN_PORT = 18097;
    private static final int DEFAULT_GP_CLUSTER_RPC_PORT = 18098;
    private static final int DEFAULT_GP_PYTHON_SOCKET_PORT = 18099;
    public static final String DEFAULT_XMX = "";
    public static final String DEFAULT_VM_OPTIONS = "";
    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 5860904652725864948L;
    private static final int DEFAULT_DEBUG_PORT = 0;
    private static final int DEFAULT_MAX_CONNECTION = 50;
    private static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT = 3000;
    /***
     * geoprocessing service enable
     */
    public boolean enabled;
    /**
     * iserver listen address
     */
    public String iserverAddress;

    /**
     * Not set by defaultSetting, not carried over by the copy constructor and not part of equals
     * or hashCode.
     */
    public String localhostIP;
    /***
     * geoprocessing service worker jvm maximum memory size
     */
    public String xmx;
    /***
     * geoprocessing service worker listen port
     */
    public int port;
    /**
     * the port of geoprocessing worker utils socket listen
     */
    public int socketListenPort;
    /**
     * conflict jars
     */
    public String conflictJars;
    /**
     * java entry class
     */
    public String entry;
    /***
     * geoprocessing service worker jvm options
     */
    public String vmOptions;
    /***
     * geoprocessing service contrller jvm debug port
     */
    public int debugPort;
    /***
     * geoprocessing cluster rpc port
     */
    public int clusterRPCPort;
    /***
     * geoprocessing cluster rpc server ip,use local ip
     */
    public String clusterRPCServerIP;


    /**
     * geoprocessing python socket port
     */

    public int pythonSocketPort;

    /**
     * max connection
     * default is 50
     */
    public int maxConnection;

    /**
     * connection request timeout
     * default is 3000
     */
    public int connectionRequestTimeout;

    /**
     * Copies and normalizes: a blank xmx becomes DEFAULT_XMX, and each port, maxConnection or
     * connectionRequestTimeout at zero or below falls back to its default, so port 0 becomes 8097
     * and socketListenPort -1 becomes 18097. debugPort is copied as is, so 0 stays 0. read relies
     * on this to fill gaps in an incomplete file.
     */
    public GeoprocessingSetting(GeoprocessingSetting copySetting) {
        this.enabled = copySetting.enabled;
        this.iserverAddress = copySetting.iserverAddress;
        if (StringUtils.isBlank(copySetting.xmx)) {
            this.xmx = DEFAULT_XMX;
        } else {
            this.xmx = copySetting.xmx;
        }
        this.port = copySetting.port <= 0 ? DEFAULT_PORT : copySetting.port;
        this.socketListenPort = copySetting.socketListenPort <= 0 ? DEFAULT_SOCKET_LISTEN_PORT : copySetting.socketListenPort;
        this.pythonSocketPort = copySetting.pythonSocketPort <= 0 ? DEFAULT_GP_PYTHON_SOCKET_PORT : copySetting.pythonSocketPort;
        this.clusterRPCPort = copySetting.clusterRPCPort <= 0 ? DEFAULT_GP_CLUSTER_RPC_PORT : copySetting.clusterRPCPort;
        this.maxConnection = copySetting.maxConnection <= 0 ? DEFAULT_MAX_CONNECTION : copySetting.maxConnection;
        this.connectionRequestTimeout = copySetting.connectionRequestTimeout <= 0 ? DEFAULT_CONNECTION_REQUEST_TIMEOUT
                : copySetting.connectionRequestTimeout;
        // The remaining strings are copied unchanged, null included.
        this.clusterRPCServerIP = copySetting.clusterRPCServerIP;
        this.conflictJars = copySetting.conflictJars;
        this.entry = copySetting.entry;
        this.vmOptions = copySetting.vmOptions;
        this.debugPort = copySetting.debugPort;
    }

    public GeoprocessingSetting() {
        // do nothing
    }

    /**
     * Each fluent setter stores its argument without checks and returns this, so the calls can be
     * chained as in defaultSetting.
     */
    public GeoprocessingSetting enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public GeoprocessingSetting workerPort(int workerPort) {
        this.port = workerPort;
        return this;
    }

    public GeoprocessingSetting xmx(String xmx) {
        this.xmx = xmx;
        return this;
    }

    public GeoprocessingSetting conflictjars(String conflictjars) {
        this.conflictJars = conflictjars;
        return this;
    }

    public GeoprocessingSetting socketListenPort(int port) {
        this.socketListenPort = port;
        return this;
    }

    public GeoprocessingSetting entry(String entry) {
        this.entry = entry;
        return this;
    }

    public GeoprocessingSetting vmOptions(String vmOptions) {
        this.vmOptions = vmOptions;
        return this;
    }

    public GeoprocessingSetting debugPort(int debugPort) {
        this.debugPort = debugPort;
        return this;
    }

    public GeoprocessingSetting pythonSocketPort(int pythonSocketPort) {
        this.pythonSocketPort = pythonSocketPort;
        return this;
    }

    public GeoprocessingSetting clusterRPCPort(int clusterRPCPort) {
        this.clusterRPCPort = clusterRPCPort;
        return this;
    }

    public GeoprocessingSetting clusterRPCServerIP(String clusterRPCServerIP) {
        this.clusterRPCServerIP = clusterRPCServerIP;
        return this;
    }

    public GeoprocessingSetting maxConnection(int maxConnection) {
        this.maxConnection = maxConnection;
        return this;
    }

    public GeoprocessingSetting connectionRequestTimeout(int connectionRequestTimeout) {
        this.connectionRequestTimeout = connectionRequestTimeout;
        return this;
    }

    /***
     * read geoprocessing service setting
     */
    public static GeoprocessingSetting read() {
        File configFile = getConfigFile();
        GeoprocessingSetting geoprocessingSetting = null;
        // When the file exists, its contents win and no environment or property override is
        // applied.
        if (configFile.exists()) {
            try {
                // Only the first child of the parsed document is mapped, with the element name
                // "setting" bound to this class.
                Node node = XMLTool.parse(configFile).getChildNodes().item(0);
                Object obj = XMLTransformUtils
                        .fromNode(node, new String[]{"setting"}, new Class[]{GeoprocessingSetting.class});
                // If the mapping yields any other type, geoprocessingSetting stays null and read
                // returns null.
                if (obj instanceof GeoprocessingSetting) {
                    // Passed through the copy constructor so that missing or non-positive values
                    // get their defaults.
                    geoprocessingSetting = new GeoprocessingSetting((GeoprocessingSetting) obj);
                }
            } catch (RuntimeException ex) {
                // A malformed file is only logged; read returns null and the file is not
                // rewritten.
                logger.warn("read geoprocessing config error", ex);
            }
        } else {
            // No file yet: start from the defaults, apply overrides, then persist.
            geoprocessingSetting = defaultSetting();
            // The property is consulted only when the environment variable of the same name is
            // unset or empty; the variable's own value is not read here. Any value other than
            // "true" (case ignored) disables, so "TRUE" enables and "yes" disables.
            if (StringUtils.isEmpty(System.getenv(SYSTEM_GPSERVER_ENABLE))) {
                String enableStr = System.getProperty(SYSTEM_GPSERVER_ENABLE);
                if (StringUtils.isNotEmpty(enableStr))
                    geoprocessingSetting.enabled = enableStr.compareToIgnoreCase("true") == 0;
            }
            // The worker port follows the same environment rule: "9000" sets port 9000, while a
            // non-numeric value such as "abc" is ignored and 8097 stays.
            if (StringUtils.isEmpty(System.getenv(SYSTEM_SPSSERVER_PORT))) {
                String configPort = System.getProperty(SYSTEM_SPSSERVER_PORT);
                if (StringUtils.isNotEmpty(configPort)) {
                    try {
                        int port = Integer.parseInt(configPort);
                        geoprocessingSetting.port = port;
                    } catch (Throwable e) {
                        //do nothing
                    }
                }
            }
            // After this write, later calls take the file branch and ignore these properties.
            write(geoprocessingSetting);
        }
        return geoprocessingSetting;
    }

    /***
     * write geoprocessing service setting
     */
    public static void write(GeoprocessingSetting setting) {
        String configFilePath = getConfigFile().getAbsolutePath();
        try {
            // Uses the same "setting" name mapping as read, so what is written can be read back.
            Node node = XMLTransformUtils.toNode(setting, new String[]{"setting"}, new Class[]{GeoprocessingSetting.class});
            // A null node writes nothing and leaves any existing file untouched.
            if (node != null) {
                String valueString = XMLTransformUtils.toString(node);
                File configFile = new File(configFilePath);
                // Replaces the whole file, encoded as UTF-8.
                FileUtils.writeStringToFile(configFile, valueString, "utf-8");
            }
        } catch (FileNotFoundException e) {
            // Every failure is only logged, so callers get no signal that the file was not saved.
            // FileNotFoundException has to be caught before IOException because it is a subclass.
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", configFilePath), e);
        } catch (IOException e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", configFilePath), e);
        } catch (Exception e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", configFilePath), e);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact class is compared, so an instance of a subclass never equals an instance of
        // this class.
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoprocessingSetting rhs = (GeoprocessingSetting) obj;
        // entry and localhostIP are not compared, so two settings that differ only there are
        // equal.
        return new EqualsBuilder().append(this.enabled, rhs.enabled).append(this.iserverAddress, rhs.iserverAddress)
                .append(this.xmx, rhs.xmx).append(this.port, rhs.port).append(this.conflictJars, rhs.conflictJars)
                .append(this.socketListenPort, rhs.socketListenPort)
                .append(this.debugPort, rhs.debugPort).append(this.pythonSocketPort, rhs.pythonSocketPort)
                .append(this.clusterRPCPort, rhs.clusterRPCPort).append(this.clusterRPCServerIP, rhs.clusterRPCServerIP)
                .append(this.vmOptions,rhs.vmOptions)
                .append(this.maxConnection, rhs.maxConnection).append(this.connectionRequestTimeout, rhs.connectionRequestTimeout)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hashes;
        // HashCodeBuilder requires both seeds to be odd.
        return new HashCodeBuilder(1297, 1299).append(this.enabled).append(this.iserverAddress).append(this.xmx)
                .append(this.port).append(this.conflictJars).append(this.socketListenPort).append(this.debugPort)
                .append(this.pythonSocketPort).append(this.clusterRPCPort).append(this.clusterRPCServerIP)
                .append(this.maxConnection).append(this.connectionRequestTimeout).append(this.vmOptions).toHashCode();
    }

    /**
     * Goes through the copy constructor, so the result is normalized rather than an exact clone.
     */
    public GeoprocessingSetting copy() {
        return new GeoprocessingSetting(this);
    }

    public static GeoprocessingSetting defaultSetting() {
        // enabled is true, xmx, vmOptions and entry are empty, and clusterRPCServerIP is the
        // address from Tool.getLocalHostIP(); iserverAddress and localhostIP stay null.
        return new GeoprocessingSetting()
                .enabled(true)
                .xmx(DEFAULT_XMX)
                .workerPort(DEFAULT_PORT)
                .vmOptions(DEFAULT_VM_OPTIONS)
                .conflictjars(DEFAULT_CONFLICT_JARS)
                .socketListenPort(DEFAULT_SOCKET_LISTEN_PORT)
                .entry("")
                .debugPort(DEFAULT_DEBUG_PORT)
                .pythonSocketPort(DEFAULT_GP_PYTHON_SOCKET_PORT)
                .clusterRPCPort(DEFAULT_GP_CLUSTER_RPC_PORT)
                .clusterRPCServerIP(Tool.getLocalHostIP())
                .maxConnection(DEFAULT_MAX_CONNECTION)
                .connectionRequestTimeout(DEFAULT_CONNECTION_REQUEST_TIMEOUT);

    }

    private static File getConfigFile() {
        // The path is the configuration directory, a "/" separator and the file name.
        String preifx = Tool.getConfigPath();
        return new File(preifx + "/" + SETTING_FILE_NAME);
    }

}
