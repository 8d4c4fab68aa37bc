/*
 * Serves license requests for mobile and integrated clients and runs background tasks that expire
 * stale license data. `init` must run before `handle`: it creates the two license servlets, seeds
 * the integrated connection counts, purges expired offline entries and starts daemon timers.
 * `handle` forwards `/mobileLicenses` calls directly. A request whose `isMobile` or `isIExpress`
 * header is true is checked against the configured IP rules before `/onLineLicense` calls are
 * forwarded. Timer tasks drop connections idle past ten minutes and, daily at local midnight,
 * delete expired member entries from the XML files in the temp directory. Counts and license flags
 * live in the shared static state of `MobileConnectionInfo` and `ServerLicenseChecker`.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ClientType;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MobileConnectionInfo;
import com.torrerio.server.config.MobileInfo;
import com.torrerio.server.config.MobileOffLineInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.licenses.MobileLicenseJaxrsServletForJersey;
import com.torrerio.services.licenses.OnLineLicenseJaxrsServletForJersey;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One instance owns the IP rule fields, the one-time load flag and the timers, and `handle` runs
 * under the instance lock, so two requests never reload rules or the offline file at the same
 * time.
 */
public class MobileLicenseHandler extends AbstractHandler {
    // 统计最后连接时间的间隔
    private static final long onLinePeriod = 10 * 60 * 1000; // 移动在线用户每次连接时间间隔为10分钟
    /**
     * 7 × 60 × 1000 = 420,000 ms, used as both the first delay and the period of the integrated
     * heartbeat task.
     */
    private static final long iExpressPeriod = 7 * 60 * 1000; // 一体化服务在线用户每次连接时间间隔为7分钟
    // 定义常量
    private static final String memberNodeName = "member";
    private static final String endDateNodeName = "endDate";
    private static final String uuidAttributeName = "uuid";
    private static final String maxConnectCountKey = "max.connect.count";
    /**
     * Supplies the localized text written in the 403 response when an address fails the IP rules.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static String osName = System.getProperty("os.name");
    //定义两个存放离线用户信息的xml文件路径
    private static String authorizedFilePath;
    private static String offLineLicFilePath;
    // 定义锁
    private ReentrantLock lock = new ReentrantLock();
    // 定义多个定时器
    private Timer onLineTimer = null; // 发布的移动在线服务的定时器
    private Timer offLineTimer = null; // 移动离线服务的定时器
    private Timer iExpressOnLineTimer = null; // 一体化在线服务的定时器
    private Timer iExpressOffLineTimer = null; // 一体化离线服务的定时器

    /**
     * These four fields are overwritten from the server config on each mobile request; if the
     * config has no mobile access info they keep their previous values.
     */
    private boolean ipCheckEnabled;
    private String allowRule;
    private String denyRule;
    private boolean allowRuleAvailable;
    private MobileLicenseJaxrsServletForJersey mobileLicenseServlet;
    private OnLineLicenseJaxrsServletForJersey onLineLicenseServlet;
    /**
     * Set after the first integrated-mode request loads the offline license file, so the load and
     * the expiry purge run at most once per instance.
     */
    private boolean offLineInfoLoaded;

    // 注入移动配置的writer
    private MobileConfigWriter mobileConfigWriter = MobileConfigWriter.getInstance();

    //静态代码块，设置authorizedFilePath所指向的文件地址
    static {
        // `uncapitalize` lowercases only the first character, so an OS name beginning with
        // "Windows" becomes "windows..." and matches; the rest of the name keeps its case.
        boolean isWinSys = false;
        //如果是windows系统
        if (StringUtils.uncapitalize(osName).contains("windows")) {
            isWinSys = true;
        }
        if (isWinSys) {
            // On Windows the files sit in the directory named by the TMP environment variable;
            // elsewhere they are dot-prefixed, hidden names under /tmp.
            String tmpPath = new File(System.getenv("TMP")).getPath();
            authorizedFilePath = tmpPath + File.separator + "authoriedFile.xml";
            offLineLicFilePath = tmpPath + File.separator + "iExpressOfflineLicFile.xml";
        } else {
            //如果是linux操作系统
            String tmpPath = "/tmp";
            authorizedFilePath = tmpPath + File.separator + ".authoriedFile.xml";
            offLineLicFilePath = tmpPath + File.separator + ".iExpressOfflineLicFile.xml";
        }
    }

