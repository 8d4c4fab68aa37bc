/*
 * Parses a workspace connection string into seven public fields and writes them back out. A string
 * containing a semicolon is read as key=value pairs plus at most one bare server piece. Its type
 * comes from the type key or, failing that, from the suffix of a server file that exists. A string
 * without a semicolon is a URL or a file path, and its suffix gives the type. File paths can be
 * resolved to canonical form through Tool.getApplicationPath, and safelyHandleUnCanonicalPath
 * applies that to a whole string. isDatabaseWorkspace only checks the type key against a fixed
 * list.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.SensitiveField;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 该类描述了连接数据库类型工作空间所需要的信息 <br>
 * 标准字符串格式：server=localhost;username=user;password=password;type=sql;database=test;driver=sqlserver<br>
 * 键值对的顺序可以重排，也可以只包含其中的部分属性<br>
 * 不含分号的字符串按工作空间文件路径或地址解析<br>
 *
 */
public class WorkspaceConnectionInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Message source for this class's own parse errors. The null-argument and file-not-found
     * messages come from ResourceManager.getCommontypesResource instead.
     */
    private static ResourceManager resource = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    /**
     * 工作空间的服务地址或文件路径
     */
    public String server;
    /**
     * 用户名
     */
    @SensitiveField // 敏感字段
    public String username;
    /**
     * 用户密码
     */
    @SensitiveField // 敏感字段
    public String password;
    /**
     * 工作空间类型
     */
    public String type;
    /**
     * 数据库名称
     */
    public String database;
    /**
     * 实例名称
     */
    public String name;
    /**
     * 驱动名称
     */
    public String driver;

    /**
     * 该类描述了连接数据库类型工作空间所需要的信息。
     *
     * @param workspaceConnectInfo 工作空间连接信息。
     */
    public WorkspaceConnectionInfo(WorkspaceConnectionInfo workspaceConnectInfo) {
        // Copies all seven fields one by one, so the copy equals the source under equals and
        // hashes alike.
        this.server = workspaceConnectInfo.server;
        this.username = workspaceConnectInfo.username;
        this.password = workspaceConnectInfo.password;
        this.type = workspaceConnectInfo.type;
        this.database = workspaceConnectInfo.database;
        this.name = workspaceConnectInfo.name;
        this.driver = workspaceConnectInfo.driver;
    }

    /**
     * 该类描述了连接数据库类型工作空间所需要的信息
     *
     */
    public WorkspaceConnectionInfo() {
        // 默认构造函数
    }

    /**
     * 根据连接字符串构造WorkspaceConnInfo
     *
     * @param connStr 连接字符串
     * @return 工作空间连接信息。
     * @throws IllegalArgumentException 传入的 connStr 不合法时，抛出该异常。
     */
    public static WorkspaceConnectionInfo parse(String connStr) {
        // Canonicalizes file paths by default. Call the two-argument form with false to keep the
        // server exactly as written.
        return parse(connStr, true);
    }

    /**
     * 根据连接字符串构造WorkspaceConnInfo
     *
     * @param connStr 连接字符串
     * @param handleUnCanonicalPath 是否将文件路径转换为规范路径
     * @return WorkspaceConnInfo 工作空间连接信息。
     * @throws IllegalArgumentException 传入的connStr不合法时，抛出该异常
     */
    public static WorkspaceConnectionInfo parse(String connStr, boolean handleUnCanonicalPath) {

        // Null and empty input are rejected before trimming. A string of only spaces passes this
        // check, trims to empty and then fails later as a path with no dot.
        if (connStr == null || connStr.length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "connStr"));
        }
        connStr = connStr.trim();
        WorkspaceConnectionInfo ret = null;
        // A single semicolon anywhere selects key=value parsing. So "a.map;" is parsed this way,
        // with "a.map" as the bare server piece.
        if (connStr.indexOf(';') != -1) {
            // 标准字符串
            String[] strs = connStr.split(";");
            Map<String, String> dic = new HashMap<String, String>();
            // Records whether a bare piece has already been taken as the server, so a second one
            // is rejected.
            boolean flag = false;
            for (String str : strs) {
                // 很好判断不含有'='的都是server
                if (str.indexOf('=') == -1) {
                    if (!flag) {
                        dic.put("server", str);
                        flag = true;
                    } else {
                        // 如果多于一个不含'='的字符串就报错
                        throw new IllegalArgumentException(resource.getMessage("WorkspaceConnectionInfo.parse.IllegalString",
                                new String[]{connStr, str}));
                    }
                } else {
                    // Limit 2 keeps any later '=' inside the value, so "password=a=b" gives value
                    // "a=b". Keys are trimmed and lower-cased, values are kept as written, a
                    // repeated key keeps its last value, and unknown keys are ignored.
                    String[] keyValue = str.split("=", 2);
                    // 如果数组里只有一个值说明没有value
                    if (keyValue.length == 1) {
                        dic.put(keyValue[0].toLowerCase(Locale.ENGLISH).trim(), "");
                    } else {
                        dic.put(keyValue[0].toLowerCase(Locale.ENGLISH).trim(), keyValue[1]);
                    }
                }
            }

            ret = new WorkspaceConnectionInfo();
            String type = dic.get("type");
            ret.server = dic.get("server");
            // A server must come from either a bare piece or a server key. An empty value is
            // rejected the same way as a missing one.
            if ((ret.server == null) || (ret.server.length() == 0)) {
                throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                        "CommonUtil.checkArgument.null", "connInfo.server"));
            }
            // Position of the last dot in the server, used only when the type is taken from the
            // file suffix.
            int idx = ret.server.lastIndexOf('.');
            /**
             * 工作空间连接信息的解析（1.使用类型信息；2.根据文件后缀名来确定类型）
             */
            if (type != null) {
                // 根据类型设置类型
                ret.type = type.toUpperCase(Locale.ENGLISH);
               // A given type is upper-cased, so type=sql becomes "SQL". XUGU is the one exception
               // and is stored as "XuGu".
               if (ret.type.equals("XUGU")) {
                    ret.type = "XuGu";
                }
            } else if (isFileWorkspace(ret.server)) {
                // 本地文件类型工作空间，类型取自文件后缀名
                type = ret.server.substring(idx + 1);
                // Without a type key, the server must name an existing file (see isFileWorkspace),
                // and the text after its last dot becomes the type. For example, server
                // "data/world.map" gives "MAP".
                ret.type = type.toUpperCase(Locale.ENGLISH);
                if (handleUnCanonicalPath) {
                    // 使用规范路径
                    ret.server = getCanonicalPath(ret.server);
                }
            } else {
                // A server that has no type key and is not an existing file is reported as a
                // missing type.
                throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                        "CommonUtil.checkArgument.null", "type"));
            }

            // Keys that are absent leave these fields null, and toStandardString later omits them.
            ret.database = dic.get("database");
            ret.driver = dic.get("driver");
            ret.name = dic.get("name");
            ret.password = dic.get("password");
            ret.username = dic.get("username");

        } else {
            // 工作空间地址
            if (StringUtils.startsWithAny(connStr, new CharSequence[]{"http://", "https://"})) {
                // For URLs, everything after the last '?' is dropped before the suffix is looked
                // for. The stored server is that truncated URL, which is never canonicalized.
                int indexOfQ = connStr.lastIndexOf('?');
                String beforeQ = connStr;
                if (-1 != indexOfQ) {
                    beforeQ = connStr.substring(0, indexOfQ);
                }
                int idx = beforeQ.lastIndexOf('.');
                // idx < 1 rejects both a missing dot (-1) and a dot in first place, such as
                // ".map".
                if (idx < 1) {
                    throw new IllegalArgumentException(resource.getMessage("WorkspaceConnectionInfo.parse.IllegalWorkspaceFilePath", connStr));
                }
                String type = beforeQ.substring(idx + 1);
                ret = new WorkspaceConnectionInfo();
                ret.type = type.toUpperCase(Locale.ENGLISH);
                ret.server = beforeQ;
            } else {
                int idx = connStr.lastIndexOf('.');
                if (idx < 1) {
                    throw new IllegalArgumentException(resource.getMessage("WorkspaceConnectionInfo.parse.IllegalWorkspaceFilePath", connStr));
                }
                String type = connStr.substring(idx + 1);
                ret = new WorkspaceConnectionInfo();
                ret.type = type.toUpperCase(Locale.ENGLISH);
                // The type still comes from the suffix as written, so "C:/data/world.map" gives
                // "MAP" whether or not the path is canonicalized.
                if (handleUnCanonicalPath) {
                    ret.server = getCanonicalPath(connStr);
                } else {
                    ret.server = connStr;
                }

            }
        }
        return ret;
    }

    /**
     * True only when the server contains a dot and the path that Tool.getApplicationPath maps it
     * to exists. Only exists() is checked, so a directory also counts.
     */
    private static boolean isFileWorkspace(String server) {
        boolean result = false;
        if (server != null && server.indexOf('.') != -1) {
            // 返回配置文件中配置的的工作空间（地图）路径
            String pathFromServer = Tool.getApplicationPath(server);
            File file = new File(pathFromServer);
            if (file.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否是数据库类型的工作空间 <br/>
     * 支持两种格式 <br/>
     * 1.server=localhost;username=user;password=xx;type=sql;database=xx
     * 2.type=sql;server=localhost;username=user;password=xx;database=xx
     *
     * @param connStr 连接字符串
     * @return 是否是数据库类型工作空间
     */
    public static boolean isDatabaseWorkspace(String connStr) {
        // A plain path or URL is never treated as a database workspace.
        if (connStr.indexOf(';') == -1) {
            //说明不是标准字符串，不可能是数据库工作空间
            return false;
        }
        String typeStr = null;
        String[] strs = connStr.split(";");
        for (String str : strs) {
            if (str.indexOf('=') != -1) {
                String[] keyValue = str.split("=", 2);
                // Keys match case-insensitively after trimming, the value is not trimmed, and the
                // last type key wins. So "type=pgsql;server=h" yields true, while "type= sql"
                // yields false because " SQL" is not in the list.
                if ("type".equalsIgnoreCase(keyValue[0].trim())) {
                    typeStr = keyValue[1];
                }
            }
        }

        if (typeStr == null) {
            return false;
        }

        // The value is upper-cased before lookup, so "xugu" and "XuGu" both match the fixed list
        // of six type names.
        Set<String> strings = new HashSet<String>(Arrays.asList("SQL", "ORACLE", "PGSQL", "PGIS", "DM", "XUGU"));
        if (strings.contains(typeStr.toUpperCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 对路径通过Tool.getApplicationPath和getCanonicalPath进行一次规范化处理并返回
     *
     * @param filePath 文件路径
     * @return 经过规范处理的文件路径
     */
    private static String getCanonicalPath(String filePath) {
        File fileTmp = null;
        // Tries the application-relative form first. When that file does not exist, it falls back
        // to Tool.getEncodedFile on the raw path.
        String pathFromServer = Tool.getApplicationPath(filePath);
        File file = new File(pathFromServer);
        if (file.exists()) {
            fileTmp = file;
        } else {
            fileTmp = Tool.getEncodedFile(filePath);
        }
        // A null fallback is turned into IllegalArgumentException, as is an IOException from
        // canonicalization below. Both match what parse documents for bad input.
        if (null == fileTmp) {
            throw new IllegalArgumentException(
                    ResourceManager.getCommontypesResource().getMessage("File.notFound", filePath));
        }
        String canonicalPath;
        try {
            canonicalPath = fileTmp.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return canonicalPath;
    }

    /**
     * 如果是本地文件类型的工作空间，将连接字符串中的路径替换为规范路径<br/>
     *
     * @param connStr 连接字符串
     * @return 如果是file 则转换为规范路径
     */
    public static String safelyHandleUnCanonicalPath(String connStr) {
        // Starts from the input unchanged, so a parsed string that is not a file workspace, such
        // as a database string, comes back as is.
        String ret = connStr;
        WorkspaceConnectionInfo connectionInfo = null;
        // Any failure, such as a string that cannot be parsed or a file that is not found, falls
        // back to Tool.getApplicationPath on the whole input.
        try {
            // Parses without canonicalizing, so server holds the path exactly as it appears in
            // connStr and replace can find it there.
            connectionInfo = WorkspaceConnectionInfo.parse(connStr, false);
            if (isFileWorkspace(connectionInfo.server)) {
                String serverPath = connectionInfo.server;
                // Replaces each occurrence of the server text in the original string with its
                // canonical form. Key order and the other pairs stay as written.
                ret = connStr.replace(serverPath, getCanonicalPath(serverPath));
            }
        } catch (Exception ex) {
            //直接传入路径，例如：c:\\home\\china.sxm
            ret = Tool.getApplicationPath(connStr);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal objects hash alike.
        return new HashCodeBuilder(101, 103).append(server).append(database).append(driver).append(name)
                .append(password).append(type).append(username).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof WorkspaceConnectionInfo) {
            WorkspaceConnectionInfo objTarget = (WorkspaceConnectionInfo) obj;
            // Every field must match, password included. Subclass instances also qualify, through
            // the instanceof check.
            return new EqualsBuilder().append(database, objTarget.database)
                    .append(driver, objTarget.driver).append(name, objTarget.name)
                    .append(password, objTarget.password).append(server, objTarget.server)
                    .append(type, objTarget.type).append(username, objTarget.username).isEquals();
        }
        return false;
    }

    @Override
    public String toString() {
        // Comma-separated form with all seven keys, printing "null" for unset fields. It contains
        // no semicolon, so parse would read it as a path rather than as pairs.
        return toString(",");
    }

    /**
     * 返回标准的connstr格式
     *
     * @return 标准的格式化的connstr
     */
    public String toStandardString() {
        // Writes only non-null fields in a fixed order, each followed by ';', then removes the
        // last ';'. For example, server "h" and type "SQL" give "server=h;type=SQL", and an object
        // with every field null gives "".
        String strAdd = ";";
        StringBuffer buffer = new StringBuffer();
        handleStandardStr("server=", server, strAdd, buffer);
        handleStandardStr("username=", username, strAdd, buffer);
        handleStandardStr("password=", password, strAdd, buffer);
        handleStandardStr("type=", type, strAdd, buffer);
        handleStandardStr("database=", database, strAdd, buffer);
        handleStandardStr("name=", name, strAdd, buffer);
        handleStandardStr("driver=", driver, strAdd, buffer);
        if (buffer.length() > 0) {
            // Every appended field ends with the separator, so lastIndexOf finds the trailing one.
            buffer.deleteCharAt(buffer.lastIndexOf(strAdd));
        }
        return buffer.toString();
    }

    /**
     * Skips null values entirely but writes empty strings, so an empty value comes out as "key=;".
     */
    private void handleStandardStr(String name, String bean, String suffix, StringBuffer buffer) {
        if (bean == null) {
            return;
        }
        buffer.append(name);
        buffer.append(bean);
        if (suffix != null) {
            buffer.append(suffix);
        }

    }

    /**
     * Unlike toStandardString, this writes every key whether null or not, separated by str and
     * with no trailing separator.
     */
    private String toString(String str) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("server=");
        buffer.append(server);
        buffer.append(str);
        buffer.append("username=");
        buffer.append(username);
        buffer.append(str);
        buffer.append("password=");
        buffer.append(password);
        buffer.append(str);
        buffer.append("type=");
        buffer.append(type);
        buffer.append(str);
        buffer.append("database=");
        buffer.append(database);
        buffer.append(str);
        buffer.append("name=");
        buffer.append(name);
        buffer.append(str);
        buffer.append("driver=");
        buffer.append(driver);
        return buffer.toString();
    }
}
