package de.melrivia.termino;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the feed stand-in of stubs/ on the sample file once for the whole test run, on a free
 * port of localhost, and points termino.base at it before TerminoWidget is loaded.
 */
public class FeedStandIn extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("termino.base") != null) return;
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = free.getLocalPort(); }
        Process feed = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/WidgetFeed.java", String.valueOf(port), "stubs/events.tsv").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(feed::destroy));
        for (int tries = 0; ; tries++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) { break; }
            catch (IOException e) {
                if (tries > 300 || !feed.isAlive()) throw e;
                Thread.sleep(100);
            }
        }
        System.setProperty("termino.base", "http://127.0.0.1:" + port);
    }
}
