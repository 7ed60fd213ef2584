/*
 * Layers TLS over an AsyncRawSocket using an SSLEngine in client mode, behind the same AsyncSocket
 * interface. connect opens the raw socket; its onConnected starts the handshake, and the handshake
 * loop advances each time the raw socket finishes a write or delivers data. Once the engine stops
 * handshaking, the peer chain is checked with the platform default trust managers and a strict
 * hostname check against host, and only then is the outer listener told onConnected. After that,
 * write encrypts caller data into netOutBuffer, and incoming bytes are decrypted into readBuffer
 * and passed to the listener.
 */
package com.brarofen.net;

import android.os.Build;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class AsyncSSLSocket implements AsyncSocket {

	/**
	 * Shared by all sockets; on versions up to ICE_CREAM_SANDWICH_MR1, or when the Default context
	 * cannot be obtained, a TLS context with its own trust manager is built instead.
	 */
	static SSLContext defaultSSLContext;

	static {
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				throw new Exception();
			}
			defaultSSLContext = SSLContext.getInstance("Default");			
		} catch (Exception ex) {
			try {
				defaultSSLContext = SSLContext.getInstance("TLS");
				TrustManager[] trustAllCerts = new TrustManager[] {
						new X509TrustManager() {
							public X509Certificate[] getAcceptedIssuers() {
								return new X509Certificate[0];
							}

							public void checkClientTrusted(
									X509Certificate[] certs, String authType) {
							}

							public void checkServerTrusted(
									X509Certificate[] certs, String authType) {
								for (X509Certificate cert : certs) {
									if (cert != null && cert.getCriticalExtensionOIDs() != null) {
										cert.getCriticalExtensionOIDs().remove("2.5.29.15");
									}
								}
							}
						} };
				defaultSSLContext.init(null, trustAllCerts, null);
			} catch (Exception ex2) {
				ex.printStackTrace();
				ex2.printStackTrace();
			}
		}
	}

	private final SSLEngine sslEngine = defaultSSLContext.createSSLEngine();

	private final String host;
	private final Listener listener;
	private final AsyncSocket socket;

	/**
	 * False until peer verification succeeds; decides whether raw socket callbacks feed the
	 * handshake loop or data handling.
	 */
	private boolean handshakeComplete;
	/**
	 * Encrypted input; during the handshake it is replaced by the raw socket's buffer, which
	 * arrives in fill mode with position equal to the bytes held.
	 */
	private ByteBuffer netInBuffer;
	private ByteBuffer netOutBuffer;
	/**
	 * Plaintext given to write, kept so bytes the engine did not consume can be wrapped on the
	 * next onWriteComplete.
	 */
	private ByteBuffer writeBuffer;
	/**
	 * Decrypted output, 64 KiB at first; cleared before every unwrap, so the listener must use its
	 * contents within onReadData.
	 */
	private ByteBuffer readBuffer;
	private SSLEngineResult.HandshakeStatus handshakeStatus;

	public AsyncSSLSocket(final Listener listener, String host, int port) {
		SSLEngineSNIConfigurator.configureEngine(sslEngine, host, port);
		sslEngine.setUseClientMode(true);
		this.listener = listener;
		this.host = host;
		this.netInBuffer = ByteBuffer.allocate(calculateAlloc(0));
		this.netOutBuffer = ByteBuffer.allocate(calculateAlloc(0));
		this.writeBuffer = ByteBuffer.allocate(calculateAlloc(0));
		this.readBuffer = ByteBuffer.allocate(64 * 1024);
		this.socket = new AsyncRawSocket(new Listener() {
			@Override
			public void onConnected() {
				startHandshake();
			}

			@Override
			public void onError(HttpException e) {
				AsyncSSLSocket.this.listener.onError(e);
			}

			@Override
			public void onDisconnect() {
				AsyncSSLSocket.this.listener.onDisconnect();
			}

			// After the handshake, keeps wrapping writeBuffer until the engine has consumed all of
			// it, then reports completion; during the handshake a finished write lets the loop
			// continue.
			@Override
			public void onWriteComplete() {
				if (handshakeComplete) {
					if (writeBuffer.hasRemaining()) {
						write(writeBuffer);
					} else {
						listener.onWriteComplete();
					}
				} else {
					try {
						handshake();
					} catch (IOException ex) {
						listener.onError(new HttpException(
								HttpException.Type.HTTPS_ERROR, ex));
					}
				}
			}

			@Override
			public void onReadData(ByteBuffer buffer) {
				if (handshakeComplete) {
					AsyncSSLSocket.this.onReadData(buffer);
				} else {
					try {
						netInBuffer = buffer;
						handshake();
					} catch (IOException ex) {
						listener.onError(new HttpException(
								HttpException.Type.HTTPS_ERROR, ex));
					}
				}
			}
		});
	}

	@Override
	public void connect(InetSocketAddress address) {
		socket.connect(address);
	}

	/**
	 * Wraps as much of buffer as fits into netOutBuffer and sends it; plaintext left unconsumed
	 * stays in writeBuffer for onWriteComplete. The record is sent before the status is checked,
	 * so BUFFER_OVERFLOW only grows the buffer for later wraps.
	 */
	@Override
	public void write(ByteBuffer buffer) {
		writeBuffer = buffer;
		netOutBuffer.clear();
		SSLEngineResult engineResult;
		try {
			engineResult = sslEngine.wrap(buffer, netOutBuffer);
		} catch (SSLException ex) {
			listener.onError(new HttpException(HttpException.Type.HTTPS_ERROR,
					ex));
			return;
		}
		netOutBuffer.flip();
		socket.write(netOutBuffer);
		switch (engineResult.getStatus()) {
		case OK:
			if (engineResult.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
				runTasks();
			}
			break;
		case BUFFER_OVERFLOW:
			netOutBuffer = ByteBuffer.allocate(calculateAlloc(netOutBuffer
					.capacity()));
			break;
		default:
			listener.onError(new HttpException(HttpException.Type.HTTPS_ERROR,
					"wrapFail"));
		}
	}

	@Override
	public void close() {
		socket.close();
	}

	@Override
	public boolean isConnected() {
		return socket.isConnected();
	}

	/**
	 * inBuffer is in fill mode, with position counting unread bytes. Each pass flips it, unwraps
	 * one record into readBuffer and compacts the rest back, so the loop ends once every byte is
	 * consumed. BUFFER_UNDERFLOW means only part of a record is left, and it stays in inBuffer
	 * until the next read.
	 */
	private void onReadData(ByteBuffer inBuffer) {
		while (inBuffer.position() != 0) {
			inBuffer.flip();
			readBuffer.clear();
			SSLEngineResult engineResult;
			try {
				engineResult = sslEngine.unwrap(inBuffer, readBuffer);
			} catch (SSLException ex) {
				listener.onError(new HttpException(
						HttpException.Type.HTTPS_ERROR, ex));
				return;
			}
			inBuffer.compact();
			switch (engineResult.getStatus()) {
			case OK:
			case BUFFER_UNDERFLOW:
				// Also called on underflow, when readBuffer may hold no bytes.
				listener.onReadData(readBuffer);
				if (engineResult.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
					runTasks();
				}
				if (engineResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
					return;
				}
				break;
			case BUFFER_OVERFLOW:
				readBuffer = ByteBuffer.allocate(calculateAlloc(readBuffer
						.capacity()));
				break;
			default:
				listener.onError(new HttpException(
						HttpException.Type.HTTPS_ERROR, "unwrapFail"));
				return;
			}
		}
	}

	/**
	 * Grows by half, with 8 KiB when the size is 0: 0 gives 8192, 8192 gives 12288, and 12288
	 * gives 18432.
	 */
	private int calculateAlloc(int currentSize) {
		int alloc = currentSize * 3 / 2;
		if (alloc == 0) {
			alloc = 8 * 1024;
		}
		return alloc;
	}

	private void startHandshake() {
		try {
			sslEngine.beginHandshake();
			handshakeStatus = sslEngine.getHandshakeStatus();
			handshake();
		} catch (Exception ex) {
			listener.onError(new HttpException(HttpException.Type.HTTPS_ERROR,
					ex));
		}
	}

	@SuppressWarnings({ "fallthrough", "deprecation" })
	private void handshake() throws IOException {
		while (!handshakeComplete) {
			switch (handshakeStatus) {
			case NOT_HANDSHAKING:
			case FINISHED:
				// The engine is done. The chain is accepted if any default trust manager passes it
				// and the leaf certificate's CN or DNS subject alt names match host, and the last
				// failure becomes the error cause.
				TrustManager[] trustManagers;
				try {
					TrustManagerFactory trustManagerFactory = TrustManagerFactory
							.getInstance(TrustManagerFactory
									.getDefaultAlgorithm());
					trustManagerFactory.init((KeyStore) null);
					trustManagers = trustManagerFactory.getTrustManagers();
				} catch (Exception ex) {
					listener.onError(new HttpException(
							HttpException.Type.HTTPS_ERROR, ex));
					return;
				}
				Exception peerUnverifiedCause = null;
				boolean peerVerified = false;
				for (TrustManager tm : trustManagers) {
					try {
						X509TrustManager x509TrustManager = (X509TrustManager) tm;
						X509Certificate[] x509Certificates = (X509Certificate[]) sslEngine
								.getSession().getPeerCertificates();
						x509TrustManager.checkServerTrusted(x509Certificates,
								"SSL");
						StrictHostnameVerifier strictHostnameVerifier = new StrictHostnameVerifier();
						strictHostnameVerifier.verify(host, StrictHostnameVerifier
								.getCNs(x509Certificates[0]),
								StrictHostnameVerifier
										.getDNSSubjectAlts(x509Certificates[0]));
						peerVerified = true;
						break;
					} catch (GeneralSecurityException e) {
						peerUnverifiedCause = e;
					} catch (SSLException e) {
						peerUnverifiedCause = e;
					}
				}
				if (peerVerified) {
					handshakeComplete = true;
					listener.onConnected();
					return;
				}
				listener.onError(new HttpException(
						HttpException.Type.HTTPS_ERROR, peerUnverifiedCause));
				return;
			// On OK the handshake record is sent and the loop waits for onWriteComplete; on
			// overflow netOutBuffer grows and the wrap is retried.
			case NEED_WRAP:
				netOutBuffer.clear();
				SSLEngineResult engineResult = sslEngine.wrap(writeBuffer,
						netOutBuffer);
				netOutBuffer.flip();
				switch (engineResult.getStatus()) {
				case OK:
					handshakeStatus = engineResult.getHandshakeStatus();
					socket.write(netOutBuffer);
					return;
				case BUFFER_OVERFLOW:
					netOutBuffer = ByteBuffer.allocate(calculateAlloc(netOutBuffer.capacity()));							
					continue;
				case CLOSED:
					listener.onError(new HttpException(
							HttpException.Type.HTTPS_ERROR, "wrapFailed"));
					return;
				default:
					continue;
				}				
			case NEED_UNWRAP:
				// Nothing buffered yet: reset and wait for the next onReadData to supply bytes.
				if (netInBuffer.position() == 0) {
					netInBuffer.clear();
					return;
				}
				// flip and compact keep netInBuffer in fill mode around unwrap, so an incomplete
				// record survives until more data arrives.
				netInBuffer.flip();
				SSLEngineResult status = sslEngine.unwrap(netInBuffer,
						readBuffer);
				netInBuffer.compact();
				switch (status.getStatus()) {
				case OK:
					handshakeStatus = status.getHandshakeStatus();
					continue;
				case BUFFER_UNDERFLOW:
					return;
				case BUFFER_OVERFLOW:
					readBuffer = ByteBuffer.allocate(calculateAlloc(readBuffer
									.capacity()));
					break;
				case CLOSED:
					listener.onError(new HttpException(
							HttpException.Type.HTTPS_ERROR, "unwrapFailed"));
					return;
				default:
					break;
				}
			case NEED_TASK:		
				handshakeStatus = runTasks();
				continue;
			default:
				throw new IllegalStateException("ssl.invalidStatus");
			}
		}
	}

	/**
	 * Runs the engine's delegated tasks synchronously on the calling thread and returns the
	 * handshake status that follows.
	 */
	private SSLEngineResult.HandshakeStatus runTasks() {
		Runnable runnable;
		while ((runnable = sslEngine.getDelegatedTask()) != null) {
			runnable.run();
		}
		return sslEngine.getHandshakeStatus();
	}
}
