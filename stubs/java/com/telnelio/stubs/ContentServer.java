// Stand-in for the app's content servers, not part of the app: see the class comment and README.
package com.telnelio.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's content servers (the hosts of LoadingActivity's LOADING_IMG and
 * CHECK_UPDATE_URL and of HomeFragment's IMG_URL): an HTTP proxy on this machine that answers
 * every URL, whatever its host, with the file at the URL's path under a root folder (stubs/files),
 * or 404. The app reaches it through the JVM's http.proxyHost and http.proxyPort, so no URL in the
 * code changes.
 */
public class ContentServer {
    private final HttpServer server;

    public ContentServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Sends the JVM's plain HTTP requests through this server.
     */
    public ContentServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
