/*
 * Serves XML schema text from the classpath with every import and include schemaLocation pointed
 * back at a caller-supplied base URL. getSchemaContent checks a per-instance cache and otherwise
 * calls the synchronized loadSchema, which turns the comma-separated name into a resource path,
 * checks it against the base directory or the schemas root, reads it and runs rewriteImports.
 * Rewritten locations use commas in place of slashes, the same form loadSchema turns back into a
 * path.
 */
package com.torrerio.services.ogc;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.FilePathUtils;
import com.torrerio.services.util.MapVisitUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * 一个重写xsd文件的工具方法。从类路径读取xsd文件内容，并重写其中import和include的schemaLocation：
 * 对于相对地址，根据当前文件路径解析后转化为基于baseURL的地址；
 * 对于http绝对地址，按已配置的主机映射转化为基于baseURL的地址。
 */
public class SchemaTool {
    private static final String fileNotExistPrefix = "File not exist:";
    /**
     * Charset used to decode every schema file; set by the system property
     * com.torrerio.services.SchemaCharset, utf-8 when unset.
     */
    private static final String charset = System.getProperty("com.torrerio.services.SchemaCharset", "utf-8");
    /**
     * Maps a URL host to the classpath folder that mirrors it; loadSchema treats each value as a
     * prefix that marks a name as already rooted, and rewriteImports uses the keys for absolute
     * http locations.
     */
    private static Map<String, String> schemaMappings = new HashMap<String, String>();

    static {
        schemaMappings.put("http://www.w3.org", "schemas/www/w3/org");//保持已有的w3c的映射关系。
        schemaMappings.put("http://schemas.opengis.net", "schemas");
    }

    private String basePath;
    private Map<String, String> contentCache;

    /**
     * Trailing slashes are trimmed and exactly one is added, so "xsd/wfs//" becomes "xsd/wfs/" and
     * joining a file name gives a single separator; an IOException from the class loader is
     * rethrown as IllegalArgumentException.
     */
    public SchemaTool(String basePath) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        this.basePath = basePath;

        while (this.basePath.endsWith("/")) {//去掉结尾的"/"
            this.basePath = this.basePath.substring(0, this.basePath.length() - 1);
        }
        this.basePath += '/';//保证以"/"结尾。

        try {
            if (classLoader.getResources(basePath) == null) {
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }

        contentCache = new ConcurrentHashMap<String, String>();
    }

    /**
     * 获取Schema内容的字符串。
     *
     * @param mappedName Schema的请求对象名称。可以是文件名称 samples.xsd。
     * @param baseURL    要有"http://"之类的协议头
     */
    public String getSchemaContent(String mappedName, String baseURL) throws OGCException {
        // The key joins name and baseURL, so the same schema requested under two base URLs is read
        // and rewritten separately, since the rewritten locations differ.
        String fullName = mappedName + baseURL;

        if (!contentCache.keySet().contains(fullName)) {
            loadSchema(mappedName, baseURL);
        }

        return contentCache.get(fullName);
    }

    private synchronized void loadSchema(String name, String baseURL) throws OGCException {
        String fullName = name + baseURL;
        final String nameLocal = name.replace(',', '/');
        final AtomicBoolean flag = new AtomicBoolean(false);

        MapVisitUtils.Visitor visitor = new MapVisitUtils.Visitor<String, String>() {
            @Override
            public boolean visit(String key, String value) {
                if (nameLocal.startsWith(value)) {
                    flag.set(true);
                    return false;
                }
                return true;
            }
        };
        MapVisitUtils.visit(schemaMappings, visitor);

        // A name that starts with a mapped folder such as "schemas" is used as a classpath path
        // unchanged; any other name is resolved under basePath.
        String resourcePath = flag.get() ? nameLocal : basePath + nameLocal;

        if (this.contentCache.keySet().contains(fullName)) {//如果已经读取了，就直接返回不再读取了，但前提是已经加入了缓存，否则，每次都读取了。
            return;
        }
        String resourceFile = resourcePath.replace(',', '/');
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The file is read only when the path passes the directory check and the resource exists;
        // otherwise an OGCException with the "File not exist:" prefix is thrown and nothing is
        // cached.
        if (isInSchemaDirectory(resourceFile) && classLoader.getResource(resourceFile) != null) {
            InputStream is = classLoader.getResourceAsStream(resourceFile);
            // A null stream caches a message in place of content, and so does an IOException
            // below; getSchemaContent then returns that text as the schema and never retries the
            // read.
            if (is == null) {
              this.contentCache.put(fullName, "UnsupportedEncoding:"+charset);
              return;
            }
            StringBuffer buffer = new StringBuffer();
            try {

                buffer.append(IOUtils.toString(is, charset));
                rewriteImports(buffer, baseURL, resourceFile);
                this.contentCache.put(fullName, buffer.toString());
            } catch (IOException e) {
                this.contentCache.put(fullName, "IOException occurs when reading file " + resourceFile);//放入一个错误信息。
                return;
            } finally {
                IOUtils.closeQuietly(is);
            }

        } else {
            throw new OGCException(false, fileNotExistPrefix + resourcePath);
        }
    }

