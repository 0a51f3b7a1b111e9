/*
 * Stand-in for the app's two hosts, reached through the JVM's http.proxyHost/http.proxyPort, so no
 * URL in the code changes: http://images.example serves the files of an images folder by path
 * (stubs/images), and http://api.example answers the POST for "appconfig" with the config kept for
 * the posted bundle and sub_bundle in a JSON file (stubs/appconfig.json:
 * {bundle: {sub_bundle: answer}}). Anything else is 404.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class HostServer implements Closeable {
    private final HttpServer server;
    private final File imagesDir;
    private final File appConfigFile;

    /**
     * Listens on a free port of this machine.
     */
    public HostServer(File imagesDir, File appConfigFile) throws IOException {
        this.imagesDir = imagesDir;
        this.appConfigFile = appConfigFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "host-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Points the JVM's HTTP proxy at this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            if (host != null) {
                host = host.replaceFirst(":\\d+$", "");
            }
            if ("images.example".equals(host) && "GET".equals(exchange.getRequestMethod())) {
                File file = new File(imagesDir, uri.getPath()).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(imagesDir.getCanonicalPath())) {
                    reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                    return;
                }
            } else if ("api.example".equals(host) && "POST".equals(exchange.getRequestMethod())
                    && String.valueOf(uri.getQuery()).endsWith("/appconfig")) {
                Map<String, String> form = parseForm(new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JsonElement answer = findConfig(form.get("bundle"), form.get("sub_bundle"));
                if (answer != null) {
                    reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonElement findConfig(String bundle, String subBundle) throws IOException {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(appConfigFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject ofBundle = bundle == null ? null : all.getAsJsonObject(bundle);
        return ofBundle == null || subBundle == null ? null : ofBundle.get(subBundle);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
