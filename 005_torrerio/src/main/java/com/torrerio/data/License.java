package com.torrerio.data;

import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deprecated wrapper over com.torrerio.License. Connect and verify results are passed through
 * unchanged, and any nonzero result is also reported to static listeners shared by all instances.
 */
@Deprecated
public class License {
    static transient Vector<LicenseVerifyFailedListener> verifyFailedListeners;
    /**
     * Used when nativeLicense is null. Because it is nonzero, it still triggers the verify-failed
     * event.
     */
    static int defaultErrorCode = 4000;

    private com.torrerio.License nativeLicense = new com.torrerio.License();


    /**
     * 释放 License 对象占用的非托管资源。
     * <p>
     * <p>使用完 License 对象后，需要调用此方法进行资源的释放。</p>
     */
    public void dispose() {
        if (nativeLicense != null) {
            nativeLicense.dispose();
        }
    }

    public int connect(ProductType product) {
        // The product is converted through its UGC value, and connect(int) does the work.
        return connect((int) product.getUGCValue());
    }

    public int connect(int specifiedProduct) {

        int result = defaultErrorCode;
        String errorMsg = "";
        if (nativeLicense != null) {
            result = nativeLicense.connect(specifiedProduct);
            errorMsg = com.torrerio.License.getErrorMessage((result));
        }
        // 连接不成功，触发许可验证失败事件
        if (result != 0) {
            fireLicenseVerifyFailed(new LicenseVerifyFailedEvent(this, result, errorMsg));

        }

        return result;

    }

    /**
     * 判断当前 License 的有效性，即调用连接方法后进行的验证。
     *
     * @return 返回验证结果，0 表示成功，否则为错误码。
     */
    public int verify() {
        int result = defaultErrorCode;
        String errorMsg = "";
        if (nativeLicense != null) {
            result = nativeLicense.verify();
            errorMsg = com.torrerio.License.getErrorMessage((result));
        }
        //验证不成功，触发许可验证失败事件
        if (result != 0) {
            fireLicenseVerifyFailed(new LicenseVerifyFailedEvent(this, result, errorMsg));
        }

        return result;
    }

    /**
     * 返回连接成功的 License 信息。
     *
     * @return 返回 LicenseFeatureInfo 对象，用于描述当前连接成功的 License。
     */
    public LicenseFeatureInfo getFeatureInfo() {
        LicenseFeatureInfo result = null;
        // Returns null when the native license reports no feature info.
        if (nativeLicense != null && nativeLicense.getFeatureInfo() != null) {
            result = LicenseFeatureInfo.fromNativeInfo(nativeLicense.getFeatureInfo());
        }
        return result;
    }

    /**
     * 断开与 License 的连接，表示需要释放当前 License。
     */
    public void disconnect() {
        if (nativeLicense != null) {
            nativeLicense.disconnect();
        }
    }

    /**
     * 获取 License 绑定用户。
     *
     * @return 返回 License 绑定用户的字符串。
     */
    public String getUser() {
        String result = "";
        if (nativeLicense != null) {
            result = nativeLicense.getUser();
        }
        return result;
    }

    /**
     * 获取 License 绑定机构。
     *
     * @return 返回 License 绑定机构的字符串。
     */
    public String getCompany() {
        String result = "";
        if (nativeLicense != null) {
            result = nativeLicense.getCompany();
        }
        return result;
    }

    public Boolean isCloudLicense() {
        // The value is returned boxed but is never null.
        boolean isCloudLicense = false;
        if (nativeLicense != null) {
            isCloudLicense = nativeLicense.isCloudLicense();
        }
        return isCloudLicense;
    }

    /**
     * 根据错误码获取错误描述。
     *
     * @param errorCode 错误码。
     * @return 返回具体的错误信息。
     */
    public static String getErrorMessage(int errorCode) {
        return com.torrerio.License.getErrorMessage(errorCode);
    }

    /**
     * 获取连接失败的具体描述。当 Connect 函数和 Verify 函数的返回值不为 0 时，可通过此函数获取详细的错误描述。
     *
     * @param errorCode 错误标识。
     * @return 返回具体的错误信息。
     */
    public String getConnectErrorMessage(int errorCode) {
        String result = "";
        if (nativeLicense != null) {
            // Same lookup as the static getErrorMessage, except that it gives "" when
            // nativeLicense is null.
            result = com.torrerio.License.getErrorMessage(errorCode);
        }
        return result;
    }

    /**
     * 获取指定 Element 中第一个匹配指定名称 Element 的子节点。
     *
     * @param element 父路径。
     * @param tag     请求区分大小写的标记名称。
     * @return 和父路径下标签名称指定的名称匹配的 Element 元素。
     */
    public static Element getFirstElementByName(Element element, String tag) {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children. The result is null when no element matches, and the cast holds because that
        // list contains only elements.
        return (Element) getFirstNode(element.getElementsByTagName(tag));

    }

    private static Node getFirstNode(NodeList nodeList) {
        Node firstNode;
        if (nodeList != null && nodeList.getLength() >= 1) {
            firstNode = nodeList.item(0);
        } else {
            firstNode = null;
        }
        return firstNode;
    }

    @Override
    public String toString() {
        return "License";
    }

