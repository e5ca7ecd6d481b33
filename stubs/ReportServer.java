/*
 * Stand-in for the SDK's server: stores each POST's body under DIR at the request's path and answers
 * 201. It prints its port (PORT 0 takes a free one).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class ReportServer {

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args[1]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean stored = exchange.getRequestMethod().equals("POST") && file.startsWith(dir) && !file.equals(dir);
            if (stored) {
                Files.createDirectories(file.getParent());
                Files.write(file, exchange.getRequestBody().readAllBytes());
            }
            exchange.sendResponseHeaders(stored ? 201 : 404, -1);
            exchange.close();
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }
}
