/*
 * Serves per-field snippets of Markdown help pages, with inline images converted to base64 data
 * URIs, from a help folder beside the application. getMarkDownHelpDoc looks a field up in a static
 * cache and, on a miss, calls loadDocs. loadDocs finds the page's .md file for the language,
 * splits it into sections and stores each section under every field tag it contains. resolveImages
 * and cacheSiblingImages fill a second cache of image data URIs from files in the same folder;
 * that cache is cleared after each page file.
 */
package com.torrerio.imageservice.util;

import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.io.FileUtil;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.cal10n.LocLogger;

public class ImageServiceHelpDocsUtil {
    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(ImageServiceHelpDocsUtil.class, resourceManager);

    private static final String HELP_DIR = "/imageservice/help";
    private static final String PATH_SEPARATOR = "/";
    private static final String COMMENT_OPEN = "<!--";
    private static final String COMMENT_CLOSE = "-->";
    private static final String MARKDOWN_EXT = ".md";
    /**
     * Regex for four asterisks, the separator between sections of one page file.
     */
    private static final String PAGE_SEPARATOR = "\\*{4}";

    /**
     * Keyed by field tag plus language, for example <!--name-->en; values are section texts with
     * images already inlined.
     */
    private static final Map<String, String> docCache = new HashMap<>();
    /**
     * Keyed by image file name plus language; the value is its data URI, or an empty string when
     * encoding failed.
     */
    private static final Map<String, String> imageUriCache = new HashMap<>();

    /**
     * Field tags contain only letters and dots, for example <!--layer.name-->. Image names contain
     * only letters, digits and underscores before one of four extensions.
     */
    private static final Pattern FIELD_DOC_PATTERN = Pattern.compile( "<!--[a-z.A-Z]+-->");
    private static final Pattern IMAGE_FILE_PATTERN = Pattern.compile("[a-zA-Z_0-9]+\\.(png|jpg|gif|bmp)");

    private ImageServiceHelpDocsUtil() {
    }

    /**
     * 根据 语言和key 读取Markdown形式的帮助文档内容
     *
     * @param language 语言
     * @param pageId   pageId
     * @return 返回帮助文档内容
     */
    public static String getMarkDownHelpDoc(String language, String pageId, String fieldDocId) {
        // An unset IMAGESERVICE_CACHE_DOC keeps the cache. Any value other than true (case
        // ignored) clears it on every call, forcing pages to be reloaded.
        if (!Boolean.parseBoolean(System.getenv("IMAGESERVICE_CACHE_DOC") == null ? "true" : System.getenv("IMAGESERVICE_CACHE_DOC"))) {
            docCache.clear();
        }
        if (StringUtils.isNotNullOrEmpty(fieldDocId)) {
            // The lookup key is built the same way loadDocs builds it, so name with en becomes
            // <!--name-->en. The result is null when the field is still not found after loading,
            // and also when fieldDocId is null or empty.
            fieldDocId = COMMENT_OPEN.concat(fieldDocId).concat(COMMENT_CLOSE).concat(language);
            if (docCache.containsKey(fieldDocId)) {
                return docCache.get(fieldDocId);
            }
            loadDocs(language, pageId);
            return docCache.get(fieldDocId);
        }
        return null;
    }

    private static void loadDocs(String language, String pageId) {
        // Backslashes become slashes before the help path is appended, so a Windows application
        // path joins with the slash-separated suffix.
        String dir = Tool.getApplicationPath("../../support").replace("\\", PATH_SEPARATOR).concat(HELP_DIR);

        // Walks the help folder to depth 3, collecting files and folders alike; the list is reused
        // for image lookup.
        try (Stream<Path> paths = Files.find(Paths.get(dir), 3, (path, attr) -> true)) {
            if (paths != null) {
                List<Path> helpFiles = paths.collect(Collectors.toList());
                helpFiles.stream()
                        // 过滤题点：要匹配的md文件，必须包含在国际化的文件夹下
                        .filter(path -> {
                            // A file matches when its name is the pageId plus .md and its
                            // grandparent path contains the language as a substring. For example,
                            // help/en/x/page.md matches en.
                            Path languagePath = path.getParent().getParent();
                            return path.getFileName().toString().equals(pageId.concat(MARKDOWN_EXT)) &&
                                    languagePath.toString().contains(language);
                        })
                        .forEach(path -> {
                            // 根据****分割每个页面的文档
                            String content = FileUtil.readUtf8String(path.toString());
                            String[] pageDocs = content.split(PAGE_SEPARATOR);

                            for (String pageDoc : pageDocs) {
                                // 获取 <!--  -->标签，即字段的切片文档
                                Matcher m1 = FIELD_DOC_PATTERN.matcher(pageDoc);
                                // Each tag found in a section stores the whole section, so several
                                // tags in one section map to the same text; images are resolved
                                // again for each tag.
                                while (m1.find()) {
                                    String fieldMarkdown = m1.group();

                                    // 图片替换为base64编码
                                    String resolvedDoc = resolveImages(helpFiles, path, pageDoc, language);
                                    docCache.put(fieldMarkdown.concat(language), resolvedDoc);
                                }
                            }
                            // Image URIs stay cached only while one page file is processed.
                            imageUriCache.clear();
                        });
            }
        } catch (Exception e) {
            // Errors such as a missing help folder are logged by message only, leaving docCache
            // unchanged so the caller gets null.
            logger.error(e.getMessage());
        }
    }

    /**
     * Replaces each image file name in the page with its data URI. A name with no file of that
     * name in the same folder is left as it is.
     */
    private static String resolveImages(List<Path> helpFiles, Path path, String pageDoc, String language) {
        String resolvedDoc = pageDoc;
        // The matcher scans the original text, so data URIs inserted by replace are not rescanned.
        // Each replace swaps every occurrence of the name at once.
        Matcher m2 = IMAGE_FILE_PATTERN.matcher(resolvedDoc);

        while (m2.find()) {
            String imageName = m2.group();
            String cacheKey = imageName.concat(language);

            if (imageUriCache.containsKey(cacheKey)) {
                resolvedDoc = resolvedDoc.replace(imageName, imageUriCache.get(cacheKey));
            } else {
                // On a miss, every file in the page's folder is encoded and cached; a name that is
                // still missing afterwards stays as written.
                cacheSiblingImages(helpFiles, path, language);
                resolvedDoc = resolvedDoc.replace(imageName, imageUriCache.getOrDefault(cacheKey, imageName));
            }
        }

        return resolvedDoc;
    }

    private static void cacheSiblingImages(List<Path> helpFiles, Path path, String language) {
        // Siblings are paths with the same parent folder as the page file, excluding the page file
        // itself.
        helpFiles.stream()
                 // 过滤出和md文件同级的图片文件
                 .filter(otherPath -> otherPath.getParent().toString().equals(path.getParent().toString()) && !otherPath.endsWith(path))
                 .forEach(otherPath -> {
                     String pathString = otherPath.toString();
                     // 获取图片名
                     String fileName = otherPath.getFileName().toString();
                     String base64Encoder = encodeImageBase64(pathString);

                     // 图片名拼接语言，即缓存key
                     imageUriCache.put(fileName.concat(language), base64Encoder);
                 });
    }

    private static String encodeImageBase64(String pathString) {
        String encoder = "";
        try {
            // A read failure, including on a non-image file, is logged and yields an empty string,
            // which then replaces the image name in the text.
            encoder = ImgUtil.toBase64DataUri(ImgUtil.read(pathString), FileUtil.extName(pathString));
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return encoder;
    }
}
