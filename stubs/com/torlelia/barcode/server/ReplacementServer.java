// Stand-in for the app's own servers: a small working replacement on the JDK's HttpServer, run on this machine by the
// tests and the start command. It keeps what it is sent and answers from that. The system property torlelia.server,
// which start() sets, points the app's server calls at it (ApiRequest.route); a call to http(s)://host/path arrives
// here as /host/path. Endpoints: the scan statistics.
package com.torlelia.barcode.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReplacementServer {

    public static final String PROPERTY = "torlelia.server";

    private final HttpServer server;
    private final List<Map<String, String>> statistics = new ArrayList<Map<String, String>>();

    private ReplacementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/int-stats.example/apiv2/log_scanner_activity", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "");
                    return;
                }
                Map<String, String> record = form(read(exchange.getRequestBody()));
                int count;
                synchronized (statistics) {
                    statistics.add(record);
                    count = statistics.size();
                }
                answer(exchange, 200, String.valueOf(count));
            }
        });
    }

    /** Starts a server on a free port of this machine and points the app's server calls at it. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer replacement = new ReplacementServer();
        replacement.server.start();
        System.setProperty(PROPERTY, "http://localhost:" + replacement.server.getAddress().getPort());
        return replacement;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    /** The statistics records received so far, each with the form fields that it was posted with. */
    public List<Map<String, String>> statistics() {
        synchronized (statistics) {
            return new ArrayList<Map<String, String>>(statistics);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int length;
        while ((length = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, length);
        }
        return buffer.toString("UTF-8");
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.length() > 0) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
