// Stand-in for the app's gallery server (outside, not to be had). It serves the image files of a
// folder, named <id>.jpg or <id>.png:
//   /pcd               {"ret":"OK","data":[{"id":<id>,"imgUrl":"<the file's own address>"},...]}
//                      ({"ret":"ERROR"} when the folder can't be listed)
//   /pcd/Images/<id>   that file's bytes (the download link)
//   /pcd/files/<name>  that file's bytes (the address given in the list)
// Anything else answers 404. Run: java stubs/server/gallery/GalleryServer.java <folder> <port>
package gallery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GalleryServer {

    private static final String ROOT = "/pcd";

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Gallery server on http://127.0.0.1:" + args[1] + ROOT);
    }

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File[] files = folder.listFiles((dir, name) -> name.matches("\\d+\\.(jpg|png)"));
        if (path.equals(ROOT) || path.equals(ROOT + "/")) {
            StringBuilder json = new StringBuilder();
            if (files == null) {
                json.append("{\"ret\":\"ERROR\"}");
            } else {
                for (File f : files) {
                    json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(id(f))
                            .append(",\"imgUrl\":\"http://").append(exchange.getRequestHeaders().getFirst("Host")).append(ROOT)
                            .append("/files/").append(f.getName()).append("\"}");
                }
                json.insert(0, "{\"ret\":\"OK\",\"data\":[").append("]}");
            }
            send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (File f : files == null ? new File[0] : files) {
            if (path.equals(ROOT + "/Images/" + id(f)) || path.equals(ROOT + "/files/" + f.getName())) {
                send(exchange, 200, f.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String id(File f) {
        return f.getName().substring(0, f.getName().indexOf('.'));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
