package flickrstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flickr REST API on this machine: answers flickr.photos.search (JSON, as with
 * format=json&nojsoncallback=1) from the JPEG and PNG files of one folder. A file matches when its
 * name holds every word of "text"; its title is the name without extension, its owner the folder's
 * name, and every file carries the one licence id given at start, so a "license" filter without
 * it finds nothing. Extras license, owner_name, url_q and url_z are added when asked for; both
 * URLs serve the file itself under /photos/.
 * Start: java -cp target/classes flickrstub.PhotoSearchServer FOLDER [PORT [LICENCE_ID]]
 */
public class PhotoSearchServer {
    private final HttpServer server;
    private final File folder;
    private final String license;

    public PhotoSearchServer(File folder, String host, int port, String license) throws IOException {
        this.folder = folder;
        this.license = license;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/services/rest/", this::search);
        server.createContext("/photos/", this::photo);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PhotoSearchServer server = new PhotoSearchServer(new File(args[0]), "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? args[2] : "4");
        System.out.println("Photo search at http://127.0.0.1:" + server.getPort() + "/services/rest/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The api_key, format, page and per_page parameters are ignored here, so every match comes
     * back in one JSON page; Flickr rejects a call without a valid api_key, answers in XML unless
     * asked for JSON, and pages its results, 100 to a page by default.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!"flickr.photos.search".equals(query.get("method"))) {
            send(exchange, 200, "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"}".getBytes("UTF-8"));
            return;
        }
        List<String> extras = Arrays.asList(query.getOrDefault("extras", "").split(","));
        String[] words = query.getOrDefault("text", "").toLowerCase().split("[^\\p{L}\\p{N}]+");
        boolean licensed = !query.containsKey("license") || Arrays.asList(query.get("license").split(",")).contains(license);
        String[] names = folder.list();
        Arrays.sort(names);
        StringBuilder photos = new StringBuilder();
        int total = 0;
        for (String name : names) {
            String lower = name.toLowerCase();
            boolean match = licensed && lower.matches(".*\\.(jpe?g|png)");
            for (String word : words) {
                match &= lower.contains(word);
            }
            if (!match) {
                continue;
            }
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            // Unlike Flickr's photo entries, these carry no secret, server, farm, isfriend or
            // isfamily, and the owner is not a Flickr user id.
            photos.append(total++ > 0 ? "," : "").append("{\"id\":\"").append(Integer.toHexString(name.hashCode()))
                    .append("\",\"owner\":").append(quote(folder.getName()))
                    .append(",\"title\":").append(quote(name.substring(0, name.lastIndexOf('.')))).append(",\"ispublic\":1");
            if (extras.contains("license")) {
                photos.append(",\"license\":").append(quote(license));
            }
            if (extras.contains("owner_name")) {
                photos.append(",\"ownername\":").append(quote(folder.getName()));
            }
            // Flickr sends height and width fields beside each url extra; this stub sends the URL
            // alone.
            for (String size : new String[]{"url_q", "url_z"}) {
                if (extras.contains(size)) {
                    photos.append(",\"").append(size).append("\":").append(quote(url));
                }
            }
            photos.append('}');
        }
        send(exchange, 200, ("{\"photos\":{\"page\":1,\"pages\":1,\"perpage\":" + total + ",\"total\":\"" + total
                + "\",\"photo\":[" + photos + "]},\"stat\":\"ok\"}").getBytes("UTF-8"));
    }

    private void photo(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/photos/".length()));
        if (file.isFile() && folder.equals(file.getParentFile())) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
