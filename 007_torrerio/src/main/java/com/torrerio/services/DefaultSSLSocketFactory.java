/*
 * At class load, builds a TLS client socket factory from an SSLContext with no key managers, so no
 * client certificate is offered, using the trust manager returned by createTrustManager. Both
 * createSocket overloads delegate to that factory. A setup failure is only logged, which leaves
 * socketFactory null, so later createSocket calls throw NullPointerException.
 */
package com.torrerio.services;

import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.cal10n.LocLogger;

/**
 * 默认SSL安全网络连接生成工厂类
 */
public class DefaultSSLSocketFactory {
    private static SSLSocketFactory socketFactory;
    private static LocLogger logger = LogUtil.getLocLogger(DefaultSSLSocketFactory.class);
    
    //静态构造初始化SocketFactory
    static{
        try{
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager trustManagers[] = createTrustManager();
            // A null SecureRandom makes SSLContext use the platform default.
            context.init(null, trustManagers, null);
            socketFactory = context.getSocketFactory();
        }catch(Exception exp){
            logger.warn(exp.getMessage(), exp);
        }
    }
    
    /**
     * 创建网络连接
     * @param host 连接的远程计算机主机名
     * @param port 连接的远程计算机端口
     * @return Socket
     * @throws UnknownHostException 没有指定IP地址且未提供主机名
     * @throws IOException IO错误
     */
    public static Socket createSocket(String host, int port) throws UnknownHostException, IOException{
        // Resolves the host, connects immediately and returns a socket that is ready for the
        // handshake.
        return socketFactory.createSocket(host, port);
    }
    
    /**
     * 创建网络连接
     * @return Socket
     * @throws IOException IO错误
     */
    public static Socket createSocket() throws IOException{
        // Returns an unconnected socket, and the caller must connect it before use.
        return socketFactory.createSocket();
    }
    
    protected static TrustManager[] createTrustManager(){
        // Returns a one-element array, the shape SSLContext.init expects.
        TrustManager trustAllCerts[] = new TrustManager[1];
        trustAllCerts[0] = new X509TrustManager(){
            public X509Certificate[] getAcceptedIssuers(){
                return null;
            }

            public void checkClientTrusted(X509Certificate certs[], String authType) throws CertificateException{
                if(certs != null && certs.length == 0){
                    throw new CertificateException();
                }
                
                logger.debug("TrustManager.TrustedAll");
            }

            public void checkServerTrusted(X509Certificate certs[], String authType) throws CertificateException{
                if(certs != null && certs.length == 0){
                    throw new CertificateException();
                }
                
                logger.debug("TrustManager.TrustedAll");
            }
        };

        return trustAllCerts;
    }
}
