// Stand-in for the promotion (ad) service the app asks for its version check and promoted apps.
package stubs.promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves, from /promo-service.json on the classpath:
 * POST /check_version_code (form fields package_name, version_code) -> {"flag": version_code < latest_version};
 * GET /app_list -> {"apps": [{"package", "name", "icon", "splash", "settings"}]};
 * GET /icon/&lt;package&gt;.png -> a 96x96 PNG in the app's icon_color.
 */
public class PromoService {
    private final HttpServer server;
    private final JSONObject data;

    private PromoService(int port) throws Exception {
        InputStream in = PromoService.class.getResourceAsStream("/promo-service.json");
        try {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static PromoService start(int port) {
        try {
            return new PromoService(port);
        } catch (Exception e) {
            throw new IllegalStateException("promotion service did not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        JSONArray apps = data.getJSONArray("apps");
        if (path.equals("/check_version_code") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int version = Integer.parseInt(form.get("version_code"));
            sendJson(exchange, new JSONObject().put("flag", version < data.getInt("latest_version")));
        } else if (path.equals("/app_list")) {
            String iconBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon/";
            JSONArray list = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                list.put(new JSONObject().put("package", app.getString("package")).put("name", app.getString("name"))
                        .put("icon", iconBase + app.getString("package") + ".png")
                        .put("splash", app.optBoolean("splash")).put("settings", app.optBoolean("settings")));
            }
            sendJson(exchange, new JSONObject().put("apps", list));
        } else if (path.startsWith("/icon/") && path.endsWith(".png")) {
            String pkg = path.substring("/icon/".length(), path.length() - ".png".length());
            for (int i = 0; i < apps.length(); i++) {
                if (apps.getJSONObject(i).getString("package").equals(pkg)) {
                    send(exchange, 200, "image/png", icon(Color.decode(apps.getJSONObject(i).getString("icon_color"))));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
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

    private static byte[] icon(Color color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
