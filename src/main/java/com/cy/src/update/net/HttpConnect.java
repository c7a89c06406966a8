/*
 * Fetches the text at one URL with a GET, using 10-second connect and read timeouts, reading the
 * whole body into memory and decoding it as UTF-8; a non-200 status or any IOException gives null,
 * and the finally block disconnects whenever a connection was opened.
 */
package com.cy.src.update.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnect {

    private String mUrl;

    public HttpConnect(String url) {
        mUrl = url;
    }

    /**
     * GET 请求 url
     *
     * @return 服务器返回的内容，请求失败时为 null
     */
    public String connection() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any non-200 status, such as 404 or 500, returns null before the body is read, so
            // callers cannot tell it apart from a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
