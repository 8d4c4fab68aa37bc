/*
 * Schedules a daily cleanup of the temp subdirectories under the server's output root and under
 * each map provider's output path. clearFileTimed starts a Timer whose first run is delayed to the
 * next configured hour, minute, second and millisecond (03:00:00.000 unless the package setters
 * change them); it then repeats every 24 hours until destroy cancels it. The setters must be
 * called before clearFileTimed, because computeInitialDelay reads the time fields at that point
 * and the delete type is copied into the ClearFileTimerTask.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.util.DeleteDirectoryUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

@SuppressWarnings("SpellCheckingInspection")
public final class ClearTempDirTask {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static final LocLogger logger = LogUtil.getLocLogger(ClearTempDirTask.class, resourceManager);
    private static volatile Timer timer = null;
    private static int hour = 3;
    private static int minute = 0;
    private static int second = 0;
    private static int millisecond = 0;
    private static DeleteType deleteType = DeleteType.PRE_DAY;

    private ClearTempDirTask() {

    }

    /**
     * 定时删除output/temp目录以及Provider setting中的output/temp目录下的文件与目录
     *
     * @param providerConfig Config
     */
    public static void clearFileTimed(Config providerConfig) {
        // A null config schedules nothing. The Timer is created as a daemon, so it does not keep
        // the JVM alive, and its period is one day in milliseconds.
        if (providerConfig != null) {
            //定义定时器
            timer = new Timer(ClearTempDirTask.class.getSimpleName() + "-clearFileTimed", true);
            timer.schedule(new ClearFileTimerTask(providerConfig, deleteType), computeInitialDelay(), TimeUnit.DAYS.toMillis(1));
        }
    }

    /**
     * 关闭定时器
     */
    public static void destroy() {
        // Cancelling stops future runs; the timer field still holds the cancelled instance.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * 构建延迟时间
     * @return 当前时间到下一个设定时间点的毫秒值
     */
    private static long computeInitialDelay() {
        Calendar specificTimeCalendar = Calendar.getInstance();
        specificTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        specificTimeCalendar.set(Calendar.MINUTE, minute);
        specificTimeCalendar.set(Calendar.SECOND, second);
        specificTimeCalendar.set(Calendar.MILLISECOND, millisecond);

        long specificTimeInMills = specificTimeCalendar.getTimeInMillis();
        long currentTimeInMills = Calendar.getInstance().getTimeInMillis();

        long delayInMills = specificTimeInMills - currentTimeInMills;
        // A negative delay means today's target time has passed, so the run moves to the same time
        // tomorrow. At 10:00 with a 03:00 target, 03:00 - 10:00 = -7h, giving 24h - 7h = 17h; at
        // 01:00 the delay is simply 2h.
        if (delayInMills < 0) {
            delayInMills = TimeUnit.DAYS.toMillis(1) - (currentTimeInMills - specificTimeInMills);
        }
        return delayInMills;
    }

    static void setHour(int hour) {
        ClearTempDirTask.hour = hour;
    }

    static void setMinute(int minute) {
        ClearTempDirTask.minute = minute;
    }

    static void setSecond(int second) {
        ClearTempDirTask.second = second;
    }

    static void setMillisecond(int millisecond) {
        ClearTempDirTask.millisecond = millisecond;
    }

    static void setDeleteType(DeleteType deleteType) {
        ClearTempDirTask.deleteType = deleteType;
    }

    enum DeleteType {
        PRE_DAY,
        ALL
    }

    static class ClearFileTimerTask extends TimerTask {
        Config config = null;
        DeleteType deleteType = DeleteType.PRE_DAY;

        ClearFileTimerTask(Config providerConfig, DeleteType type) {
            config = providerConfig;
            deleteType = type;
        }

        @Override
        public void run() {
            // The output root is the canonical path of Tool.getIserverHome()/output, falling back
            // to the absolute path when canonicalisation throws; the literal text "null" is
            // skipped as well as a real null.
            String outputTempDir = getOutputRoot();

            //output/temp目录
            if (outputTempDir != null && !outputTempDir.equals("null")) {
                clearTempDir(outputTempDir);
            }

            //清楚Provider setting中OutputPath下temp目录
            List<ProviderSetting> settings = (List<ProviderSetting>) (List) config.listProviderSettings();
            // Each provider is handled in its own try block, so one bad output path is logged and
            // the loop moves on; only MapProviderSetting configs are considered.
            for (ProviderSetting providerSetting : settings) {
                try {
                    if (providerSetting.config instanceof MapProviderSetting) {
                        String tmpPath = ((MapProviderSetting) providerSetting.config).getOutputPath();
                        String outputPath = Tool.getOutputPath(tmpPath);
                        if (outputPath != null && !outputPath.equals("null")) {
                            clearTempDir(outputPath);
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }

        private String getOutputRoot() {
            //output目录
            File ouputDir = new File(Tool.getIserverHome(), "/output");
            String result;
            try {
                result = ouputDir.getCanonicalPath();
            } catch (IOException e) {
                result = ouputDir.getAbsolutePath();
            }
            return result;
        }

        private void clearTempDir(String filePath) {

            if (StringUtils.isBlank(filePath)) {
                return;
            }

            // Backslashes become forward slashes after /temp is appended, so C:\data\out becomes
            // C:/data/out/temp.
            String pathDir = (filePath + "/temp").replaceAll("\\\\", "/");
            File file = new File(pathDir);
            if (file.exists()) {

                // PRE_DAY passes 1 to DeleteDirectoryUtils.deleteDirectory, while ALL removes the
                // whole temp directory, itself included, ignoring errors.
                if (deleteType.equals(DeleteType.PRE_DAY)) {
                    DeleteDirectoryUtils.deleteDirectory(pathDir, 1);
                } else {
                    FileUtils.deleteQuietly(new File(pathDir));
                }

                // The log line is written whenever the directory existed, whatever the delete call
                // achieved.
                logger.info(resourceManager.getMessage(Resource.DirDeletedBySystem.name(), (Object) pathDir));

            }
        }
    }

}
