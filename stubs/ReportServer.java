/*
 * Stand-in for the SDK's backend, which can't be had here. It stores the body of each POST under
 * DIR at the request's path (reports/ID/report.json with the report's attachment files beside it,
 * logs/ID.txt) and answers 201 Created, or 404 for anything else.
 * Run: java stubs/ReportServer.java PORT DIR; it prints the port it listens on (PORT 0 takes a free one).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReportServer {

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args[1]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            int status = 404;
            if (exchange.getRequestMethod().equals("POST") && file.startsWith(dir) && !file.equals(dir)) {
                Files.createDirectories(file.getParent());
                Files.write(file, exchange.getRequestBody().readAllBytes());
                status = 201;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }
}