    public MobileLicenseHandler(List<AbstractHandler> handlers) {
        super(handlers);
    }

    public MobileLicenseHandler() {
        super();
    }

    //判断离线授权信息是否过期
    private static boolean isExpired(Node node) {
        // Compares whole days: the stored `endDate` text is parsed as yyyy-MM-dd and today is
        // rebuilt as midnight of the current date, so an entry ending today is not yet expired and
        // only counts as expired from the next day on. An unparseable end date leaves `endDate`
        // null and the entry is treated as not expired.
        Node endDateNode = XMLTool.getChildNode(node, endDateNodeName);
        String endDateValue = endDateNode.getTextContent();
        //设置日期格式化
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date endDate = null;
        try {
            endDate = df.parse(endDateValue);
        } catch (ParseException e) {
            logger.warn(e.getMessage());
        }
        Date nowDate = null;
        //new 出Calendar 对象 默认为当前时间
        Calendar now = Calendar.getInstance();
        try {
            int year = now.get(Calendar.YEAR);
            // `Calendar.MONTH` is zero-based, so 1 is added to form the month number that the
            // yyyy-MM-dd pattern expects.
            int month = now.get(Calendar.MONTH) + 1;
            int day = now.get(Calendar.DAY_OF_MONTH);
            nowDate = df.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
            logger.warn(e.getMessage());
        }

        if (null != endDate) {
            if (endDate.before(nowDate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(FilterConfig filterConfig) {
        // A `ServletException` from either `init` is only logged, and `handle` still forwards to
        // these servlet objects afterwards.
        mobileLicenseServlet = new MobileLicenseJaxrsServletForJersey();
        onLineLicenseServlet = new OnLineLicenseJaxrsServletForJersey();
        try {
            mobileLicenseServlet.init(getServletConfig(filterConfig));
            onLineLicenseServlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }

        //设置一体化最大并发数
        int maxConnectCount = LicenseChecker.getDeliveryCount(); // 授权并发数
        MobileConnectionInfo.setiExpressMaxConnectCount(maxConnectCount);

        //清除过期的xml文件中的离线用户信息
        deleteExpiredAuthorizedInfos(authorizedFilePath, ClientType.IEXPRESS);

        //设置一体化可用并发数
        int usedConnectCount = 0; // 应用并发数
        int availableCount = maxConnectCount - usedConnectCount;
        MobileConnectionInfo.setiExpressAvailableConnectionCount(availableCount);

        // 启动移动在线用户的定时器
        onLineTimer = new Timer(true);
        onLineTimer.schedule(new OnLineLicenseTask(), onLinePeriod, onLinePeriod);
        // 启动移动离线用户的定时器
        offLineTimer = new Timer(true);
        // The first run is delayed until the next local midnight, then repeats every 86,400,000 ms
        // (24 hours).
        offLineTimer.scheduleAtFixedRate(new OffLineLicenseTask(), millisUntilNextDay(), 24 * 60 * 60 * 1000);
        // The integrated timers start only if integrated mode is active at init time; requests
        // cannot start them later.
        if (ServerLicenseChecker.isExpress()) {
            //开启一体化在线用户的定时器
            iExpressOnLineTimer = new Timer(true);
            iExpressOnLineTimer.schedule(new IExpressOnlineTask(HostTool.getConfig(filterConfig.getServletContext())), iExpressPeriod, iExpressPeriod);
            //开启一体化离线用户的定时器
            iExpressOffLineTimer = new Timer(true);
            iExpressOffLineTimer.scheduleAtFixedRate(new IExpressOffLineLicenseTask(), millisUntilNextDay(), 24 * 60 * 60 * 1000);
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The lock is held for the whole call, including the forward to the servlet, so handling
        // is serialized per handler instance.
        lock.lock();
        try {
            //加载并更新离线授权信息
            if (ServerLicenseChecker.isExpress() && !offLineInfoLoaded && offLineLicFilePath != null) {
                String hostName = Tool.getHostName() + "_" + request.getServerPort();
                MobileOffLineInfo offLineInfo = mobileConfigWriter.loadIExpressOffLineLicInfo(offLineLicFilePath, hostName);
                deleteExpiredOffLineInfo(offLineLicFilePath, offLineInfo);
                offLineInfoLoaded = true;
            }

            String requestPath = getPathInfo(request);
            String baseuri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
            // License service calls are forwarded before the mobile-header and IP checks, so these
            // checks never apply to them.
            if (requestPath.startsWith("/mobileLicenses")) {
                WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(baseuri + "/mobileLicenses" + "/*", mobileLicenseServlet);
                requestDispatcher.forward(request, response);
                setHandleFinished(request);
                return;
            }
            // A request without a true `isMobile`/`isIExpress` header returns without
            // `setHandleFinished`, leaving it for later handlers.
            boolean containMobile = isMobileRequest(request);
            if (!containMobile) {
                return;
            }
            // Reloading the rules on every mobile request lets config changes take effect without
            // a restart.
            loadMobileAccessInfo();
            // 校验请求的ip
            String remoteAddr = request.getRemoteAddr();
            // When IP checking is enabled and the address fails the rules, the request gets a 403
            // and is marked handled.
            if (ipCheckEnabled && !isIpAllowed(remoteAddr)) {
                writeForbidden(response, resourceManager.getMessage(Resource.MobileLicenseHandlerIPNotAllowed.name()));
                setHandleFinished(request);
                return;
            }
            // Mobile requests that pass the IP check but are not under `/onLineLicense` fall
            // through unmarked.
            if (requestPath.startsWith("/onLineLicense")) {
                WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(baseuri + "/onLineLicense" + "/*", onLineLicenseServlet);
                requestDispatcher.forward(request, response);
                setHandleFinished(request);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void destroy() {
        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimer = null;
        }
        if (offLineTimer != null) {
            offLineTimer.cancel();
            offLineTimer = null;
        }
    }

    // 定义一个用来清除map集合里面超过10分钟没有响应的map元素
    static class OnLineLicenseTask extends TimerTask {
        @Override
        public void run() {
            //检查移动并发用户map集合里是否有超过10分钟没有响应的map元素
            Date now = new Date();
            // One timestamp is shared by both sweeps, so both maps are judged against the same
            // cutoff.
            removeExpiredMobileConnections(now);
            removeExpiredIExpressConnections(now);
        }

        private void removeExpiredMobileConnections(Date now) {
            Map<String, MobileInfo> mobileConnInfo = MobileConnectionInfo.getMobileConnInfo();
            // Keys are collected first and removed afterwards, so the map is never changed while
            // its entry set is being iterated.
            List<String> expiredKeys = findExpiredConnections(now, mobileConnInfo);
            for (String targetKey : expiredKeys) {
                mobileConnInfo.remove(targetKey);
                // The available-count reset is called once per removed entry, and the map is then
                // written back through the setter.
                MobileConnectionInfo.resetMobileAvaliableConnectCount(true);
            }
            MobileConnectionInfo.setMobileConnInfo(mobileConnInfo);
        }

        private void removeExpiredIExpressConnections(Date now) {
            Map<String, MobileInfo> iExpresssConnInfo = MobileConnectionInfo.getiExpressConnInfo();
            List<String> expiredKeys = findExpiredConnections(now, iExpresssConnInfo);
            for (String targetKey : expiredKeys) {
                iExpresssConnInfo.remove(targetKey);
                MobileConnectionInfo.resetiExpressAvaliableConnectCount(true);
            }
            MobileConnectionInfo.setiExpressConnInfo(iExpresssConnInfo);
        }

        private List<String> findExpiredConnections(Date now, Map<String, MobileInfo> map) {
            List<String> expiredKeys = new ArrayList<>();
            for (Map.Entry<String, MobileInfo> entry : map.entrySet()) {
                String key = entry.getKey();
                MobileInfo value = entry.getValue();
                Date lastConnTime = value.getLastConnectTime();
                // The check is strictly greater than: an entry last seen exactly 600,000 ms ago is
                // kept, and one seen 600,001 ms ago is removed. The integrated map also uses the
                // ten-minute limit here, not `iExpressPeriod`.
                if ((now.getTime() - lastConnTime.getTime()) > onLinePeriod) {
                    expiredKeys.add(key);
                }
            }
            return expiredKeys;
        }
    }

    // 定义一个离线用户清除过期授权信息的任务
    class OffLineLicenseTask extends TimerTask {
        @Override
        public void run() {
            File authorizedFile = new File(authorizedFilePath);
            // If the file does not exist, the task does nothing until the next daily run.
            if (authorizedFile.exists()) {
                Document document = XMLTool.parse(authorizedFile);
                Element rootElement = document.getDocumentElement();
                Node[] memberNodes = XMLTool.getChildNodes(rootElement, memberNodeName);
                // 判断子节点是否过期并且对过期的子节点进行删除操作
                for (Node memberNode : memberNodes) {
                    if (isExpired(memberNode)) {
                        boolean isDeleted = false;
                        Element element = (Element) memberNode;
                        String uuid = element.getAttribute(uuidAttributeName);
                        // The node is matched by its uuid attribute. Each successful delete resets
                        // the mobile available count once and saves the whole document
                        // immediately.
                        isDeleted = mobileConfigWriter.deleteChildNodeByName(rootElement, memberNodeName, uuid);
                        if (isDeleted) {
                            //删除离线到期用户数后重新设置可用并发数
                            MobileConnectionInfo.resetMobileAvaliableConnectCount(true);
                            mobileConfigWriter.saveFile(authorizedFile, document);
                        }
                    }
                }
            }
        }
    }

    //心跳检测授权信息是否过期的任务
    static class IExpressOnlineTask extends TimerTask {

        private Config config;
        private ConfigWriter configWriter;
        //注入一体化离线用户的configWriter
        private MobileConfigWriter mobileConfigWriter = MobileConfigWriter.getInstance();

        //定义构造函数
        public IExpressOnlineTask(Config config) {
            this.config = config;
            //获取一体化在线用户的writer
            this.configWriter = config == null ? null : config.getWriter();
        }

        @Override
        public void run() {
            // 获得一体化在线版授权地址
            IExpressServerInfo expressInfo = config.getiExpressLicenseServer();
            //只有设置了一体化在线用户授权服务器地址,才需要进行授权信息过期检测判断
            if (expressInfo != null) {
                String address = expressInfo.address;
                //客户端检测授权是否过期的心跳请求地址
                address += "services/onLineLicense.rjson" + "?num=" + Math.random();//添加随机数
                //根据心跳检测结果返回的false确定删除授权信息
                String message = null;
                try {
                    message = mobileConfigWriter.sendRequestWithResponse(address, "GET", null);
                } catch (Exception e) {
                    // Any failure of the request, such as an unreachable server, is treated the
                    // same as a "false" reply.
                    message = "false";
                }
                //移除过期用户信息，清除ExpressInfo信息
                if (!Boolean.parseBoolean(message)) {
                    //删除ExpressInfo信息
                    configWriter.removeIExpressServerInfo();
                    //清空ServerLicenseChecker中的ExpressInfo信息
                    ServerLicenseChecker.setLicenseServer(null);
                }
            }
        }
    }

    //定期删除过期的一体化离线用户任务
    class IExpressOffLineLicenseTask extends TimerTask {
        @Override
        public void run() {
            File authorizedFile = new File(offLineLicFilePath);
            if (authorizedFile.exists()) {
                Document document = XMLTool.parse(authorizedFile);
                Element rootElement = document.getDocumentElement();
                Node[] memberNodes = XMLTool.getChildNodes(rootElement, memberNodeName);
                for (Node memberNode : memberNodes) {
                    if (isExpired(memberNode)) {
                        boolean isDeleted = false;
                        Element element = (Element) memberNode;
                        String uuid = element.getAttribute(uuidAttributeName);
                        isDeleted = mobileConfigWriter.deleteChildNodeByName(rootElement, memberNodeName, uuid);
                        if (isDeleted) {
                            mobileConfigWriter.saveFile(authorizedFile, document);
                            //如果当前高级版授权过期了，则设置一体化不再使用离线授权了
                            if (ServerLicenseChecker.isExpress()) {
                                ServerLicenseChecker.setOffLicenseExist(false);
                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * Pulls the IP access settings from the live server config, not from the init-time config.
     */
    private void loadMobileAccessInfo() {
        MobileAccessInfo mobileAccessInfo = getServer().getConfig().getMobileAccessInfo();
        if (mobileAccessInfo != null) {
            ipCheckEnabled = mobileAccessInfo.isEnable();
            allowRule = mobileAccessInfo.getAllowRule();
            denyRule = mobileAccessInfo.getDenyRule();
            allowRuleAvailable = mobileAccessInfo.isAllowRuleAvailable();
        }
    }

    //清除过期的xml文件中的离线用户信息
    private void deleteExpiredAuthorizedInfos(String authorizedFilePath, ClientType clientType) {
        // 加载所有离线授权信息
        List<MobileOffLineInfo> offLineInfoList = mobileConfigWriter.loadAuthorizedInfos(authorizedFilePath, clientType.toString());
        if (offLineInfoList.size() == 0) {
            return;
        }
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // The document that is edited and saved is the one at the class's static
        // `authorizedFilePath`.
        File authorizedInfoFile = new File(MobileLicenseHandler.authorizedFilePath);
        Document doc = XMLTool.parse(authorizedInfoFile);
        Element rootNode = doc.getDocumentElement();
        for (MobileOffLineInfo mobileOffLineInfo : offLineInfoList) {
            String endDateStr = mobileOffLineInfo.getEndDate();
            Date endDate = null;
            try {
                // Unlike `isExpired`, this compares with the current instant. An end date of today
                // parses to that day's midnight, which is already before now, so it counts as
                // expired here.
                endDate = df.parse(endDateStr);
            } catch (ParseException e) {
                logger.warn(e.getMessage());
            }
            //如果日期已经过期则需要删除过期授权信息
            if (endDate != null && endDate.before(now)) {
                // 获取对应的子节点，对该节点进行删除
                String uuid = mobileOffLineInfo.getAppId();
                //需要删除
                if (mobileConfigWriter.deleteChildNodeByName(rootNode, memberNodeName, uuid)) {
                    //持久化存储修改后的xml文档
                    mobileConfigWriter.saveFile(authorizedInfoFile, doc);
                }
            }
        }
    }

    //清除授权过期的一体化离线用户信息
    private void deleteExpiredOffLineInfo(String offLineLicFilePath, MobileOffLineInfo offLineInfo) {
        // Handles only the single offline entry passed in. An empty or null end date returns with
        // no change.
        Date now = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        File authorizedInfoFile = new File(offLineLicFilePath);
        if (authorizedInfoFile.exists()) {
            Document doc = XMLTool.parse(authorizedInfoFile);
            Element rootElement = doc.getDocumentElement();
            String endDateStr = offLineInfo.getEndDate();
            Date endDate = null;
            if (!StringUtils.isNotEmpty(endDateStr)) {
                return;
            }
            try {
                endDate = df.parse(endDateStr);
            } catch (ParseException e) {
                logger.warn(e.getMessage());
            }
            //如果日期已经过期则需要删除过期授权信息
            if (endDate != null && endDate.before(now)) {
                // 获取对应的子节点，对该节点进行删除
                String dock = offLineInfo.getAppId();
                //需要删除
                if (removeChildByUuid(rootElement, memberNodeName, dock)) {
                    //持久化存储修改后的xml文档
                    mobileConfigWriter.saveFile(authorizedInfoFile, doc);
                    //清空ServerLicenseChecker中过期的离线授权信息
                    ServerLicenseChecker.setOffLicenseExist(false);
                }
            }
        }
    }

    /**
     * Sends a 403 status with the message as a UTF-8 HTML body.
     */
    private void writeForbidden(HttpServletResponse response, String msg) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.getWriter().write(msg);
    }

    /**
     * The first header named `isMobile` or `isIExpress` (case-insensitive) decides the result. For
     * example, "isMobile: TRUE" gives true, while "isMobile: 1" gives false. With neither header
     * the result is false.
     */
    private boolean isMobileRequest(HttpServletRequest request) {
        Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            if (StringUtils.equalsIgnoreCase(headerName, "isMobile") || StringUtils.equalsIgnoreCase(headerName, "isIExpress")) {
                return Boolean.parseBoolean(request.getHeader(headerName));
            }
        }
        return false;
    }

    /**
     * In allow mode with a non-empty allow rule, only addresses that match one comma-separated
     * rule pass; an empty allow rule lets every address pass. In deny mode, matching any deny rule
     * rejects the address, and everything else passes.
     */
    private boolean isIpAllowed(String ipAddress) {
        boolean isTrust = true;
        // The address is split on dots. An IPv6 address has no dots and yields one segment, so it
        // matches no four-segment rule: it is rejected in allow mode and passes in deny mode.
        String[] ipAddressStrings = ipAddress.split("\\.");
        if (allowRuleAvailable) {
            if (!StringUtils.isEmpty(allowRule)) {
                //只要ip不在白名单，就过滤
                isTrust = false;
                String[] allowRules = allowRule.split(",");
                for (String currentRule : allowRules) {
                    String[] rules = currentRule.split("\\.");
                    if (matchIpSegments(ipAddressStrings, rules)) {
                        return true;
                    }
                }
            }
        } else {
            if (!StringUtils.isEmpty(denyRule)) {
                String[] denyRules = denyRule.split(",");
                for (String currentRule : denyRules) {
                    String[] rules = currentRule.split("\\.");
                    boolean matchFlag = matchIpSegments(ipAddressStrings, rules);
                    if (matchFlag) {
                        return false;
                    }
                }
            }
        }
        return isTrust;
    }

    /**
     * Both inputs must have the same number of segments, and every address segment must be
     * numeric. Each rule segment is either an inclusive range such as [10-20] (accepting 10
     * through 20), a "*" that accepts anything, or an exact number.
     */
    private boolean matchIpSegments(String[] ipAddressStrings, String[] rules) {
        if (ipAddressStrings.length != rules.length) {
            return false;
        }
        for (String segment : ipAddressStrings) {
            if (!StringUtils.isNumeric(segment)) {
                return false;
            }
        }
        for (int i = 0; i < ipAddressStrings.length; i++) {
            int ipAddress = Integer.parseInt(ipAddressStrings[i]);
            if (rules[i].startsWith("[") && rules[i].endsWith("]")) {
                // This rewrites the rule array in place, but the array is freshly split for each
                // rule, so the change does not carry over to later calls.
                rules[i] = rules[i].replace("[", " ");
                rules[i] = rules[i].replace("]", " ");
                rules[i] = rules[i].trim();
                String[] rulesForEveryGroup = rules[i].split("-");
                int start = Integer.parseInt(rulesForEveryGroup[0]);
                int end = Integer.parseInt(rulesForEveryGroup[1]);
                if (ipAddress >= start && ipAddress <= end) {
                    continue;
                } else {
                    return false;
                }
            }
            if (rules[i].equals("*")) {
                continue;
            }
            // A rule segment that is not a range, "*" or a number makes `parseInt` throw
            // `NumberFormatException`.
            if (ipAddress == Integer.parseInt(rules[i])) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    //计算一体化离线用户授权信息过期的时间值
    private long millisUntilNextDay() {
        // 获取当前时间
        Date now = new Date();
        // Builds the next local midnight from today's year, month and day + 1; Date normalizes
        // overflow, so the last day of a month rolls into the first of the next. The returned gap
        // in ms is the timers' first delay.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // 获取等待的时限内的定时时刻。
        Date nextDay = new Date(year - 1900, month, day + 1);//每天凌晨定时运行，
        long timeLong = nextDay.getTime() - now.getTime();
        return timeLong;
    }

    //清除过期的Xml文件中使用到的方法
    private boolean removeChildByUuid(Node parent, String childToRemoveName, String uuid) {
        // Removes at most one child, the first whose `uuid` child text equals the given value. A
        // null parent or null child list gives false.
        if (parent == null) {
            return false;
        }
        boolean isOk = false;
        // 寻找uuid子节点内容同uuid的子节点元素
        Node[] childs = XMLTool.getChildNodes(parent, childToRemoveName);
        if (childs == null) {
            return false;
        }
        for (Node child : childs) {
            if (child == null) {
                continue;
            }
            Node node = XMLTool.getChildNode(child, "uuid");
            String nodeUuid = node.getTextContent();
            if (nodeUuid != null && nodeUuid.equals(uuid)) {// 找到要删除的元素
                parent.removeChild(child);
                return true;
            }
        }
        return isOk;
    }
}
