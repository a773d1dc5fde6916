/*
 * Stand-in for the single sign-on portal that LoginServlet asks (DIS_CONFIG SingleSignOn_For_119_URL),
 * a sign-in service that can't be had. Started on its own:
 *     java stubs/SingleSignOnPortal.java PORT account:password ...
 * It listens on this machine only and answers 0 when Usrid and Pwd are a known pair, 1 otherwise.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleSignOnPortal {
    public static void main(String[] args) throws Exception {
        List<String> accounts = Arrays.asList(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] answer = (accounts.contains(query.get("Usrid") + ":" + query.get("Pwd")) ? "0" : "1").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("single sign-on portal stand-in on port " + args[0] + ", accounts " + accounts);
    }
}
