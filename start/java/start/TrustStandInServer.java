package start;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.server.StandInServer;

/**
 * Surefire listener: makes the JVM trust the stand-in server's certificate authority before any
 * test class, and so any OkHttpClient, is loaded.
 */
public class TrustStandInServer extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandInServer.trust();
    }
}
