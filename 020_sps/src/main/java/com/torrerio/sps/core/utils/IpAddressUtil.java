/*
 * Finds this host's network addresses and sorts host strings into local and remote. Both address
 * lookups walk the network interfaces, skip loopback, virtual and down ones, and pass each address
 * through selectAddress. selectAddress admits IPv4 addresses that pass isValidAddress, and IPv6
 * addresses only when an IPv6 preference property is set. Each lookup stores its result in a
 * volatile static field, so later calls do not see interface changes.
 */
package com.torrerio.sps.core.utils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IpAddressUtil {
    private static final Logger logger = LoggerFactory.getLogger(IpAddressUtil.class);
    public static final String LOOPBACK_IP = "127.0.0.1";
    public static final String ANY_IP = "0.0.0.0";
    /**
     * Stays null while the lookup yields null, so getLocalInetAddress repeats the search on each
     * call until it gets an address.
     */
    private static volatile InetAddress cachedAddress = null;
    /**
     * Set once the interface walk ends, even if it found nothing or stopped on an exception, so an
     * empty list is cached too.
     */
    private static volatile List<InetAddress> cachedAddresses = null;
    private static final Pattern IPV4_PATTERN = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3,5}$");
    private static final Pattern LOOPBACK_PATTERN = Pattern.compile("127(\\.\\d{1,3}){3}$");

    private IpAddressUtil() {}

    public static boolean isLocalHost(String host) {
        return host == null || host.length() == 0 || host.equalsIgnoreCase("localhost") || host.equals("0.0.0.0") || (LOOPBACK_PATTERN.matcher(host).matches());
    }

    public static boolean isRemoteHost(String host) {
        return !isLocalHost(host);
    }

    /**
     * Without locking, two first callers can both search, and the last write wins.
     */
    public static InetAddress getLocalInetAddress() {
        if (cachedAddress != null) {
            return cachedAddress;
        }
        InetAddress address = findLocalInetAddress();
        cachedAddress = address;
        return address;
    }

    /**
     * Gathers every qualifying address of all usable interfaces in enumeration order. An exception
     * anywhere ends the walk but keeps what was gathered so far. The same list object is cached
     * and handed to each later caller.
     */
    public static List<InetAddress> getLocalInetAddresses() {
        if (cachedAddresses != null) {
            return cachedAddresses;
        }
        List<InetAddress> addressList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                if (ni == null || ni.isLoopback() || ni.isVirtual() || !ni.isUp())  {
                    continue;
                }
                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    Optional<InetAddress> addressOptional = selectAddress(inetAddresses.nextElement());
                    if (addressOptional.isPresent()) {
                        addressList.add(addressOptional.get());
                    }
                }
            }
        } catch (Throwable e) {
            logger.warn("Failed to retriving ip address, " + e.getMessage(), e);
        }
        cachedAddresses = addressList;
        return addressList;
    }

    /**
     * Returns the first qualifying interface address. An exception on one interface is logged and
     * the walk goes on to the next. If no address qualifies, it falls back to
     * InetAddress.getLocalHost(), which is returned even when selectAddress rejects it. The result
     * is null only if getLocalHost itself throws.
     */
    private static InetAddress findLocalInetAddress() {
        InetAddress localInetAddress = null;

        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                try {
                    NetworkInterface ni = networkInterfaces.nextElement();
                    if (ni == null || ni.isLoopback() || ni.isVirtual() || !ni.isUp()) {
                        continue;
                    }

                    Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        Optional<InetAddress> address = selectAddress(inetAddresses.nextElement());
                        if (address.isPresent()) {
                            return address.get();
                        }
                    }
                } catch (Throwable t) {
                    logger.warn("Failed to retriving ip address, " + t.getMessage(), t);
                }
            }
        } catch (Throwable t) {
            logger.warn("Failed to retriving ip address, " + t.getMessage(), t);
        }

        try {
            localInetAddress = InetAddress.getLocalHost();
            Optional<InetAddress> address = selectAddress(localInetAddress);
            return address.isPresent() ? address.get() : localInetAddress;
        } catch (Throwable t) {
            logger.warn("Failed to retriving ip address, " + t.getMessage(), t);
        }

        return localInetAddress;
    }

    /**
     * Non-IPv6 addresses must pass isValidAddress. IPv6 addresses are taken only when the system
     * property "java.net.preferIPv6Addresses" (or "java.net.preferIPv6Address") is "true", and they
     * skip the IPv4 checks.
     */
    private static Optional<InetAddress> selectAddress(InetAddress address) {
        if (!(address instanceof Inet6Address)) {
            if (isValidAddress(address)) {
                return Optional.of(address);
            }
        } else {
            Inet6Address v6Address = (Inet6Address) address;
            if (Boolean.getBoolean("java.net.preferIPv6Addresses") || Boolean.getBoolean("java.net.preferIPv6Address")) {
                return Optional.ofNullable(toScopedAddress(v6Address));
            }
        }
        return Optional.empty();
    }

    /**
     * Replaces the text after '%' with the numeric scope id, e.g. "fe80:0:0:0:1%eth0" with scope
     * id 2 becomes "fe80:0:0:0:1%2". Addresses without '%' past the first character, or that fail
     * to resolve, are returned unchanged.
     */
    private static InetAddress toScopedAddress(Inet6Address address) {
        String addr = address.getHostAddress();
        int i = addr.lastIndexOf('%');
        if (i > 0) {
            try {
                return InetAddress.getByName(addr.substring(0, i) + '%' + address.getScopeId());
            } catch (UnknownHostException e) {
                logger.debug("Unknown IPV6 address: ", e);
            }
        }
        return address;
    }

    /**
     * Rejects null, loopback addresses, the wildcard and any text that does not match
     * IPV4_PATTERN, so IPv6 addresses never pass here.
     */
    public static boolean isValidAddress(InetAddress address) {
        if (address != null && !(address).isLoopbackAddress()) {
            String name = (address).getHostAddress();
            return (name != null
                    && !ANY_IP.equals(name)
                    && !LOOPBACK_IP.equals(name)
                    && IPV4_PATTERN.matcher(name).matches());
        } else {
            return false;
        }
    }
}
