/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 at the
 * port that the app's `aslam` string points at. Run it from the project's root with
 * `java stubs/server/AppServer.java`. It reads the draw and the users (uid, referral code,
 * tokens) from stubs/server/data.txt and keeps what referrals change in memory, so each start
 * begins from that file again.
 *
 *   GET  /ajax.php?draws=UID   -> "name~date~prize~tokens": the current draw and UID's tokens
 *   POST /ref.php  (u, c)      -> "title~body": user u submits the referral code c
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppServer {
    static final int PORT = 8765;
    // Tokens that an accepted referral gives to the new user and to the code's owner each.
    static final int REWARD = 5;

    static String[] draw;
    static final Map<String, Integer> tokens = new HashMap<>();
    static final Map<String, String> owners = new HashMap<>();
    static final Set<String> referred = new HashSet<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/server/data.txt"))) {
            String[] f = line.split("\\|");
            if (f[0].equals("draw")) {
                draw = new String[] {f[1], f[2], f[3]};
            } else if (f[0].equals("user")) {
                tokens.put(f[1], Integer.parseInt(f[3]));
                owners.put(f[2], f[1]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/ajax.php", ex -> {
            String uid = query(ex.getRequestURI().getRawQuery()).getOrDefault("draws", "");
            reply(ex, draw[0] + "~" + draw[1] + "~" + draw[2] + "~" + tokens.getOrDefault(uid, 0));
        });
        server.createContext("/ref.php", ex -> {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(ex, refer(form.getOrDefault("u", ""), form.getOrDefault("c", "").trim()));
        });
        server.start();
        System.out.println("AppServer listening on 127.0.0.1:" + PORT);
    }

    static synchronized String refer(String uid, String code) {
        if (code.isEmpty()) {
            return "Referral~Please enter a referral code.";
        }
        String owner = owners.get(code);
        if (owner == null) {
            return "Referral~The code " + code + " does not exist.";
        }
        if (owner.equals(uid)) {
            return "Referral~You can't use your own code.";
        }
        if (!referred.add(uid)) {
            return "Referral~You have already used a referral code.";
        }
        tokens.merge(uid, REWARD, Integer::sum);
        tokens.merge(owner, REWARD, Integer::sum);
        return "Congratulations~The code " + code + " is accepted: " + REWARD + " tokens for you and for its owner.";
    }

    static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
