package com.brarofen.standin;

import android.os.Looper;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server of one test: started before it on this new folder as its data folder, the
 * JVM pointed at it, closed after it.
 */
public class StandInRule extends TemporaryFolder {

  private StandInServer server;

  @Override
  protected void before() throws Throwable {
    super.before();
    server = new StandInServer(getRoot(), 0);
    StandInServer.pointJvmAt(server.getAddress());
  }

  @Override
  protected void after() {
    try {
      close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    super.after();
  }

  /** Closes the server before the test ends, as a server gone. */
  public void close() throws IOException {
    server.close();
  }

  /** The file at PATH under the data folder (HOST/PATH: what http(s)://HOST/PATH answers), its folder made. */
  public File file(String path) {
    File file = new File(getRoot(), path);
    file.getParentFile().mkdirs();
    return file;
  }

  /** The server answers PATH (HOST/PATH) with BYTES. */
  public void write(String path, byte[] bytes) throws IOException {
    Files.write(file(path).toPath(), bytes);
  }

  public void write(String path, String text) throws IOException {
    write(path, text.getBytes(StandardCharsets.UTF_8));
  }

  /** Runs the main looper until the condition holds, ten seconds at most. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
