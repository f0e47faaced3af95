package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Mojang's profile service, on loopback. GET /users/profiles/minecraft/NAME answers,
 * for a name of 3 to 16 letters, digits or underscores, the offline-mode UUID that the console
 * server gives a player of that name, without dashes; for any other name, no content.
 */
class ProfileService {

    /** The system property that UUIDFetcher takes the service's address from. */
    static final String PROPERTY = "mojang.api";
    private static final String PATH = "/users/profiles/minecraft/";

    /** Starts the service on a free loopback port and points the property at it. */
    static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            if (name.matches("\\w{3,16}")) {
                String id = ConsoleServer.offlineUUID(name).toString().replace("-", "");
                byte[] body = ("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

}
