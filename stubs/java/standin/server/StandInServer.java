/*
 * Stand-in for every server the app calls: the radio-app.example hosts of ApiUrlString, ip-api, the
 * ad tag host of AdTagHandler and the image, HLS, audio and radio stream URLs its data names. One
 * in-process server on a loopback port, reached through the JVM's proxy settings: plain http comes
 * in absolute form, https as CONNECT and then TLS as the asked host (a certificate per host, signed
 * by a local CA that trust() makes the JVM trust). Answers computed from stubs/data/server-data.json
 * (see Answers).
 */
package standin.server;

import com.google.gson.JsonElement;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class StandInServer {
    private static final String DIR = System.getProperty("java.io.tmpdir") + "/lamusica-standin/";
    private static final String PASSWORD = "changeit";
    private static HeldCertificate ca;

    private final ServerSocket serverSocket;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Map<String, SSLSocketFactory> hostSockets = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Answers answers = new Answers();

    /**
     * Makes the CA once per machine (its PEM with the private key kept under DIR, so every later JVM
     * or Robolectric sandbox reuses the same one) and points the JVM's trust store at a PKCS12 file
     * holding it.
     */
    public static synchronized void trust() {
        if (ca != null) {
            return;
        }
        try {
            Path dir = Files.createDirectories(Paths.get(DIR));
            Path pem = dir.resolve("ca.pem");
            if (!Files.exists(pem)) {
                HeldCertificate made = valid(3650).certificateAuthority(0).commonName("La Musica stand-in CA").build();
                Path temp = Files.createTempFile(dir, "ca", ".tmp");
                Files.writeString(temp, made.certificatePem() + made.privateKeyPkcs8Pem());
                // A link fails if another JVM made the file first; then that one's CA is used.
                try {
                    Files.createLink(pem, temp);
                } catch (IOException alreadyMade) {
                    // kept: the other CA
                }
                Files.delete(temp);
            }
            ca = HeldCertificate.decode(Files.readString(pem));

            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("lamusica-standin-ca", ca.certificate());
            Path temp = Files.createTempFile(dir, "trust", ".tmp");
            try (OutputStream out = Files.newOutputStream(temp)) {
                store.store(out, PASSWORD.toCharArray());
            }
            Path trustStore = dir.resolve("truststore.p12");
            Files.move(temp, trustStore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in CA", e);
        }
    }

    public static StandInServer start() {
        trust();
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    sockets.add(socket);
                    daemon(() -> serve(socket));
                }
            } catch (IOException closed) {
                // stop() closed the server socket
            }
        });
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
            for (Socket socket : sockets) {
                socket.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "METHOD scheme://host/path?query" of every request so far, a request body after a space. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Valid from a day ago for that many days. The time comes from java.time: under Robolectric a
     * System.currentTimeMillis() call outside java.* may read the paused looper clock instead.
     */
    private static HeldCertificate.Builder valid(long days) {
        long now = Instant.now().toEpochMilli();
        return new HeldCertificate.Builder().validityInterval(now - TimeUnit.DAYS.toMillis(1), now + TimeUnit.DAYS.toMillis(days));
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    /** One connection: a CONNECT tunnel switched to TLS, or plain requests, kept alive. */
    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String scheme = "http";
            String line = readLine(in);
            if (line != null && line.startsWith("CONNECT ")) {
                String authority = line.split(" ")[1];
                String host = authority.substring(0, authority.lastIndexOf(':'));
                while (!readLine(in).isEmpty()) {
                    // the CONNECT head, read byte by byte so nothing of the TLS handshake is taken
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) hostSocketFactory(host).createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                in = tls.getInputStream();
                out = tls.getOutputStream();
                scheme = "https";
                line = readLine(in);
            }
            in = new BufferedInputStream(in);
            while (line != null && !line.isEmpty()) {
                if (!exchange(scheme, line, in, out)) {
                    return;
                }
                line = readLine(in);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            sockets.remove(socket);
        }
    }

    private SSLSocketFactory hostSocketFactory(String host) {
        return hostSockets.computeIfAbsent(host, h -> {
            HeldCertificate leaf = valid(7).commonName(h).addSubjectAlternativeName(h).signedBy(ca).build();
            return new HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate()).build().sslSocketFactory();
        });
    }

    /** Reads one request after its request line and answers it; false when the connection must close. */
    private boolean exchange(String scheme, String requestLine, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        Exchange x = new Exchange();
        x.method = parts[0];
        x.out = out;
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            x.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        // origin form inside a tunnel, absolute form for plain http
        Matcher target = Pattern.compile("(?:(https?)://([^/]+))?([^?]*)\\??(.*)").matcher(parts[1]);
        target.matches();
        scheme = target.group(1) == null ? scheme : target.group(1);
        x.host = target.group(2) == null ? x.headers.get("host") : target.group(2);
        x.path = target.group(3);
        for (String pair : target.group(4).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                x.query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        int length = Integer.parseInt(x.headers.getOrDefault("content-length", "0"));
        x.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        synchronized (requests) {
            requests.add(x.method + " " + scheme + "://" + x.host + x.path
                    + (target.group(4).isEmpty() ? "" : "?" + target.group(4)) + (x.body.isEmpty() ? "" : " " + x.body));
        }
        try {
            answers.answer(x);
        } catch (RuntimeException e) {
            x.json(500, Answers.obj("success", false, "message", String.valueOf(e)));
        }
        return !"close".equalsIgnoreCase(x.headers.get("connection"));
    }

    /** A line up to CRLF, read byte by byte; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** One request as Answers sees it, and the ways to answer it. */
    static final class Exchange {
        String method;
        String host;
        String path;
        String body;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        OutputStream out;

        void send(int code, String type, byte[] body) throws IOException {
            String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Internal Server Error";
            out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                    + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        }

        void json(int code, JsonElement json) throws IOException {
            send(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