    /**
     * xsd文件只能从已加载的包范围内寻找, 防止相对路径访问非法区域
     */
    private boolean isInSchemaDirectory(String resourcePath) {
        File file = Paths.get(resourcePath).toFile();
        File root = Paths.get("schemas").toFile();
        File baseDir = Paths.get(basePath).toFile();

        return FilePathUtils.directoryContains(baseDir, file) ||
                FilePathUtils.directoryContains(root, file);
    }

    /**
     * 重写Schema中的载入关系。
     */
    private void rewriteImports(StringBuffer buffer, String baseURL, String path) {
        String tmp = buffer.toString();
        Pattern pattern = Pattern.compile("(?<=xmlns\\:)(\\S+)(?=\\=['|\"]http://www.w3.org/2001/XMLSchema['|\"])");

        String prefixM = "[^<]*?";

        Matcher matcher = pattern.matcher(tmp);
        if (matcher.find()) {
            prefixM = matcher.group() + "\\:";
        }

        //import的正则表达式
        String regexImport = "<(" + prefixM + ")?import\\s+([^>]*schemaLocation\\=['|\"])(\\S*)['|\"]";
        String regexInclude = "<(" + prefixM + ")?include\\s+([^>]*schemaLocation\\=['|\"])(\\S*)['|\"]";

        /**
         * 匹配所有相关依赖项，不区分import或include, import或include。
         */
        List<String> ruleList = new ArrayList<String>();
        collectMatches(ruleList, tmp, regexImport);
        collectMatches(ruleList, tmp, regexInclude);

        String replacement;
        for (String rule : ruleList) {
            // The match is cut at its last schemaLocation=, e.g. schemaLocation="../gml/base.xsd";
            // skipping the attribute name and the opening quote, then dropping the closing quote,
            // leaves ../gml/base.xsd.
            String tagString = rule.substring(rule.lastIndexOf("schemaLocation="));
            String originPath = tagString.substring("schemaLocation=".length() + 1, tagString.length()-1);
            // The position is searched for in the live buffer because earlier replacements shift
            // offsets; a location that has already been rewritten no longer matches, so repeated
            // identical locations are each found in turn.
            int start = buffer.indexOf(tagString);

            if (isHttpUrl(originPath)) {
                String originHost = hostOf(originPath).toLowerCase(Locale.ENGLISH);
                String destHost = schemaMappings.get(originHost);
                if (destHost == null) {
                    continue;
                }
                String left = pathAfterHost(originPath);
                replacement = "schemaLocation=\"" + baseURL.replace("&", "&amp;") + (destHost + left).replaceAll("/", ",") + '\"';
                buffer.replace(start, start + tagString.length(), replacement);
            } else {
                /**
                 * xsd文件之间的import和include, 如果相对路径是向父目录跳转，则不管有多少个".."
                 * 都转化为依次向上跳转一次，这样保证获取路径为父目录的xsd文件
                 */
                replacement = "schemaLocation=\"" + resolveRelativePath(path, originPath, baseURL).replace("&", "&amp;") + '\"';
                buffer.replace(start, start + tagString.length(), replacement);
            }
        }

    }

    private String pathAfterHost(String originPath) {
        return originPath.substring(originPath.indexOf('/', originPath.indexOf("://") + 3));
    }

    private String hostOf(String originPath) {
        return originPath.substring(0, originPath.indexOf('/', originPath.indexOf("://") + 3));
    }

    private boolean isHttpUrl(String url) {
        return url.startsWith("http://");
    }

    private void collectMatches(List<String> ruleList, String src, String rexg) {
        Pattern pattern = Pattern.compile(rexg);
        Matcher matcher = pattern.matcher(src);
        while (matcher.find()) {
            ruleList.add(matcher.group());
        }
    }

    /**
     * @param path         目标xsd文件在服务器上的本地路径
     */
    private String resolveRelativePath(String path, String originPath, String baseURL) {
        originPath = originPath.replace('\\', '/').replace("//", "/");
        path = path.replace('\\', '/').replace("//", "/");
        // 服务器端目标xsd文件路径
        int sep = path.lastIndexOf('/');
        String pathPrefix = path.substring(0, sep);
        while (originPath.startsWith("../")) {
            int index = pathPrefix.lastIndexOf('/');
            if (index != -1) {
                pathPrefix = pathPrefix.substring(0, index);
            }
            originPath = originPath.substring(3);
        }
        String tmp = pathPrefix + '/' + originPath;
        return baseURL + tmp.replace('/', ',');
    }
}
