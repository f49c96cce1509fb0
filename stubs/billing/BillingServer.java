// Stand-in for the provider's billing server: a plain HTTP server on 127.0.0.1 answering the dialer's login,
// account call back and billing call back from the accounts file (user password balance, one a line).
// Start: java stubs/billing/BillingServer.java PORT stubs/billing/accounts.txt (PORT 0 picks a free one; the first line printed names it)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BillingServer {
    static final Map<String, String[]> accounts = new HashMap<>();
    static final String NUMBER = "\\+?[0-9]{3,18}";

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 3 && !account[0].startsWith("#")) {
                accounts.put(account[0], account);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", BillingServer::answer);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int code = 200;
        String body;
        if (exchange.getRequestURI().getPath().endsWith("/billing/api/callback")) {
            body = "<Response><Status>" + billingCallBack(q) + "</Status></Response>";
        } else {
            String[] account = accounts.get(q.getOrDefault("username", ""));
            boolean login = account != null && account[1].equals(q.get("password"));
            if ("login".equals(q.get("action")) && login) {
                body = "<response><bal>" + account[2] + "</bal></response>";
            } else if ("login".equals(q.get("action"))) {
                code = 401;
                body = "<response><error>wrong username or password</error></response>";
            } else if ("callback".equals(q.get("action"))) {
                body = "<response><status>" + accountCallBack(login ? account : null, q) + "</status></response>";
            } else {
                code = 404;
                body = "<response><error>unknown action</error></response>";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // 1 placed, 2 no credit, 3 bad call back number, 4 bad number to call, 5 login failed
    static int accountCallBack(String[] account, Map<String, String> q) {
        if (account == null) {
            return 5;
        }
        if (Double.parseDouble(account[2]) <= 0) {
            return 2;
        }
        if (!q.getOrDefault("callbacknum", "").matches(NUMBER)) {
            return 3;
        }
        return q.getOrDefault("number", "").matches(NUMBER) ? 1 : 4;
    }

    static String billingCallBack(Map<String, String> q) {
        String[] account = accounts.get(q.getOrDefault("u", ""));
        if (account == null) {
            return "Unknown user";
        }
        if (Double.parseDouble(account[2]) <= 0) {
            return "Insufficient balance";
        }
        if (!q.getOrDefault("dst", "").matches(NUMBER)) {
            return "Invalid destination";
        }
        return "Calling " + q.get("src") + " back for " + q.get("dst");
    }
}
