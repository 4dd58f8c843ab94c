// Stands in for the maker's log server: accepts POST <base>/logs/ JSON on 127.0.0.1, keeps and prints it.
package co.brimevio.plus.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A small HTTP server for log uploads. Point the manifest's brimevio_log_collection_url at
 * {@link #baseUrl()}. Run alone: {@code java -cp target/classes co.brimevio.plus.stubs.LogServer [port] [prefix]}.
 */
public final class LogServer {
  private final HttpServer server;
  private final String prefix;
  private final List<String> received = new ArrayList<>();

  /**
   * Listens on 127.0.0.1:port (0 picks a free port) under the path prefix, e.g. "/api/".
   */
  public LogServer(int port, String prefix) throws IOException {
    this.prefix = prefix.endsWith("/") ? prefix : prefix + "/";
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(this.prefix + "logs/", this::handle);
  }

  public LogServer start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + prefix;
  }

  /** The request bodies received so far, oldest first. */
  public synchronized List<String> received() {
    return new ArrayList<>(received);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status;
    if (!"POST".equals(exchange.getRequestMethod())) {
      status = 405;
    } else if (!exchange.getRequestURI().getPath().equals(prefix + "logs/")) {
      status = 404;
    } else {
      String body;
      try (InputStream in = exchange.getRequestBody()) {
        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      synchronized (this) {
        received.add(body);
      }
      System.out.println("LogServer POST " + exchange.getRequestURI() + " " + body);
      status = 200;
    }
    exchange.sendResponseHeaders(status, -1);
    exchange.close();
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    LogServer server = new LogServer(port, args.length > 1 ? args[1] : "/").start();
    System.out.println("LogServer listening at " + server.baseUrl());
  }
}
