package com.torrerio.sps.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: Ping ip
 *
 */
class PingChecker {

    private static Logger logger = LoggerFactory.getLogger(PingChecker.class);

    private String host = null;

    private final int port;

    private int count = 0;

    public PingChecker(String host, int port, int count) {
        this.host = host;
        this.port = port;
        this.count = count;
    }

    /**
     * 测试是否能 Ping 通
     *
     * @return 为 true 时成功
     */
    public boolean ping() {

        Process proc = null;
        BufferedReader br = null;
        String[] pingCommand = null;
        Runtime r = Runtime.getRuntime();

        // A blank host is rejected, and so is one starting with '-', so it can never be taken as a
        // ping option.
        if (this.host == null || this.host.trim().isEmpty() || this.host.trim().startsWith("-")) {
            return false;
        }
        // An array argument runs ping without a shell, so the host stays a single argument.
        // Windows ping stops after four echoes by itself; elsewhere ping runs until stopped, so the
        // count is passed there.
        if (this.count > 0 && !SystemUtils.isWindows()) {
            pingCommand = new String[] {"ping", "-c", String.valueOf(this.count), this.host.trim()};
        } else {
            pingCommand = new String[] {"ping", this.host.trim()};
        }
        boolean isOk = false;
        try {
            proc = r.exec(pingCommand);
            if (null == proc) {
                return false;
            }
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;

            // Success means some output line contained "ms" before the stream ended. The process
            // exit code is never read.
            while (null != (line = br.readLine())) {
                // With a count, ping ends with a statistics block ("--- host ping statistics ---")
                // whose "time 2003ms" is no reply, so reading stops at its header.
                if (line.startsWith("---")) {
                    break;
                }
                if (isLatencyLine(line)) {
                    isOk = true;
                    break;
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            if (null != proc) {
                proc.destroy();
            }
        }
        return isOk;
    }

    private static boolean isLatencyLine(String line) {
        // The match ignores case, so any line containing "ms" counts.
        return line.toLowerCase().contains("ms");
    }
}
