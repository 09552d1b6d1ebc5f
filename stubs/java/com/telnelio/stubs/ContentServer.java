// Stand-in for the app's content servers, not part of the app: see the class comment and README.
package com.telnelio.stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's content servers (the hosts of LoadingActivity's LOADING_IMG and
 * CHECK_UPDATE_URL and of HomeFragment's IMG_URL): a proxy on this machine that answers every URL,
 * whatever its host, with the file at the URL's path under a root folder (stubs/files), or 404.
 * The app reaches it through the JVM's http and https proxy settings, so no URL in the code
 * changes. HTTPS requests come as CONNECT tunnels to a TLS server whose key and certificate, for
 * the update host, keytool makes once per run; the JVM's HTTPS trusts that certificate alone.
 */
public class ContentServer {
    private static final String PASSWORD = "stubs-only";
    private static SSLContext tls;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnels;
    private final List<String> served = new CopyOnWriteArrayList<>();

    public ContentServer(final File root) throws IOException {
        HttpHandler files = exchange -> {
            served.add((exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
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
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", files);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", files);
        secure.start();
        tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket client = tunnels.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException stopped) {
                // the server socket was closed by stop()
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** The key pair that keytool makes for update.example, served by the TLS server and trusted. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = new File(Files.createTempDirectory("hosts").toFile(), "hosts.p12");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", "hosts", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=update.example", "-ext", "SAN=dns:update.example").inheritIO().start();
            waitFor(keytool);
            try (InputStream in = new FileInputStream(store)) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, PASSWORD.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(keys, PASSWORD.toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                tmf.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    private static void waitFor(Process keytool) throws IOException {
        try {
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers a CONNECT request with 200, then carries the bytes both ways to the TLS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getByName("127.0.0.1"),
                secure.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0)
                    return;
                head += (char) b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pump(in, target));
            pump(target.getInputStream(), c);
        } catch (IOException closed) {
            // one side went away
        }
    }

    private static void pump(InputStream from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int len; (len = from.read(buf)) != -1; ) {
                to.getOutputStream().write(buf, 0, len);
            }
            to.shutdownOutput();
        } catch (IOException closed) {
            // one side went away
        }
    }

    /**
     * Sends the JVM's HTTP and HTTPS requests through this server.
     */
    public ContentServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return this;
    }

    /** Each URL asked for so far, with its scheme. */
    public List<String> served() {
        return served;
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnels.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
