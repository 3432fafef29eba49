/*
 * Stand-in for the alerts servers, which can't be had here: in one HTTP server, the alerts service
 * (POST /registrations, POST /subscriptions), its S3 file store (GET of a path, answered with the
 * file at that path in a data folder) and the analytics endpoint (POST /events). It keeps what it
 * is sent and prints each request with its body.
 *
 * mvn -q compile exec:java -Dexec.mainClass=alerts.server.AlertsServer -Dexec.args="8089 stubs/data"
 */
package alerts.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AlertsServer {

    /** The last registration body of each device id. */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    /** The last subscriptions body of each device id. */
    public final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();
    /** Every analytics event, in the order taken. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();

    private final Path dataFolder;

    public AlertsServer(int port, Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[alerts server] " + method + " " + path + (body.isEmpty() ? "" : " " + body));

        int status = 200;
        byte[] answer = new byte[0];
        if (method.equals("GET")) {
            Path file = dataFolder.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
            } else {
                status = 404;
            }
        } else if (method.equals("POST") && path.matches("/(registrations|subscriptions|events)")) {
            try {
                JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                if (path.equals("/events")) {
                    events.add(json);
                } else {
                    (path.equals("/registrations") ? registrations : subscriptions)
                            .put(json.get("deviceId").getAsString(), json);
                }
            } catch (RuntimeException e) {
                status = 400;
            }
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        new AlertsServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("[alerts server] on port " + args[0] + ", files from " + args[1]);
    }
}
