/*
 * Helpers for running child processes: one builds "--flag value" argument pairs for a command
 * list. The other drains a process stream line by line on a background thread, so a caller can
 * read output without blocking.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.thread.ThreadUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.function.Consumer;

public class SubProcessUtils {
    private SubProcessUtils() {

    }

    public static void appendCommand(List<String> commands, String flag, String value) {
        // A pair is added only when both parts are non-empty, e.g. flag "port" and value "80" add
        // "--port" then "80", while an empty value adds nothing.
        if (StringUtils.isNullOrEmpty(flag) || StringUtils.isNullOrEmpty(value)) {
            return;
        }

        commands.add("--" + flag);
        commands.add(value);
    }


    public static void proxyStream(InputStream inputStream, Consumer<String> consumer) {
        // The read loop runs on a Hutool pool thread, so this method returns at once; lines reach
        // the consumer in order until end of stream.
        ThreadUtil.execute(() -> {
            // InputStreamReader without a charset decodes with the platform default, and
            // try-with-resources closes the given stream when reading ends.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(inputStream)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    consumer.accept(line);
                }
            } catch (IOException e) {
                // Read errors are only logged; the consumer is not told that the stream stopped
                // early.
                LoggerUtils.getLogger(SubProcessUtils.class).error(e.getMessage(), e);
            }
        });
    }
}
