/*
 * Stand-in for the shop's web service (the .asmx backend), which cannot be had here.
 * Plain JDK: reads HTTP requests itself on a ServerSocket (the app's URLs carry "//"), answers
 * each action the app posts to from the in-memory Store, in the service's own form:
 * JSON inside <?xml ...?><string>...</string>. Picture paths get a placeholder PNG.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class ServiceServer {

    /** Handles one action; returns the reply JSON. */
    public interface Action {
        Object handle(Req r) throws Exception;
    }

    static final Map<String, Action> ACTIONS = new HashMap<>();
    private static ServerSocket socket;

    static {
        StartActions.register(ACTIONS);
        AccountActions.register(ACTIONS);
        HomeActions.register(ACTIONS);
        ProductActions.register(ACTIONS);
        DiscoverActions.register(ACTIONS);
        MallActions.register(ACTIONS);
        CartActions.register(ACTIONS);
        MeActions.register(ACTIONS);
        OrderActions.register(ACTIONS);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM, on the address the hosts file gives the service's name. */
    public static synchronized void start() throws IOException {
        if (socket != null) return;
        Store.reset();
        InetAddress address = InetAddress.getByName("service.shop.example");
        socket = new ServerSocket(80, 50, address);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = socket.accept();
                    Thread w = new Thread(() -> serve(s));
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-server");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int i = line.indexOf(':');
                if (i > 0) headers.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            String target = parts[1];
            String query = "";
            int q = target.indexOf('?');
            if (q >= 0) {
                query = target.substring(q + 1);
                target = target.substring(0, q);
            }
            Req req = new Req(target, headers.getOrDefault("host", ""), parseForm(query));
            req.form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            respond(sock.getOutputStream(), req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void respond(OutputStream out, Req req) throws Exception {
        String path = req.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            // Names ending .jpg, .jpeg or .gif also get a generated PNG sent as image/png, where
            // the real service would send the stored picture itself.
            write(out, 200, "image/png", Placeholder.png(name));
            return;
        }
        Action action = ACTIONS.get(name);
        if (action == null) {
            String html = "<html><body><h3>" + req.host + path + "</h3></body></html>";
            write(out, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object reply;
        synchronized (Store.class) {
            reply = action.handle(req);
        }
        if (reply instanceof byte[]) {
            write(out, 200, "application/octet-stream", (byte[]) reply);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
                + reply + "</string>";
        write(out, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + " OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }
}
