/*
 * Stand-in for the casino server, which cannot be had here. It keeps its records (shops and their
 * admins, terminals, registered MACs, balances, games) in a small data file (casino.data beside
 * this file), answers the app's form POSTs with XML computed from the request and those records,
 * serves game links, game pages and placeholder icons, and pushes each line typed on its console
 * to the connected terminals over the socket, '\0'-terminated.
 *
 * Start: java stubs/casino/CasinoServer.java [data file] [http port] [socket port]
 */
package casino;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class CasinoServer {
    // terminal fields
    private static final int SHOP = 0, ID = 1, PLAYER = 2, SESSION = 3, USER = 4, BALANCE = 5;
    // game fields
    private static final int CATEGORY = 0, GAME_ID = 1, NAME = 2, JACKPOT = 3, ICON = 4, CASINO = 5;

    private final Map<String, String[]> shops = new HashMap<>();
    private final Map<String, String[]> terminals = new LinkedHashMap<>();
    private final Map<String, String> macs = new HashMap<>();
    private final Map<String, String[]> adminSessions = new HashMap<>();
    private final List<String[]> games = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** Every message the terminals sent over the socket, in arrival order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ServerSocket pushServer;

    public static void main(String[] args) throws IOException {
        CasinoServer server = start(args.length > 0 ? args[0] : "stubs/casino/casino.data",
                args.length > 1 ? Integer.parseInt(args[1]) : 8088, args.length > 2 ? Integer.parseInt(args[2]) : 8089);
        System.out.println("Casino stand-in ready. Each line typed here is pushed to the terminals,"
                + " e.g. UPDATE_STATUS|T01|1001|D");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println("pushed to " + server.push(line.trim()) + " terminal(s)");
            }
        }
    }

    public static CasinoServer start(String dataFile, int httpPort, int socketPort) throws IOException {
        CasinoServer server = new CasinoServer();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (line.startsWith("shop|")) {
                server.shops.put(f[1], new String[]{f[1], f[2], f[3]});
            } else if (line.startsWith("terminal|")) {
                server.terminals.put(f[2], new String[]{f[1], f[2], f[3], f[4], f[5], f[6]});
            } else if (line.startsWith("mac|")) {
                server.macs.put(normalise(f[1]), f[2]);
            } else if (line.startsWith("game|")) {
                server.games.add(new String[]{f[1], f[2], f[3], f[4], f[5], f[6]});
            }
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        server.pushServer = new ServerSocket();
        server.pushServer.setReuseAddress(true);
        server.pushServer.bind(new InetSocketAddress("127.0.0.1", socketPort));
        new Thread(server::acceptTerminals, "terminals").start();
        return server;
    }

    public void stop() throws IOException {
        http.stop(0);
        pushServer.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    /** Sends one '\0'-terminated message to every connected terminal; returns how many got it. */
    public int push(String message) {
        int sent = 0;
        for (Socket client : clients) {
            try {
                OutputStream out = client.getOutputStream();
                out.write((message + '\0').getBytes(StandardCharsets.UTF_8));
                out.flush();
                sent++;
            } catch (IOException e) {
                clients.remove(client);
            }
        }
        return sent;
    }

    private void acceptTerminals() {
        while (!pushServer.isClosed()) {
            try {
                Socket client = pushServer.accept();
                clients.add(client);
                new Thread(() -> readTerminal(client), "terminal").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readTerminal(Socket client) {
        try (InputStreamReader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder message = new StringBuilder();
            for (int c; (c = in.read()) != -1; ) {
                if (c != '\0') {
                    message.append((char) c);
                    continue;
                }
                received.add(message.toString());
                System.out.println("terminal says: " + message);
                message.setLength(0);
            }
        } catch (IOException e) {
            // the terminal went away
        }
        clients.remove(client);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/xml; charset=utf-8";
        if (path.startsWith("/icons/")) {
            body = icon(path.substring("/icons/".length()));
            type = "image/png";
        } else {
            Map<String, String> form = form(exchange);
            if (path.equals("/casino")) {
                body = request(form).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/slot")) {
                body = startGame(form, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (path.equals("/game")) {
                String[] game = game(GAME_ID, form.get("gameID"));
                body = ("<html><body><h1>" + (game == null ? "No such game" : escape(game[NAME])) + "</h1><p>"
                        + escape(String.valueOf(form.get("user"))) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String request(Map<String, String> form) {
        String reqType = String.valueOf(form.get("reqType"));
        switch (reqType) {
            case "MacProfile": {
                String[] terminal = terminals.get(macs.get(normalise(String.valueOf(form.get("mac")))));
                if (terminal == null) {
                    return reply(reqType, "2", "This device is not registered", "");
                }
                return reply(reqType, "0", "OK", element("PlayerID", terminal[PLAYER])
                        + element("SessionGUID", terminal[SESSION]) + element("Username", terminal[USER]));
            }
            case "ShopDevLogin": {
                String[] shop = shops.get(form.get("shopID"));
                if (shop == null || !shop[1].equals(form.get("username")) || !shop[2].equals(form.get("password"))) {
                    return reply(reqType, "1", "Invalid shop ID, user name or password", "");
                }
                String session = UUID.randomUUID().toString();
                adminSessions.put(session, shop);
                return reply(reqType, "0", "OK", element("SessionGUID", session));
            }
            case "DevTerminalList":
            case "RegisterMac": {
                String[] shop = adminSessions.get(form.get("sessionGUID"));
                if (shop == null || !shop[1].equals(form.get("username"))) {
                    return reply(reqType, "1", "Invalid session", "");
                }
                if (reqType.equals("DevTerminalList")) {
                    StringBuilder list = new StringBuilder();
                    for (String[] terminal : terminals.values()) {
                        if (terminal[SHOP].equals(shop[0])) {
                            list.append(element("Terminal", terminal[ID]));
                        }
                    }
                    return reply(reqType, "0", "OK", list.toString());
                }
                String[] terminal = terminals.get(form.get("terminalID"));
                if (terminal == null || !terminal[SHOP].equals(shop[0])) {
                    return reply(reqType, "2", "Unknown terminal", "");
                }
                macs.put(normalise(String.valueOf(form.get("mac"))), terminal[ID]);
                return reply(reqType, "0", "Device registered to " + terminal[ID], "");
            }
            case "GameList":
            case "PlayerBalance":
            case "WithdrawTerminal":
                String[] terminal = player(form.get("playerID"), form.get("sessionID"));
                if (terminal == null) {
                    return reply(reqType, "1", "Invalid session", "");
                }
                if (reqType.equals("GameList")) {
                    return reply(reqType, "0", "OK", gameList());
                }
                if (reqType.equals("PlayerBalance")) {
                    return reply(reqType, "0", "OK", element("Balance", terminal[BALANCE]) + element("PartnerID", terminal[SHOP]));
                }
                String paid = terminal[BALANCE];
                terminal[BALANCE] = "0.00";
                return reply(reqType, "0", "Paid out " + paid, "");
            default:
                return reply(reqType, "9", "Unknown request", "");
        }
    }

    private synchronized String startGame(Map<String, String> form, String host) {
        String[] terminal = player(form.get("playerID"), form.get("sessionID"));
        String[] game = game(GAME_ID, form.get("gameID"));
        if (terminal == null) {
            return reply("StartGame", "1", "Invalid session", "");
        }
        if (game == null) {
            return reply("StartGame", "3", "Unknown game", "");
        }
        return "http://" + host + "/game?gameID=" + game[GAME_ID] + "&user="
                + URLEncoder.encode(terminal[USER], StandardCharsets.UTF_8);
    }

    private String gameList() {
        Map<String, StringBuilder> categories = new LinkedHashMap<>();
        for (String[] game : games) {
            String fields = element("GameID", game[GAME_ID]) + element("GameName", game[NAME])
                    + element("JackpotPrize", game[JACKPOT]) + element("IconName", game[ICON]) + element("CasinoID", game[CASINO]);
            categories.computeIfAbsent(game[CATEGORY], name -> new StringBuilder())
                    .append("        <Game>\n").append(fields.replace("    <", "          <")).append("        </Game>\n");
        }
        StringBuilder list = new StringBuilder("    <Games>\n");
        for (Map.Entry<String, StringBuilder> category : categories.entrySet()) {
            list.append("      <Category name=\"").append(escape(category.getKey())).append("\">\n")
                    .append(category.getValue()).append("      </Category>\n");
        }
        return list.append("    </Games>\n").toString();
    }

    private String[] player(String playerID, String sessionID) {
        for (String[] terminal : terminals.values()) {
            if (terminal[PLAYER].equals(playerID) && terminal[SESSION].equals(sessionID)) {
                return terminal;
            }
        }
        return null;
    }

    /** The first game whose field holds the value, or null. */
    private String[] game(int field, String value) {
        for (String[] game : games) {
            if (game[field].equals(value)) {
                return game;
            }
        }
        return null;
    }

    /** Pretty-printed, as the app's parser needs whitespace text after each container's start tag. */
    private static String reply(String request, String code, String message, String details) {
        return "<PACPORTAL>\n  <Process>\n" + element("Request", request) + element("RespCode", code)
                + element("Message", message) + element("RespTime", Instant.now().toString())
                + "  </Process>\n  <RespDetails>\n" + details + "  </RespDetails>\n</PACPORTAL>\n";
    }

    private static String element(String name, String text) {
        return "    <" + name + ">" + escape(text) + "</" + name + ">\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String normalise(String mac) {
        return mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        try (InputStream in = exchange.getRequestBody()) {
            String fields = new String(in.readAllBytes(), StandardCharsets.UTF_8) + "&" + (query == null ? "" : query);
            Map<String, String> form = new HashMap<>();
            for (String field : fields.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) {
                    form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
                }
            }
            return form;
        }
    }

    /** A plain placeholder: one solid colour a name, with the name of the game it is the icon of (else the name). */
    private byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.95f));
        graphics.fillRect(0, 0, 96, 72);
        String[] game = game(ICON, name);
        String[] words = (game == null ? name : game[NAME]).split(" ");
        graphics.setColor(Color.BLACK);
        FontMetrics metrics = graphics.getFontMetrics(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        for (String word : words) {
            while (metrics.stringWidth(word) > 92) {
                metrics = graphics.getFontMetrics(metrics.getFont().deriveFont(metrics.getFont().getSize2D() - 1));
            }
        }
        graphics.setFont(metrics.getFont());
        String line = "";
        int y = metrics.getAscent() + 2;
        for (String word : words) {
            if (!line.isEmpty() && metrics.stringWidth(line + " " + word) > 92) {
                graphics.drawString(line, 2, y);
                y += metrics.getHeight();
                line = word;
            } else {
                line = line.isEmpty() ? word : line + " " + word;
            }
        }
        graphics.drawString(line, 2, y);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
