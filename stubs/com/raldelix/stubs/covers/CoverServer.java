// Stand-in for the cover-search server that CoverDialog asks (RelaxConstants.COVER_URL, set with
// the system property "appplayer.cover.url"). A small HTTP server on 127.0.0.1 answers
// /search?term=... in the search server's JSON shape ({"resultCount", "results": [{"artistName",
// "collectionName", "artworkUrl100"}]}) from a catalog file (system property "appplayer.covers.data",
// default stubs/covers.json: {"covers": [{"artist", "album", "color": "#RRGGBB"}]}); a result
// matches when every word of the term is in its artist or album. The artwork it names,
// /art/<index>/<W>x<H>bb.png, is a PNG of the entry's colour made on request.
package com.raldelix.stubs.covers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CoverServer {

    public static final String DATA_PROPERTY = "appplayer.covers.data";

    private static final Pattern ART = Pattern.compile("/art/(\\d+)/(\\d+)x(\\d+)bb\\.png");

    private final HttpServer server;
    private final JSONArray covers;

    private CoverServer(File catalog) throws IOException, JSONException {
        covers = new JSONObject(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8)).getJSONArray("covers");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port for the catalog that the setting names. */
    public static CoverServer start() throws IOException, JSONException {
        return new CoverServer(new File(System.getProperty(DATA_PROPERTY, "stubs/covers.json")));
    }

    /** The address to give as "appplayer.cover.url" (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server for the app until the process ends and prints its address. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "/");
        Matcher art = ART.matcher(path);
        if (path.equals("/search")) {
            reply(exchange, 200, "application/json", search(param(exchange.getRequestURI().getRawQuery(), "term")).toString().getBytes(StandardCharsets.UTF_8));
        } else if (art.matches() && Integer.parseInt(art.group(1)) < covers.length()) {
            JSONObject cover = covers.getJSONObject(Integer.parseInt(art.group(1)));
            reply(exchange, 200, "image/png", png(Color.decode(cover.optString("color", "#808080")),
                    Math.min(600, Integer.parseInt(art.group(2))), Math.min(600, Integer.parseInt(art.group(3)))));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject search(String term) throws JSONException {
        String[] words = term.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        JSONArray results = new JSONArray();
        for (int i = 0; i < covers.length(); i++) {
            JSONObject cover = covers.getJSONObject(i);
            String text = (cover.optString("artist") + " " + cover.optString("album")).toLowerCase(Locale.ROOT);
            boolean match = false;
            for (String word : words) {
                if (word.isEmpty()) continue;
                match = text.contains(word);
                if (!match) break;
            }
            if (match) {
                results.put(new JSONObject().put("artistName", cover.optString("artist"))
                        .put("collectionName", cover.optString("album"))
                        .put("artworkUrl100", url() + "/art/" + i + "/100x100bb.png"));
            }
        }
        return new JSONObject().put("resultCount", results.length()).put("results", results);
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static byte[] png(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
