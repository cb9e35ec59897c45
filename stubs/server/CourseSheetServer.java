package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the course sheet (spreadsheets.google.com) and course form (docs.google.com)
 * servers, which can't be reached here. It listens on 127.0.0.1: a POST to any path ending in
 * /formResponse stores a row (timestamp, name, latitude, longitude, holes) from the form fields,
 * and a GET of /tq answers the stored rows, each value as text, as a sheet query does:
 * google.visualization.Query.setResponse({"status":"ok","table":{"rows":[{"c":[{"v":..}]}]}});
 * <p>
 * {@link #startLocal()} starts it once per JVM and sends https requests for the two hosts to it
 * through a URLStreamHandlerFactory, so the app's URLs stay as written. Standalone, after mvn test:
 * {@code java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar server.CourseSheetServer 8765}.
 */
public final class CourseSheetServer {
    private static final String PORT_PROPERTY = "course.sheet.server.port";
    private static final List<String[]> rows = new ArrayList<>();

    private CourseSheetServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Course sheet and form server on http://127.0.0.1:" + port);
    }

    /** Starts the server and the redirect once per JVM; later calls answer the same port. */
    public static synchronized int startLocal() throws IOException {
        String known = System.getProperty(PORT_PROPERTY);
        if (known != null) return Integer.parseInt(known);
        int port = start(0);
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LocalHandler() : null);
        return port;
    }

    private static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CourseSheetServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = "ok";
        int status = 200;
        // Any path ending in /formResponse is accepted, whatever form id it holds, and the reply
        // is plain ok rather than a page.
        if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/formResponse")) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (rows) {
                rows.add(new String[]{String.valueOf(System.currentTimeMillis()), form.get("name"),
                        form.get("latitude"), form.get("longitude"), form.get("holes")});
            }
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("/tq")) {
            // Query parameters are ignored and every stored row comes back, unlike a sheet query,
            // which applies its tq select.
            body = "google.visualization.Query.setResponse(" + sheet() + ");";
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject sheet() {
        JsonArray table = new JsonArray();
        synchronized (rows) {
            for (String[] row : rows) {
                JsonArray cells = new JsonArray();
                for (String value : row) {
                    JsonObject cell = new JsonObject();
                    cell.addProperty("v", value);
                    cells.add(cell);
                }
                JsonObject tableRow = new JsonObject();
                tableRow.add("c", cells);
                table.add(tableRow);
            }
        }
        JsonObject rowsObject = new JsonObject();
        rowsObject.add("rows", table);
        JsonObject response = new JsonObject();
        response.addProperty("status", "ok");
        response.add("table", rowsObject);
        return response;
    }

    /** Opens the two served hosts on this server; no other https host is reachable here. */
    private static final class LocalHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String host = url.getHost();
            if (!host.equals("spreadsheets.google.com") && !host.equals("docs.google.com")) {
                throw new IOException("No network here for " + host);
            }
            return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT_PROPERTY)), url.getFile()).openConnection();
        }
    }
}
