/*
 * Filters reporter settings down to those whose URL points back at this machine on one given port.
 * The constructor resolves the host name held in the COMPUTERNAME environment variable to a list
 * of local addresses once. filter then parses each setting's address as a URL and keeps it when
 * the port matches and the host resolves to a loopback address or to one of those local addresses.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.config.ReporterSetting;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class InvalidReporterSettingFilter {

    private int port;
    private List<InetAddress> localAddresses;

    public InvalidReporterSettingFilter(int port) {
        this.port = port;
        String computerName = System.getenv().get("COMPUTERNAME");
        InetAddress[] inetAddresses = null;
        try {
            inetAddresses = InetAddress.getAllByName(computerName);
        } catch (UnknownHostException e) {
            // If the name cannot be resolved, the list is empty and only loopback hosts can match.
            inetAddresses = new InetAddress[] {};
        }
        localAddresses = Arrays.asList(inetAddresses);
    }

    public List<ReporterSetting> filter(List<ReporterSetting> reporterSettings) {
        List<ReporterSetting> validReporterSettings = new ArrayList<ReporterSetting>();
        for (ReporterSetting reporterSetting : reporterSettings) {
            if (isLocalReporter(reporterSetting.address)) {
                validReporterSettings.add(reporterSetting);
            }
        }
        return validReporterSettings;
    }

    private boolean isLocalReporter(String reportAddress) {
        URL url = null;
        try {
            // A malformed URL rejects the setting instead of failing the whole filter.
            url = new URL(reportAddress);
        } catch (MalformedURLException e) {
            return false;
        }
        String host = url.getHost();
        InetAddress inetAddress = null;
        try {
            // Resolving the host may involve a name lookup; a host that cannot be resolved rejects
            // the setting.
            inetAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return false;
        }
        int tempPort = url.getPort();
        if (tempPort == port && inetAddress.isLoopbackAddress()) {
            return true;
        } else {
            if (tempPort == port && localAddresses.contains(inetAddress)) {
                return true;
            }
        }
        return false;
    }

}
