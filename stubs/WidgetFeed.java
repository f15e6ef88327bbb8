/*
 * Stand-in for the calendar service's widget feed (widget_feed.php), which cannot be had here.
 * JDK only; start: java stubs/WidgetFeed.java PORT EVENTS_FILE
 *
 * The events file holds one event a line, tab-separated: code, source (own|feed), day offset
 * from today, HH:MM, title, colour. A line with the code alone makes a code known that has no
 * events. The file is read anew for each request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetFeed {

    private static final String[] WEEKDAYS = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};

    public static void main(String[] args) throws IOException {
        Path events = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/widget_feed.php", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod()) || !"/widget_feed.php".equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String body;
            try { body = answer(query(exchange), Files.readAllLines(events, StandardCharsets.UTF_8)); }
            catch (RuntimeException e) { body = "{\"ok\":false}"; }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        server.start();
        System.out.println("widget_feed.php on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The token's events of the asked source and mode, soonest first, at most n. */
    private static String answer(Map<String, String> q, List<String> lines) {
        String token = q.getOrDefault("token", "");
        String src = q.getOrDefault("src", "all");
        boolean today = "today".equals(q.get("mode"));
        int n = Integer.parseInt(q.get("n"));
        boolean known = false;
        List<String[]> found = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split("\t");
            if (token.isEmpty() || !token.equals(f[0])) continue;
            known = true;
            if (f.length < 6 || !("all".equals(src) || src.equals(f[1]))) continue;
            int offset = Integer.parseInt(f[2]);
            if (today ? offset == 0 : offset >= 0) found.add(f);
        }
        if (!known) return "{\"ok\":false}";
        found.sort(Comparator.comparingInt((String[] f) -> Integer.parseInt(f[2])).thenComparing(f -> f[3]));
        StringBuilder json = new StringBuilder("{\"ok\":true,\"events\":[");
        for (int i = 0; i < Math.min(n, found.size()); i++) {
            String[] f = found.get(i);
            if (i > 0) json.append(',');
            json.append("{\"title\":").append(string(f[4])).append(",\"when\":").append(string(when(Integer.parseInt(f[2]), f[3])))
                .append(",\"color\":").append(string(f[5])).append('}');
        }
        return json.append("]}").toString();
    }

    /** "Heute 14:00", "Morgen 09:30" or "Fr 18.12. 10:00". */
    private static String when(int offset, String time) {
        if (offset == 0) return "Heute " + time;
        if (offset == 1) return "Morgen " + time;
        LocalDate day = LocalDate.now().plusDays(offset);
        return String.format("%s %02d.%02d. %s", WEEKDAYS[day.getDayOfWeek().getValue() - 1], day.getDayOfMonth(), day.getMonthValue(), time);
    }

    private static String string(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
