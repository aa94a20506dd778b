// Stand-in for the bundle servers of ui.bundles.example and its subdomains: serves root/<host>/<path> over
// HTTPS on 127.0.0.1:443 with the JVM's key store.
package example.bundles;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

public class BundleServer {

  public static HttpsServer start(File root) throws Exception {
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/", exchange -> {
      File file = new File(new File(root, exchange.getRequestHeaders().getFirst("Host")), exchange.getRequestURI().getPath());
      if (file.isFile()) {
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
      } else {
        exchange.sendResponseHeaders(404, -1);
      }
      exchange.close();
    });
    server.start();
    return server;
  }
}