    /**
     * Listener registration is static and synchronized, and duplicates are ignored.
     */
    public static synchronized void addLicenseVerifyFailedListener(LicenseVerifyFailedListener l) {
        if (verifyFailedListeners == null) {
            verifyFailedListeners = new Vector<LicenseVerifyFailedListener>();
        }
        if (!verifyFailedListeners.contains(l)) {
            verifyFailedListeners.add(l);
        }
    }

    public static synchronized void removeLicenseVerifyFailedListener(LicenseVerifyFailedListener l) {
        if (verifyFailedListeners != null && verifyFailedListeners.contains(l)) {
            verifyFailedListeners.remove(l);
        }
    }

    protected static void fireLicenseVerifyFailed(LicenseVerifyFailedEvent e) {
        if (verifyFailedListeners != null) {
            Vector<LicenseVerifyFailedListener> targets = verifyFailedListeners;

            // The size is read once, so listeners added during dispatch are not called for this
            // event.
            int count = targets.size();
            for (int i = 0; i < count; i++) {
                LicenseVerifyFailedListener target = (LicenseVerifyFailedListener) targets.elementAt(i);
                target.licenseVerifyFailed(e);
            }
        }
    }

    // discarded

    /**
     * 获取许可连接验证间隔时间或心跳周期。
     *
     * @return 始终返回 0。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public static int getConnectionHeartbeat() {
        // The deprecated members from here to setLicenseConnectMode return fixed values and their
        // setters ignore the argument. None of them reach the native license.
        return 0;
    }

    /**
     * 设置许可连接的验证间隔时间或心跳周期。
     *
     * @param value 许可连接验证间隔时间，单位为分钟。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public static void setConnectionHeartbeat(int value) {
    }

    /**
     * 获取当前 iObjects 的版本号。
     *
     * @return iObjects 的版本号。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public ProductVersion getVersion() {
        return ProductVersion.V600;
    }

    /**
     * 获取当前 iObjects 产品的类型。
     *
     * @return iObjects 产品的类型。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public ProductType getProduct() {
        return ProductType.IOBJECTS_CORE_DEVELOP;
    }

    /**
     * 获取加密方式。
     *
     * @return 获取加密方式。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public LicenseMode getLicenseMode() {
        return LicenseMode.NOLICENSE;
    }

    /**
     * 获取硬件加密狗的类型。
     *
     * @return 获取硬件加密狗的类型。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public HardwareKeyType getKeyType() {
        return HardwareKeyType.INVALIDTYPE;
    }

    /**
     * 获取当前加密硬件的物理地址或者硬件序列号。
     *
     * @return 当前加密硬件的物理地址或者硬件序列号。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public String getIdentifyCode() {
        return "";
    }

    /**
     * 获取当前 License 的过期日期。
     *
     * @return 始终返回当前日期。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public Date getExpiredDate() {
        return new Date();
    }

    /**
     * 获取服务器类型 License 实例化的服务器名称。
     *
     * @return services name and port
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public String getLicenseServer() {
        return "";
    }

    /**
     * 服务器类型 License 可使用的连接数上限。
     *
     * @return the max count of connect
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public int getMaxConnection() {
        return 0;
    }

    /**
     * 获取服务时连接的 License 服务器的地址。
     *
     * @return string
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public static String getLicenseConnectServer() {
        return "";
    }

    /**
     * 设置服务时需要连接的 License 服务器的地址。
     *
     * @param value LicenseServer 实例。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public static void setLicenseConnectServer(String value) {
    }

    /**
     * 返回当前的 License 连接模式。
     *
     * @return 返回当前的 License 连接模式。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public static LicenseConnectMode getLicenseConnectMode() {
        return LicenseConnectMode.DEFAULT;
    }

    /**
     * 设置许可连接模式。
     *
     * @param value 许可连接模式。
     * @deprecated 该方法已废弃。
     */
    @Deprecated
    public static void setLicenseConnectMode(LicenseConnectMode value) {
    }

    /**
     * 获取指定的 License 文件的全路径（包括文件名及扩展名）。
     *
     * @return 指定的 License 文件的全路径
     */
    public static String getSpecifyLicenseFilePath() {
        // The license file path and XML are held by com.torrerio.LicenseFileServiceImpl; these
        // static methods only forward to it.
        return com.torrerio.LicenseFileServiceImpl.getSpecifyLicenseFilePath();
    }

    /**
     * 设置指定的 License 文件的全路径（包括文件名及扩展名）。
     *
     * @param value Activation file path.
     */
    public static void setSpecifyLicenseFilePath(String value) {
        com.torrerio.LicenseFileServiceImpl.setSpecifyLicenseFilePath(value);
    }

    /**
     * 获取指定的 License 的签名缓冲区。
     *
     * @return the signature buffer of the license that needs to be requested
     */
    public static String getSpecifyLicenseXML() {
        return com.torrerio.LicenseFileServiceImpl.getSpecifyLicenseXML();

    }

    /**
     * 设定需要处理请求的 License 的签名缓冲区。
     *
     * @param value the signature buffer of the license that needs to be requested
     */
    public static void setSpecifyLicenseXML(String value) {
        com.torrerio.LicenseFileServiceImpl.setSpecifyLicenseXML(value);
    }

}
