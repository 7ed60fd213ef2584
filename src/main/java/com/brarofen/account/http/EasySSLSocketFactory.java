/*
 * Builds TLS sockets from its own SSLContext, whose trust managers come from the given key store,
 * and checks each wrapped connection with the hostname verifier inherited from the Apache parent.
 */
package com.brarofen.account.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class EasySSLSocketFactory extends SSLSocketFactory {  
  
	/**
	 * Initialized before the constructor body runs; getInstance may throw
	 * NoSuchAlgorithmException, which is why the constructor declares it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");  
	  
	public EasySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {  
		super(truststore);  
	  
		// a null truststore falls back to the system's trusted certificates
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());  
		trustManagerFactory.init(truststore);  
	  
		// Null key managers mean no client certificate is offered, and a null SecureRandom lets
		// the provider pick its default.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);  
	}  
  
	@Override  
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {  
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// TLS is layered over the already connected socket first; if the certificate does not
		// match host, verify throws an IOException and the socket is not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}  
	  
	@Override  
	public Socket createSocket() throws IOException {  
		// Unconnected socket from the same context, so it uses the same trust managers.
		return sslContext.getSocketFactory().createSocket();  
	} 
	  
}
