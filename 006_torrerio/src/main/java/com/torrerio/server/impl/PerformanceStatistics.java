/*
 * Collects per-request timing records. beginRequest and endRequest bracket one HTTP request on its
 * thread; in between, proxied calls append InvocationInfo entries to the thread-local record, and
 * endRequest hands that record to the writer. The enabled flag chooses which proxy factory
 * InvokeStatisticsUtil gets. The started flag chooses whether requests create records and whether
 * the proxy factory times calls. init must run before enable, start, stop or the setting method,
 * since they use the proxy factory it creates, and the writer must be set before start.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.services.util.InvokeStatisticsUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class PerformanceStatistics {
    /**
     * Thread-local, so each record is shared only by the proxy handlers and this class on the
     * request's own thread.
     */
    static ThreadLocal<RequestPerformanceRecord> currentRecord = new ThreadLocal<>();
    private PerformanceProxyFactory proxyFactory;
    // switches:
    private Switch disabledSwitch = DisabledSwitch.instance;
    private Switch enabledSwitch = new EnabledSwitch();
    /**
     * Consulted at the start and end of every request; start selects EnabledSwitch, while stop and
     * disable select the do-nothing DisabledSwitch.
     */
    private Switch currentSwitch = this.enabledSwitch;
    private boolean enabled, started;
    private RequestPerformanceRecordWriter writer;
    /**
     * init hands this builder to the proxy factory, so replacing it after init does not reach that
     * factory.
     */
    private InvocationInfoFactoryBuilder infoFactoryBuilder = new DefaultInfoFactoryBuilder();

    static void recordInvocation(InvocationInfo info) {
        RequestPerformanceRecord record = currentRecord.get();
        if (record == null) {
            // ignore if not enabled.
            return;
        }
        record.infos.add(info);
    }

    public void init() {
        this.proxyFactory = new PerformanceProxyFactory();
        this.proxyFactory.setFactoryBuilder(this.infoFactoryBuilder);
        InvokeStatisticsUtil.setInvocationHandlerFactory(this.proxyFactory);
    }

    public void setPerformanceStatisticsSetting(PerformanceStatisticsSetting setting) {
        // disable() also stops recording; started is applied after it and sets the final recording
        // state.
        this.enabled = setting.enabled;
        this.started = setting.started;
        if (this.enabled) {
            enable();
        } else {
            disable();
        }
        if (this.started) {
            start();
        } else {
            stop();
        }
    }

    public void setInvocationInfoFactoryBuilder(InvocationInfoFactoryBuilder value) {
        this.infoFactoryBuilder = value;
    }

    public void beginRequest(HttpServletRequest request) {
        this.currentSwitch.begin(request);
    }

    private void startRecord(HttpServletRequest request) {
        RequestPerformanceRecord record = new RequestPerformanceRecord();
        // A query string is appended, so "/a/b" with "x=1" is stored as "/a/b?x=1"; a null or
        // empty query leaves just the URI.
        String queryString = request.getQueryString();
        // includes query string
        record.request = StringUtils.isEmpty(queryString) ? request.getRequestURI()
                : request.getRequestURI() + "?" + queryString;

        currentRecord.set(record);
    }

    public void endRequest() {
        this.currentSwitch.end();
    }

    private void endRecord() {
        RequestPerformanceRecord record = currentRecord.get();
        // Removed before the null check and the write, so the thread never keeps a record past its
        // request, even if the writer throws.
        currentRecord.remove();
        if (record == null) {
            return;
        }
        this.writer.append(record);
    }

    public void enable() {
        this.enabled = true;
        InvokeStatisticsUtil.setInvocationHandlerFactory(this.proxyFactory);
    }

    public void disable() {
        InvokeStatisticsUtil.setInvocationHandlerFactory(DisabledPerformanceProxyFactory.instance);
        this.enabled = false;
        this.stop();
    }

    public boolean started() {
        return this.started;
    }

    public boolean enabled() {
        return this.enabled;
    }

    public void setWriter(RequestPerformanceRecordWriter value) {
        this.writer = value;
    }

    public void start() {
        this.currentSwitch = this.enabledSwitch;
        this.proxyFactory.enable();
        this.started = true;
        this.writer.startRecording();
    }

    public void stop() {
        this.currentSwitch = this.disabledSwitch;
        this.proxyFactory.disable();
        this.started = false;
    }

    public void dispose() {
        this.writer.dispose();
    }

    abstract static class Switch {
        abstract void begin(HttpServletRequest request);

        abstract void end();
    }

    static class DisabledSwitch extends Switch {
        static Switch instance = new DisabledSwitch();

        @Override
        void begin(HttpServletRequest request) {
        }

        @Override
        void end() {
        }
    }

    class EnabledSwitch extends Switch {
        @Override
        void begin(HttpServletRequest request) {
            PerformanceStatistics.this.startRecord(request);
        }

        @Override
        void end() {
            PerformanceStatistics.this.endRecord();
        }
    }
}
