/*
 * Sends one HTML email through a configured SMTP server as a Callable task and maps the outcome to
 * a MailUtil.MailStatus. send builds an HtmlEmail from the server settings and the message,
 * applies SSL or STARTTLS, and sends it. An EmailException is logged and its deepest cause is
 * turned into a status. Any other exception propagates to the caller. call just delegates to send.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.EmailMessage;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalSMTPServer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.Callable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.slf4j.cal10n.LocLogger;

/**
 * 邮件发送任务
 *
 */
class MailTask implements Callable {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(MailUtil.class, resourceManager);
    private static final String UTF8_ENCODING = "UTF-8";

    private IportalSMTPServer smtpServer;
    private EmailMessage emailMessage;

    public MailTask(IportalSMTPServer smtpServer, EmailMessage emailMessage) {
        this.smtpServer = smtpServer;
        this.emailMessage = emailMessage;
    }

    public MailUtil.MailStatus send() throws Exception {
        try {
            HtmlEmail mail = new HtmlEmail();
            // 配置邮件基本信息
            // 字符集
            mail.setCharset(UTF8_ENCODING);
            // 服务器名称
            mail.setHostName(smtpServer.host);
            //服务器端口
            mail.setSmtpPort(smtpServer.port);
            // 配置邮件身份凭证
            mail.setAuthentication(smtpServer.userName, smtpServer.password);
            mail.setDebug(false);
            //邮件接收人
            if (CollectionUtils.isNotEmpty(emailMessage.recipients)) {
                for (String recipient : emailMessage.recipients) {
                    mail.addTo(recipient);
                }
            }
            //发件人
            mail.setFrom(smtpServer.senderAddr, smtpServer.senderName, UTF8_ENCODING);
            mail.setSubject(emailMessage.subject);    //邮件主题
            mail.setHtmlMsg(emailMessage.content); //邮件内容
            // 开启安全连接，TLS 或 SSL
            configureSecurity(mail);
            mail.send();
        } catch (EmailException e) {
            logger.warn(e.getMessage(), e);
            // 获取原因
            Throwable cause = null;
            Throwable curCause = e.getCause();
            while (curCause != null && curCause != cause) {
                cause = curCause;
                curCause = curCause.getCause();
            }
            return toMailStatus(cause);
        }
        return MailUtil.MailStatus.SUCCESS;
    }

    private void configureSecurity(HtmlEmail mail) {
        //未开启安全连接
        if (smtpServer.secureConnection == null) {
            return;
        }
        // Any other enum value falls to default and leaves the mail unsecured, like a null
        // setting. For SSL the configured port is also set as the SSL port, because with
        // SSL-on-connect the library connects on that port.
        switch (smtpServer.secureConnection) {
            //开启smtps（ssl），需要检查服务器验证安全证书
            case SSL:
                mail.setSSLOnConnect(true);
                mail.setSSLCheckServerIdentity(true);
                mail.setSslSmtpPort(String.valueOf(smtpServer.port));
                break;
            //开启Starttls，必需
            case STARTTLS:
                mail.setStartTLSEnabled(true);
                mail.setStartTLSRequired(true);
                mail.setSSLCheckServerIdentity(true);
                break;

            default:
                break;
        }
    }

    private MailUtil.MailStatus toMailStatus(Throwable cause) {
        if (cause == null) {
            return null;
        }
        MailUtil.MailStatus mailStatus;
        // Matches on the simple class name only, so a java.net.UnknownHostException cause yields
        // UNKNOWNHOST, and any unlisted cause type yields FAILED.
        switch (cause.getClass().getSimpleName()) {
            case "UnknownHostException":
                mailStatus = MailUtil.MailStatus.UNKNOWNHOST;
                break;
            case "ConnectException":
                mailStatus = MailUtil.MailStatus.CONNECTERROR;
                break;
            case "SMTPAddressFailedException":
                mailStatus = MailUtil.MailStatus.SMTPADDRESSFAILED;
                break;
            case "AuthenticationFailedException":
                mailStatus = MailUtil.MailStatus.AUTHENTICATIONFAILED;
                break;
            default:
                mailStatus = MailUtil.MailStatus.FAILED;
                break;
        }
        return mailStatus;
    }

    @Override
    public Object call() throws Exception {
        return send();
    }
}
