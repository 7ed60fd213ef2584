/*
 * Runs the JDK's keytool once to make an EC CA in server.p12, then copies only its certificate
 * into trust.p12 (written to a .tmp file, then renamed). For each new host, keytool adds a key
 * pair signed by that CA, with a DNS or IP SAN. factory builds an SSLContext from a key store
 * holding just that host's entry and caches the socket factory per host. serverSocket wraps a
 * CONNECT socket in server mode and finishes the handshake. Hosts with characters outside
 * [a-z0-9.:-] are refused.
 */
package com.brarofen.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The stand-in server's TLS: a local CA (made once with the JDK's keytool) and, per host asked for,
 * a certificate it signs. The CA alone sits in trust.p12, the trust store {@link
 * StandInServer#pointJvmAt} gives the JVM. Kept in the folder named by "standin.tls"
 * (target/standin-tls by default).
 */
class StandInTls {

  static final String PASSWORD = "standin";
  private static final String CA = "standin-ca";

  private final Map<String, SSLSocketFactory> factories = new HashMap<String, SSLSocketFactory>();

  StandInTls() throws IOException {
    trustStore();
  }

  static File dir() {
    return new File(System.getProperty("standin.tls", "target/standin-tls")).getAbsoluteFile();
  }

  /** The trust store holding the local CA, both made on first use. */
  static synchronized File trustStore() throws IOException {
    File trustStore = new File(dir(), "trust.p12");
    if (trustStore.isFile()) {
      return trustStore;
    }
    try {
      dir().mkdirs();
      if (!keyStoreFile().isFile()) {
        keytool("-genkeypair", "-alias", CA, "-dname", "CN=Stand-in CA", "-ext", "bc:c");
      }
      KeyStore trust = KeyStore.getInstance("PKCS12");
      trust.load(null, null);
      trust.setCertificateEntry(CA, load().getCertificate(CA));
      File temporary = new File(dir(), "trust.p12.tmp");
      OutputStream out = new FileOutputStream(temporary);
      try {
        trust.store(out, PASSWORD.toCharArray());
      } finally {
        out.close();
      }
      temporary.renameTo(trustStore);
      return trustStore;
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /** Ends TLS on a CONNECT tunnel to host with a certificate for that host. */
  SSLSocket serverSocket(Socket socket, String host) throws IOException {
    SSLSocket ssl = (SSLSocket) factory(host).createSocket(socket, host, socket.getPort(), true);
    ssl.setUseClientMode(false);
    ssl.startHandshake();
    return ssl;
  }

  /** TLS with the certificate of host, made on first use. */
  private synchronized SSLSocketFactory factory(String host) throws IOException {
    SSLSocketFactory factory = factories.get(host);
    if (factory != null) {
      return factory;
    }
    if (!host.matches("[a-z0-9.:-]+")) {
      throw new IOException("no certificate for " + host);
    }
    try {
      synchronized (StandInTls.class) {
        KeyStore keys = load();
        if (!keys.containsAlias(host)) {
          boolean ip = host.matches("[0-9.]+") || host.contains(":");
          keytool("-genkeypair", "-alias", host, "-dname", "CN=" + host.replace(':', '-'),
              "-ext", "SAN=" + (ip ? "ip:" : "dns:") + host, "-signer", CA, "-signerkeypass", PASSWORD);
          keys = load();
        }
        KeyStore one = KeyStore.getInstance("PKCS12");
        one.load(null, null);
        one.setKeyEntry(host, keys.getKey(host, PASSWORD.toCharArray()), PASSWORD.toCharArray(),
            keys.getCertificateChain(host));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(one, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        factory = context.getSocketFactory();
      }
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
    factories.put(host, factory);
    return factory;
  }

  private static File keyStoreFile() {
    return new File(dir(), "server.p12");
  }

  private static KeyStore load() throws IOException, GeneralSecurityException {
    KeyStore store = KeyStore.getInstance("PKCS12");
    InputStream in = new FileInputStream(keyStoreFile());
    try {
      store.load(in, PASSWORD.toCharArray());
    } finally {
      in.close();
    }
    return store;
  }

  private static void keytool(String... args) throws IOException {
    List<String> command = new ArrayList<String>();
    command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
    command.addAll(Arrays.asList(args));
    command.addAll(Arrays.asList("-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
        "-storetype", "PKCS12", "-keystore", keyStoreFile().getPath(), "-storepass", PASSWORD));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    try {
      byte[] output = process.getInputStream().readAllBytes();
      if (process.waitFor() != 0) {
        throw new IOException("keytool failed: " + new String(output));
      }
    } catch (InterruptedException e) {
      throw new IOException(e);
    }
  }
}
