/*
 * Receives multipart form uploads over a loopback socket, keeps each file in memory under its key,
 * and serves it back by GET. token() signs a policy with a secret drawn fresh for each run, so
 * only tokens made by the same process pass. start() must run before url() or any request. Each
 * connection is read, answered and closed on one daemon thread, one at a time.
 */
package freight;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the Qiniu upload host (the file cloud the app's photos and voice notes go to),
 * which can't be had here. It answers the form upload of the Qiniu Android SDK 7.0.9 (POST / with
 * the multipart fields token, key and file): the token must be one that token() made, the file is
 * kept under its key, and the answer is {"hash","key"} with the X-Reqid header the SDK requires.
 * Stored files are served at GET /@key, the form of the app's download addresses.
 */
public class UploadHost {
    private static final byte[] SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Map<String, byte[]> files = new HashMap<>();
    private ServerSocket server;

    /**
     * An upload token in Qiniu's form, access key:signature:encoded policy.
     */
    public static String token(String scope) {
        String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"" + scope + "\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        return "stub:" + sign(policy) + ":" + policy;
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (IOException e) {
                    // a closed server or a dropped client; the next connection is served
                }
            }
        }, "upload-host");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The address to give the app as the system property "upload.host.url".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    public synchronized void put(String key, byte[] content) {
        files.put(key, content);
    }

    /**
     * Serves one HTTP/1.1 request and closes the connection. It is written over a plain socket
     * because the SDK reads the X-Reqid header by its exact spelling, which the JDK's HttpServer
     * does not keep.
     */
    private void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] requestLine = line(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        for (int read = 0; read < body.length; ) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String path = requestLine[1];
        if (requestLine[0].equals("GET") && path.startsWith("/@")) {
            byte[] content = file(path.substring(2));
            respond(socket, content == null ? 404 : 200, "application/octet-stream", content == null ? new byte[0] : content);
            return;
        }
        Map<String, byte[]> parts = multipart(headers.get("content-type"), body);
        String answer;
        int status = 200;
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String[] pieces = token.split(":");
        // Only the signature over the policy is checked. The deadline and scope written into the
        // policy are never compared with the clock or the key, whereas the real upload host
        // rejects expired tokens and keys outside the token's scope.
        if (pieces.length != 3 || !sign(pieces[2]).equals(pieces[1])) {
            status = 401;
            answer = "{\"error\":\"bad token\"}";
        } else if (!parts.containsKey("file")) {
            status = 400;
            answer = "{\"error\":\"file is missing\"}";
        } else {
            byte[] content = parts.get("file");
            String hash = hash(content);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            put(key, content);
            answer = "{\"hash\":\"" + hash + "\",\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
        respond(socket, status, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void respond(Socket socket, int status, String type, byte[] body) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nX-Reqid: " + UUID.randomUUID()
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String hash(byte[] content) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parts of a multipart/form-data body by field name.
     */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
