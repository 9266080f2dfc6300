/*
 * Stand-in for the currency converter web service: an HTTP server on 127.0.0.1 that answers
 * /api/convert?q=FROM-TO&compact=y with {"FROM-TO":{"val":rate}} from a small table of rates, and
 * with status 400 and an error body for a currency it does not know. useAsProxy points the JVM's
 * HTTP at it, so the service's fixed address reaches this server.
 */
package org.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;

public class CurrencyConverterServer
{
    /** US dollars for one unit of each currency. */
    private static final Map<String, Double> USD_PER_UNIT = Map.of("USD", 1.0, "EUR", 1.10, "GBP", 1.25, "JPY", 0.0067);

    private final HttpServer m_server;

    public CurrencyConverterServer() throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/api/convert", this::answer);
        m_server.start();
    }

    public void useAsProxy()
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(m_server.getAddress().getPort()));
    }

    public void stop()
    {
        m_server.stop(0);
    }

    private void answer(HttpExchange inExchange) throws IOException
    {
        String pair = "";
        for (String parameter : String.valueOf(inExchange.getRequestURI().getQuery()).split("&"))
        {
            if (parameter.startsWith("q="))
            {
                pair = parameter.substring(2);
            }
        }
        String[] codes = pair.split("-");
        int status = 400;
        String body = "{\"status\":400,\"error\":\"Invalid currency pair: " + pair + "\"}";
        if (codes.length == 2 && USD_PER_UNIT.containsKey(codes[0]) && USD_PER_UNIT.containsKey(codes[1]))
        {
            status = 200;
            body = String.format(Locale.US, "{\"%s\":{\"val\":%s}}", pair, USD_PER_UNIT.get(codes[0]) / USD_PER_UNIT.get(codes[1]));
        }
        byte[] bytes = body.getBytes("UTF-8");
        inExchange.getResponseHeaders().set("Content-Type", "application/json");
        inExchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = inExchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
