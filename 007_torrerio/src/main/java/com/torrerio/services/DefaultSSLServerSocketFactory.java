/*
 * At class load, builds a TLS server socket factory whose only key is a freshly generated 2048-bit
 * RSA pair with a self-signed certificate, so each JVM start presents a new certificate. The
 * static block chains generateKeyPair, generateCertificate and createKeyStore, then hands the key
 * store to a key manager. The three createServerSocket overloads delegate to the resulting
 * factory. If any setup step fails the exception is only logged, socketFactory stays null, and
 * every later createServerSocket call throws NullPointerException.
 */
package com.torrerio.services;

import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.slf4j.cal10n.LocLogger;

/**
 * 默认的SSL服务端Socket工厂类
 * 
 */
public class DefaultSSLServerSocketFactory {
    /**
     * Assigned only by the static block and shared by all three overloads.
     */
    private static SSLServerSocketFactory socketFactory;
    private static LocLogger logger = LogUtil.getLocLogger(DefaultSSLServerSocketFactory.class);
    
    //静态构造初始化ServerSocketFactory
    static{
        try{
            KeyPair keyPair = generateKeyPair();
            X509Certificate x509Certificate = generateCertificate(keyPair);
            KeyStore keyStore = createKeyStore(keyPair, x509Certificate);
            SSLContext context = SSLContext.getInstance("TLS");
            
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The password given here must match the one used for the key entry in createKeyStore,
            // or the key manager cannot recover the private key.
            keyManagerFactory.init(keyStore, new char[0]);
            // Null trust managers and a null SecureRandom make SSLContext fall back to the
            // platform defaults.
            context.init(keyManagerFactory.getKeyManagers(), null, null);

            socketFactory = context.getServerSocketFactory();
        }catch(Exception exp){
            logger.warn(exp.getMessage(), exp);
        }
    }
    
    /**
     * 创建服务端Socket
     * @param port 端口
     * @return Socket
     * @throws IOException IO异常
     */
    public static ServerSocket createServerSocket(int port) throws IOException{
        // Binds the given port right away.
        return socketFactory.createServerSocket(port);
    }
    
    /**
     * 创建服务端Socket
     * @param port 端口
     * @param backlog 等待队列
     * @param ifAddress 地址
     * @return Socket
     * @throws IOException IO异常
     */
    public static ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException{
        return socketFactory.createServerSocket(port, backlog, ifAddress);
    }
    
    /**
     * 创建服务端socket
     * @return Socket
     * @throws IOException IO异常
     */
    public static ServerSocket createServerSocket() throws IOException{
        // Returns an unbound socket, and the caller must call bind before accepting connections.
        return socketFactory.createServerSocket();
    }
    
    private static KeyPair generateKeyPair() throws NoSuchAlgorithmException{
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        return keyPairGenerator.generateKeyPair();
    }
    
    private static X509Certificate generateCertificate(KeyPair keyPair) throws CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException{

        X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
        // The serial is the current time in milliseconds, so two certificates generated in the
        // same millisecond would share a serial.
        v3CertGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        v3CertGen.setIssuerDN(new X509Principal("CN=SelfSigned"));
        // Backdated by 10 seconds, so a peer whose clock runs up to 10 seconds behind still sees
        // the certificate as already valid.
        v3CertGen.setNotBefore(new Date(System.currentTimeMillis() - 10000));
        // 1000L * 365 * 24 * 60 * 60 * 1000 = 31,536,000,000,000 ms, which is 1000 years of 365
        // days. The leading L keeps the product in long arithmetic, because it would overflow an
        // int.
        v3CertGen.setNotAfter(new Date(System.currentTimeMillis() + (1000L * 365 * 24 * 60 * 60 * 1000)));
        v3CertGen.setSubjectDN(new X509Principal("CN=SelfSigned"));

        v3CertGen.setPublicKey(keyPair.getPublic());
        // SHA256WithRSA matches the RSA key from generateKeyPair.
        v3CertGen.setSignatureAlgorithm("SHA256WithRSA");


        return v3CertGen.generate(keyPair.getPrivate());
    }
    
    private static KeyStore createKeyStore(KeyPair keyPair, X509Certificate x509Certificate) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException{
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        // Loading from a null stream creates an empty in-memory store. This is required before
        // setKeyEntry, which otherwise throws KeyStoreException.
        keyStore.load(null, new char[0]);
        // The chain holds just the one self-signed certificate, stored under a fixed alias.
        keyStore.setKeyEntry("keyAlias", keyPair.getPrivate(), new char[0], new Certificate[]{x509Certificate});
        return keyStore;
    }
}
