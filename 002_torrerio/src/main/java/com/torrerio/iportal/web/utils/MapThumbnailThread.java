/*
 * Generates a thumbnail for one viewer map on a worker thread and records where it ended up. run()
 * takes one of two routes. When the job's ImageMagick flag is set or no ImageMagick path is
 * configured, it downloads the map's existing remote thumbnail into a local file. Otherwise it
 * renders a new thumbnail through MapThumbnailCreator and then deletes the temp files tagged with
 * this instance's random token. A non-blank local path is rewritten into a URL under
 * ${iportalDirectoryServicesRootUrl} and saved with ViewerMapComponent.updateThumbnailByMapId,
 * while a null result leaves the stored thumbnail unchanged.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class MapThumbnailThread implements Runnable {

    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(MapThumbnailThread.class);
    private ViewerMapComponent component = null;
    private ViewerMap viewerMap = null;
    private boolean imageMagickDisabled = false;
    /**
     * Six-character prefix drawn once in the constructor and handed to MapThumbnailCreator;
     * deleteTempFiles removes only names starting with it, so files in the map's temp folder that
     * carry another instance's token survive.
     */
    private String randomToken = null;
    /**
     * Its only effect is the extra Referer header that downloadThumbnail sends.
     */
    private boolean dataItemService = false;

    public MapThumbnailThread(ViewerMapComponent component, ViewerMap map, boolean imageMagickDisabled) {
        this(component, map, imageMagickDisabled, false);
    }

    public MapThumbnailThread(ViewerMapComponent component, ViewerMap map, boolean imageMagickDisabled, boolean dataItemService) {
        super();
        this.component = component;
        this.viewerMap = map;
        this.imageMagickDisabled = imageMagickDisabled;
        this.randomToken = randomString(6, null);
        this.dataItemService = dataItemService;
    }

    /**
     * Draws each character uniformly with a fresh SecureRandom from chs, or from a-z plus 0-9 when
     * chs is null or empty. With length 6 over those 36 characters there are 36^6 possible tokens.
     * A length of zero or less throws IllegalArgumentException.
     */
    private String randomString(int length, String chs) {
        String ch = "abcdefghijklmnopqrstuvwxyz0123456789";
        if (null != chs && 0 != chs.length()) {
            ch = chs;
        }
        int charLen = ch.length();

        if (length <= 0) {
            throw new IllegalArgumentException();
        }
        StringBuilder builder = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            builder.append(ch.charAt(random.nextInt(charLen)));
        }
        return builder.toString();
    }

    @Override
    public void run() {
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        String thumbnailPath = "";
        if (imageMagickDisabled || StringUtils.isBlank(iportalSetting.thumbnailSetting.imageMagickPath)) {
            thumbnailPath = downloadThumbnail();
        } else {
            thumbnailPath = createThumbnail();

            // Calling run() directly executes this Runnable on the current thread, so the
            // one-second pause and the cleanup both finish before the URL is stored below; an
            // interrupt cuts the pause short, restores the flag and still cleans up.
            new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        logger.info(e.getMessage(), e);
                        Thread.currentThread().interrupt();
                    }
                    deleteTempFiles(viewerMap.getId(), randomToken);
                }
            }.run();
        }
        if (StringUtils.isNotBlank(thumbnailPath)) {
            // Example: C:\app\resources\thumbnail\map12.png becomes
            // C:/app/resources/thumbnail/map12.png, is cut at /resources/thumbnail/ and is stored
            // as ${iportalDirectoryServicesRootUrl}/../resources/thumbnail/map12.png.
            String filePath = StringUtils.replace(thumbnailPath, "\\", "/");
            int index = StringUtils.indexOf(filePath, "/resources/thumbnail/");
            String resourcePath = StringUtils.substring(filePath, index);
            String thumbnail = "${iportalDirectoryServicesRootUrl}/.." + resourcePath;
            component.updateThumbnailByMapId(viewerMap.id, thumbnail);
        }
    }

    /**
     * Copies the remote thumbnail to resources/thumbnail/map{id}.png and returns that path, or
     * null. Values starting with ${iportalDirectoryServicesRootUrl}, the form run() stores, count
     * as already local and are not fetched again.
     */
    private String downloadThumbnail() {
        //mapThumbnail的值不是本地缩略图地址，下载母图至本地。
        if (!StringUtils.isBlank(viewerMap.thumbnail) && !viewerMap.thumbnail.startsWith("${iportalDirectoryServicesRootUrl}") && !viewerMap.thumbnail.contains("/resources/thumbnail/map")) {
            HttpURLConnection conn = null;
            String fullFileName = "";
            try {
                // The value is URL-decoded, passed through Tool.encodeURLWithUTF8 and normalized
                // as a URI; one that cannot be parsed throws and ends in the catch with a null
                // result.
                String viewerMapThumbnailURL = URLDecoder.decode(viewerMap.thumbnail, "UTF-8");
                URL url = (new URI(Tool.encodeURLWithUTF8(viewerMapThumbnailURL))).normalize().toURL();
                fullFileName = Tool.getApplicationPath("./resources/thumbnail/map" + viewerMap.id + ".png");
                File targetFile = new File(fullFileName);
                if (!targetFile.getParentFile().exists()) {
                    FileUtils.forceMkdirParent(targetFile);
                }
                conn = UrlTool.getUrlConnection(url);
                conn.setRequestMethod("GET");
                // Needs a Shiro Subject bound to this thread; if the session lookup fails, the
                // catch below returns null and nothing is written.
                String sessionId = ThreadContext.getSubject().getSession().getId().toString();
                // The session id is only sent to this server's own host, never to an outside one.
                if (isOwnHost(url.getHost())) {
                    conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
                }

                if(dataItemService){
                    conn.setRequestProperty("Referer", "http://www.portal-host.example:8090/@_proxy");
                }

                conn.connect();
                try (BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream()); OutputStream fileOutputStream = new FileOutputStream(targetFile)){
                    IOUtils.copyLarge(inputStream,fileOutputStream);
                }
            } catch (Exception e) {
                logger.warn("getThumbnailFromBaseEntireImage exception:" + e.getMessage());
                logger.debug("", e);

                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return fullFileName;
        } else {
            //mapThumbnail的值为空或已是本地缩略图地址则不用下载
            return null;
        }

    }

    /**
     * Resolves the name and reports whether one of this machine's network interfaces carries that
     * address, loopback included; an unresolvable name or socket error gives false.
     */
    private static boolean isOwnHost(String host) {
        try {
            return NetworkInterface.getByInetAddress(InetAddress.getByName(host)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private String createThumbnail() {
        MapThumbnailCreator thumbnailCreator = new MapThumbnailCreator(randomToken);
        return thumbnailCreator.createViewerMapThumbnail(viewerMap);
    }

    /**
     * Quietly deletes from resources/thumbnail/temp/{mapId} each file whose name begins with
     * randomToken; a missing folder means nothing to do.
     */
    private void deleteTempFiles(Integer mapId, String randomToken) {
        String tempPath = Tool.getApplicationPath("./resources/thumbnail/temp/" + mapId);
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            String[] files = tempFile.list(new PrefixFileFilter(randomToken));
            for (String fileName : files) {
                FileUtils.deleteQuietly(new File(tempPath + "/" + fileName));
            }
        }
    }
}
