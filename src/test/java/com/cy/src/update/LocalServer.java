/*
 * Tests share one body map: serve stores bytes under a path and returns the full URL, and the
 * handler looks each request up there. The server starts in the constructor, so url and serve work
 * at once; stop should end each test.
 */
package com.cy.src.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 测试用的本机 HTTP 服务：给出登记过的路径，其余路径回 404
 */
public class LocalServer {

    private HttpServer mServer;
    private Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the real port back from the bound
        // address.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the path is used as the key, so a query string is ignored; the map is
                // concurrent because the server's thread reads it while the test thread may be
                // adding entries.
                byte[] body = mFiles.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public String serve(String path, byte[] body) {
        mFiles.put(path, body);
        return url(path);
    }

    public void stop() {
        // A delay of 0 stops the server at once without waiting for exchanges in progress.
        mServer.stop(0);
    }
}
