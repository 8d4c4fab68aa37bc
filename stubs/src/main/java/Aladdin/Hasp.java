package Aladdin;

/**
 * Stand-in for the HASP dongle API (a device's API, not in the repo). No dongle and no licence
 * manager is reachable here: every call finds no key, sets the status HASP_CONTAINER_NOT_FOUND (7,
 * "hasp_container_not_found" as LicenseHaspServiceImpl names it) and returns nothing.
 */
public class Hasp {

    public static final int HASP_STATUS_OK = 0;
    public static final int HASP_CONTAINER_NOT_FOUND = 7;

    private final long feature;
    private int lastError = HASP_STATUS_OK;

    public Hasp(long feature) {
        this.feature = feature;
    }

    private void noKey() {
        lastError = HASP_CONTAINER_NOT_FOUND;
    }

    public int getLastError() {
        return lastError;
    }

    public boolean login(String vendorCode) {
        noKey();
        return false;
    }

    public boolean loginScope(String scope, String vendorCode) {
        noKey();
        return false;
    }

    public boolean logout() {
        noKey();
        return false;
    }

    public boolean encrypt(byte[] data) {
        noKey();
        return false;
    }

    public boolean read(long fileId, int offset, byte[] data) {
        noKey();
        return false;
    }

    public boolean write(long fileId, int offset, byte[] data) {
        noKey();
        return false;
    }

    public String getInfo(String scope, String format, String vendorCode) {
        noKey();
        return null;
    }

    public String getSessionInfo(String format) {
        noKey();
        return null;
    }

    public String transfer(String action, String scope, String vendorCode, String recipient) {
        noKey();
        return null;
    }

    public String update(String updateData) {
        noKey();
        return null;
    }
}
