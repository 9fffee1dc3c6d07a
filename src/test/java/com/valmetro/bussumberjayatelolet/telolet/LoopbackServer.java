/*
 * Runs an in-process JDK HttpServer on a loopback port chosen by the system, with one handler per
 * path registered through the chainable serve(). Each handler counts the request in hits and
 * answers 200 with its fixed body in 1 KB chunks, sleeping before each chunk where asked. close()
 * stops the server with no delay, so the server fits try-with-resources.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

// An HTTP server of the test's own on 127.0.0.1, answering each path with fixed bytes, slowly where asked
final class LoopbackServer implements AutoCloseable {

    /**
     * Shared by all handlers; it is an AtomicInteger because requests run on pool threads.
     */
    final AtomicInteger hits = new AtomicInteger();
    private final HttpServer server;

    LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the actual one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a slow response run alongside other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    LoopbackServer serve(String path, String type, byte[] body, long millisPerKilobyte) {
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", type);
            // The length is declared up front, so the body is sent with a Content-Length rather
            // than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1024) {
                    // The sleep comes before every write: 300 KB at 10 ms takes about three
                    // seconds, and 0 means no delay.
                    Thread.sleep(millisPerKilobyte);
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
