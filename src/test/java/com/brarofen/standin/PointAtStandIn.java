package com.brarofen.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Before any test or Application runs: makes the stand-in's local CA the JVM's trust store, and
 * points the JVM at a stand-in server started by hand (-Dstandin=host:port, README) if one is
 * given. Surefire's JUnit listener.
 */
public class PointAtStandIn extends RunListener {

  @Override
  public void testRunStarted(Description description) throws Exception {
    StandInServer.trustLocalCa();
    String address = System.getProperty("standin");
    if (address != null && !address.isEmpty()) {
      StandInServer.pointJvmAt(address);
    }
  }
}
