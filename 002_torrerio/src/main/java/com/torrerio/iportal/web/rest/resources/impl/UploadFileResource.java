/*
 * Accepts a multipart upload of an image or SVG and stores it under the application's resources
 * directory, at the path given by the toFile query parameter. uploadFile checks the target name's
 * suffix first. Then, for each part named "file", it checks size, checks that the content really
 * is an image or a script-free SVG, and resolves the target path, renaming it if taken. It
 * confirms the path stays inside the canonical resources directory, counts the upload against a
 * per-user, per-minute limit and writes it. The helper checks throw HttpException, which
 * uploadFile passes on with its own status.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.ehcache.config.units.MemoryUnit;
import org.restlet.data.Status;

@JaxrsResource
public class UploadFileResource extends IportalJaxrsResourceBase {

    /**
     * Allowed target suffixes, all lowercase; they are compared after normalizeFileName has
     * lowercased the suffix, so "photo.PNG" is accepted as "png".
     */
    private static final List<String> imageSuffixes = Lists.newArrayList(
            "bmp", "jpg", "jpeg", "png", "tif", "gif",
            "pcx", "tga", "exif", "fpx", "svg", "psd",
            "cdr", "pcd", "dxf", "ufo", "eps", "ai",
            "raw", "wmf", "webp"
    );

    //用户每分钟内请求次数(key为用户名加当前分钟数)
    private static final LoadingCache<String, AtomicInteger> requestCountCache = CacheBuilder.newBuilder()
            .expireAfterWrite(2, TimeUnit.MINUTES)
            .build(new CacheLoader<String, AtomicInteger>() {
                // Each missing key starts a counter at zero; incrementing it is not a cache write,
                // so an entry expires two minutes after creation, when its minute is already over.
                public AtomicInteger createCounter(String key) {
                    return new AtomicInteger(0);
                }

                @Override
                public AtomicInteger load(String key) throws Exception {
                    return createCounter(key);
                }
            });

    /**
     * Case-insensitive, and DOTALL lets the lazy group span line breaks; it stops at the first
     * closing svg tag, so only the first svg element matches.
     */
    private static final String svgRegex = "(?i)<svg[^>]*>(.*?)</svg>";
    private static final Pattern svgPattern = Pattern.compile(svgRegex, Pattern.DOTALL);

    private static final String scriptRegex = "(?i)<script[^>]*>(.*?)</script>";
    private static final Pattern scriptPattern = Pattern.compile(scriptRegex, Pattern.DOTALL);

    /**
     * Matches event-handler attributes such as onload= after whitespace, a slash or a quote,
     * javascript: or vbscript: schemes, and href values that start with an entity or with a data
     * URI other than png, jpeg, gif, bmp or webp followed by ";" or ",";
     * href="data:image/png;base64,..." passes, href="data:text/html,..." matches.
     */
    private static final String activeContentRegex = "(?i)[\\s/\"']on[a-z]+\\s*=|(java|vb)script\\s*:|href\\s*=\\s*[\"']?\\s*(data\\s*:(?!\\s*image/(png|jpe?g|gif|bmp|webp)\\s*[;,])|&#)";
    private static final Pattern activeContentPattern = Pattern.compile(activeContentRegex, Pattern.DOTALL);

    /**
     * Returns 201 with a FileInfoItem for the last stored part; with no part named "file" nothing
     * is written and the item stays empty.
     */
    @Logined
    @POST
    public Response uploadFile(@Context HttpServletRequest request, @QueryParam("toFile") String toFile) throws IOException {
        if (StringUtils.isBlank(toFile)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile parameter should not be blank.");
        }
        // Lowercasing before checkSuffix makes the suffix check case-insensitive, and the
        // lowercased name is what gets stored.
        String newToFile = this.normalizeFileName(toFile);
        checkSuffix(newToFile);
        // The boundary every final target must fall under; canonical so it compares with the
        // canonical target by resolved path.
        File resourceFile = new File(Tool.getApplicationPath("./resources")).getCanonicalFile();
        // Must precede parseRequest so part names and file names decode as UTF-8.
        request.setCharacterEncoding("UTF-8");
        DiskFileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        FileInfoItem fileInfoItem = new FileInfoItem();
        try {
            List<FileItem> fileItems = upload.parseRequest(request);
            for (FileItem fileItem : fileItems) {
                if (!fileItem.getFieldName().equals("file")) {
                    continue;
                }
                // Size and content are checked before any path work, so a rejected file never
                // creates directories.
                checkFileSize(fileItem.getSize());
                validateUploadedFile(fileItem);
                // An absolute toFile is kept as is, a relative one resolves against the
                // application path; both are bounded by the containment check below.
                File filePath = new File(newToFile);
                if (!filePath.isAbsolute()) {
                    filePath = new File(Tool.getApplicationPath(newToFile));
                }
                if (filePath.isDirectory()) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile parameter should be a file.");
                }
                String filePathString = newToFile;
                // An existing target is never overwritten: "img/logo.png" becomes
                // "img/logo_<millis>.png", and the response reports the renamed path.
                if (filePath.exists()) {
                    //文件名称添加一个时间戳
                    String fileNameNoSuffix = filePathString.substring(filePathString.lastIndexOf("/") + 1, filePathString.lastIndexOf("."));
                    String fileNameAppendTimeStamp = fileNameNoSuffix + "_" + System.currentTimeMillis();
                    String fileSuffix = StringUtils.substringAfterLast(filePathString, ".");
                    filePathString = StringUtils.substringBeforeLast(filePathString, "/") + "/" + fileNameAppendTimeStamp + "." + fileSuffix;
                    filePath = new File(Tool.getApplicationPath(filePathString));
                }
                // Canonicalizing resolves "." and ".." segments and links, so a path like
                // "../x.png" cannot pass the containment check by its spelling.
                filePath = filePath.getCanonicalFile();
                if (!isInsideDirectory(filePath, resourceFile)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "invalid toFile");
                }
                // Counted only after every check passes, so rejected uploads use no quota; each
                // accepted part counts once.
                checkUploadFrequency();
                File target = filePath;
                File parentFile = target.getParentFile();
                if (!parentFile.exists()) {
                    FileUtils.forceMkdir(parentFile);
                }
                try {
                    // An SVG is stored as just its extracted svg element re-encoded as UTF-8,
                    // dropping anything outside it; other images are copied byte for byte.
                    if (fileItem.getName().endsWith(".svg")) {
                        String svgString = extractSvg(fileItem.getString(StandardCharsets.UTF_8.name()));
                        FileUtils.writeByteArrayToFile(target, svgString.getBytes(StandardCharsets.UTF_8));
                    } else {
                        FileUtils.copyInputStreamToFile(fileItem.getInputStream(), target);
                    }
                } finally {
                    // Removes the factory's temporary storage for the part even when writing
                    // fails.
                    fileItem.delete();
                }
                fileInfoItem.filePath = filePathString;
                fileInfoItem.fileName = new File(filePathString).getName();
            }
        } catch (HttpException e) {
            throw e;
        } catch (FileUploadException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "upload file failed.", e);
        } catch (IOException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile is illegal.", e);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        return Response.status(HttpURLConnection.HTTP_CREATED).type(MediaType.TEXT_PLAIN_TYPE).entity(fileInfoItem).build();
    }

    /**
     * Walks up file's parents looking for directory, starting at the parent, so the directory
     * itself is not inside; resources/a/b.png goes to resources/a, then resources, giving true.
     * Both arguments are expected canonical.
     */
    private boolean isInsideDirectory(File file, File directory) {
        File fileParent = file.getParentFile();
        while (fileParent != null) {
            if (fileParent.equals(directory)) {
                return true;
            }
            fileParent = fileParent.getParentFile();
        }
        return false;
    }

    /**
     * SVG handling is chosen by the uploaded file's own name ending in ".svg" (case-sensitive),
     * not by toFile; an SVG must pass checkNoScript and its first svg element must parse as XML,
     * while other files must decode through ImageIO to a positive size, and a null from
     * ImageIO.read (no reader recognised the bytes) is rejected.
     */
    private void validateUploadedFile(FileItem fileItem) throws IOException {
        if (fileItem.getName().endsWith(".svg")) {
            String svgFileString = fileItem.getString();
            checkNoScript(svgFileString);
            Optional.ofNullable(XMLTool.parse(extractSvg(svgFileString), false))
                    .orElseThrow(() -> new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the upload file is not a valid svg file."));
        } else {
            BufferedImage image;
            try (InputStream inputStream = fileItem.getInputStream()) {
                image = ImageIO.read(inputStream);
            }
            if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the upload file is not a image file.");
            }
        }
    }

    /**
     * Returns the first complete svg element with its tags, or null for null input or no match;
     * "<?xml?><svg a='1'>x</svg>tail" yields "<svg a='1'>x</svg>".
     */
    private static String extractSvg(String svgString) {
        AtomicReference<String> atomicReference = new AtomicReference<>();
        Optional.ofNullable(svgString).ifPresent(svg -> {
            Matcher m = svgPattern.matcher(svgString);
            if (m.find()) {
                atomicReference.set(m.group(0));
            }
        });
        return atomicReference.get();
    }

    /**
     * Scans the whole text, not just the svg element, and throws 400 on any script element or
     * active-content match; null input passes.
     */
    private static void checkNoScript(String svgString) {
        Optional.ofNullable(svgString).ifPresent(svg -> {
            Matcher m = scriptPattern.matcher(svgString);
            if (m.find() || activeContentPattern.matcher(svgString).find()) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the upload file is not a valid svg file.");
            }
        });
    }

    // 文件后缀名统一转为小写
    private String normalizeFileName(String toFile) {
        String tmpToFile = "";
        // Only the part after the last dot is lowercased: "Maps/Logo.PNG" becomes "Maps/Logo.png";
        // names with no dot, or whose only dot is first as in ".PNG", are returned unchanged.
        int position = toFile.lastIndexOf('.');
        if (position > 0) {
            String suffix = toFile.substring(position);
            tmpToFile = toFile.substring(0, position) + suffix.toLowerCase();
        } else {
            tmpToFile = toFile;
        }
        return tmpToFile;
    }

    private static void checkSuffix(String fileName) {
        // No dot gives an empty suffix, which is rejected; "a.tar.png" is judged by "png".
        String suffix = StringUtils.substringAfterLast(fileName, ".");
        if (!imageSuffixes.contains(suffix)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile param is illegal. The suffix must end with the format of an image.");
        }
    }

    private static void checkFileSize(long fileSize) {
        // With the default of 5, the limit is MemoryUnit.MB.toBytes(5) = 5,242,880 bytes; a file
        // of exactly that size passes, since only larger sizes fail.
        int maxLimitMb = getIntProperty("uploadFile.maxFileSize", 5);
        if (fileSize > MemoryUnit.MB.toBytes(maxLimitMb)) {
            throw new HttpException(Status.CLIENT_ERROR_REQUEST_ENTITY_TOO_LARGE, "The size of the uploaded file is over " + maxLimitMb + "MB.");
        }
    }

    private void checkUploadFrequency() throws ExecutionException {
        // Minutes since the epoch, appended to the user name as the cache key; with the default
        // 10, the eleventh accepted upload in one minute gets 429, after its count was already
        // incremented.
        long minutes = System.currentTimeMillis() / TimeUnit.MINUTES.toMillis(1);
        AtomicInteger requestCount = requestCountCache.get(getCurrentUserName() + minutes);
        if (requestCount.incrementAndGet() > getIntProperty("uploadFile.maxCountInMinute", 10)) {
            throw new HttpException(Status.CLIENT_ERROR_TOO_MANY_REQUESTS, "The operation frequency is too high. Please try again later.");
        }
    }

    /**
     * Reads a JVM system property; null, non-digit text (including a minus sign) or zero fall back
     * to the default.
     */
    private static int getIntProperty(String propertyName, int defaultValue) {
        String value = System.getProperty(propertyName);
        if (NumberUtils.isDigits(value)) {
            int intValue = Integer.parseInt(value);
            if (intValue > 0) {
                return intValue;
            }
        }
        return defaultValue;
    }
}
