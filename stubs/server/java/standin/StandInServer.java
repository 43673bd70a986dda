/*
 * Stand-in for the operator's servers: the bootstrap host (apk/...), the club service
 * (service/service_jb_beta3.php) and the game services (service/service_*.php). It is NOT the
 * real server and no game engine: it keeps its state in memory, seeded from stubs/server/seed.json,
 * and answers each call from that state and the request, in the envelopes the app's client code
 * parses. Draws are not run; past results, and the tickets that won them, come from the seed.
 * HTTPS on 127.0.0.1 only (JDK com.sun.net.httpserver). JSON keys: see stubs/server/README.md.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The app's Globals.PASS_SALT, used as it stands there. */
    static final String PASS_SALT = "PASS_SALT_PLACEHOLDER";

    private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpsServer http;
    private final JSONObject seed, games;
    private final List<JSONObject> users = new ArrayList<>(), clients = new ArrayList<>(),
            tickets = new ArrayList<>(), picks = new ArrayList<>(), ledger = new ArrayList<>(), pixes = new ArrayList<>();
    private final Set<String> devices = new HashSet<>();
    private final Map<Integer, String> recoveryCodes = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    private StandInServer(HttpsServer http, JSONObject seed) throws JSONException {
        this.http = http;
        this.seed = seed;
        this.games = seed.getJSONObject("games");
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject u = a.getJSONObject(i);
            String pw = u.optString("password");
            u.put("hash", sha1(PASS_SALT + pw)).put("device_hash", sha1(pw + PASS_SALT));
            users.add(u);
        }
        a = seed.optJSONArray("clients");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            c.put("since", fmt(LocalDate.now().minusDays(c.optInt("since_days")).atStartOfDay()));
            clients.add(c);
        }
        a = seed.optJSONArray("devices");
        for (int i = 0; a != null && i < a.length(); i++) devices.add(a.getString(i));
        a = seed.optJSONArray("tickets");
        for (int i = 0; a != null && i < a.length(); i++) seedTicket(a.getJSONObject(i));
        a = seed.optJSONArray("ledger"); // past movements (FinHistoryItem), dated days_ago at 10:00
        for (int i = 0; a != null && i < a.length(); i++)
            ledger.add(copy(a.getJSONObject(i)).put("date", fmt(LocalDate.now().minusDays(a.getJSONObject(i).optInt("days_ago")).atTime(10, 0))));
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8));
        char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StandInServer s = new StandInServer(http, seed);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The club record answered (a test changes it: another number, a higher minimum version). */
    public synchronized JSONObject club() throws JSONException {
        return seed.getJSONObject("club");
    }

    /** A user's record by username, e-mail or CPF (a test sets its status or balance). */
    public synchronized JSONObject user(String login) {
        return byLogin(login);
    }

    /** The recovery code last sent to a user (the SMS a person would read). */
    public synchronized String recoveryCode(String login) throws JSONException {
        return recoveryCodes.get(byLogin(login).getInt("id"));
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stand-in server on https://localhost:" + s.port() + "/ (run the app with -Djbclube.auth_server=https://localhost:" + s.port() + "/)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String body;
        int code = 200;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod()))
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                body = route(ex.getRequestURI().getRawPath(), p, host != null ? host : "localhost:" + port());
            }
        } catch (Exception e) {
            body = env(1, "NOK,Erro no servidor: " + e);
        }
        if (body == null) {
            body = env(1, "NOK,Caminho desconhecido");
            code = 404;
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Query or form text. Split only where a new name= begins, since some clients send raw JSON unencoded. */
    private static void parse(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String v = kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // left raw
            }
            p.put(kv.substring(0, i), v);
        }
    }

    private String route(String path, Map<String, String> p, String host) throws JSONException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String f = p.getOrDefault("f", "");
        if (path.contains("service_jb_beta3.php")) return club(f, p, host); // also ff's ".../service_ff_beta3.phpservice/service_jb_beta3.php"
        if (file.equals("service_register.php")) return registerService(f, p);
        if (path.startsWith("/apk/")) {
            if (file.startsWith("auth")) return authDevice(p, host);
            if (file.startsWith("getClub")) return getClub(p.get("name"), host);
            if (file.equals("register.php")) return registerDevice(p);
        }
        if (path.startsWith("/service/") && file.endsWith(".php")) {
            String g = gameOf(file.replace("service_", "").replace("_beta3", "").replace(".php", ""));
            if (g != null) return game(g, f, p, host);
        }
        if (path.startsWith("/bingo/") || path.startsWith("/cacada/"))
            return "<html><body><h1>" + path.substring(1, path.indexOf('/', 1)) + " (stand-in)</h1><p>"
                    + p.getOrDefault("u", "") + "</p></body></html>";
        return null;
    }

    /** The game whose script names (seed "scripts", default its key) match; unknown names by prefix. */
    private String gameOf(String script) throws JSONException {
        for (int pass = 0; pass < 2; pass++)
            for (Iterator<String> it = games.keys(); it.hasNext(); ) {
                String g = it.next();
                JSONArray s = games.getJSONObject(g).optJSONArray("scripts");
                for (int i = 0; i < (s == null ? 1 : s.length()); i++) {
                    String name = s == null ? g : s.getString(i);
                    if (pass == 0 ? script.equals(name) : script.startsWith(name) || name.startsWith(script)) return g;
                }
            }
        return null;
    }

    private static String env(int error, Object data) {
        String d = data instanceof String ? JSONObject.quote((String) data) : String.valueOf(data);
        return "{\"error\":" + error + ",\"data\":" + d + ",\"utc\":\"" + fmt(LocalDateTime.now()) + "\"}";
    }

    private static String ok(Object data) {
        return env(0, data);
    }

    private static String nok(String message) {
        return env(1, "NOK," + message);
    }

    // ---------------------------------------------------------------- bootstrap host

    private JSONObject clubOut(String host) throws JSONException {
        JSONObject c = copy(seed.getJSONObject("club"));
        c.remove("device_slots");
        return c.put("url", host + "/");
    }

    private String getClub(String name, String host) throws JSONException {
        JSONObject c = seed.getJSONObject("club");
        if (name == null || !(name.equals(c.optString("number")) || name.equals(c.optString("id"))))
            return env(1, "Clube não encontrado");
        return ok(clubOut(host));
    }

    private String authDevice(Map<String, String> p, String host) throws JSONException {
        if (!devices.contains(p.get("did"))) return env(5, "Dispositivo não registrado: " + p.get("did"));
        return ok(clubOut(host));
    }

    /** apk/register.php: pw is SHA1(password + salt), the reverse of the login hash. */
    private String registerDevice(Map<String, String> p) throws JSONException {
        JSONObject u = byLogin(p.get("un"));
        if (u == null || !u.optString("device_hash").equals(p.get("pw"))) return env(2, "Usuário ou senha incorreta");
        int left = seed.getJSONObject("club").optInt("device_slots") - devices.size();
        if (!"1".equals(p.get("cf")) || devices.contains(p.get("did"))) return ok(new JSONObject().put("saldo", left));
        if (left <= 0) return env(3, "Sem licenças disponíveis");
        devices.add(p.get("did"));
        return ok(new JSONObject().put("saldo", left - 1));
    }

    // ---------------------------------------------------------------- register service (sign-up, recovery, pix)

    private String registerService(String f, Map<String, String> p) throws JSONException {
        switch (f) {
            case "checkCpf": {
                String cpf = digits(p.get("data"));
                if (!validCpf(cpf)) return env(1, "CPF inválido");
                return byCpf(cpf) != null ? env(2, "CPF já cadastrado") : ok("OK");
            }
            case "register": { // reply wrapped twice, as RegisterDialogFragment reads it
                String cpf = digits(p.get("cpf"));
                JSONObject inner = new JSONObject();
                if (!validCpf(cpf)) inner.put("error", 1).put("data", "CPF inválido");
                else if (byCpf(cpf) != null || byLogin(p.get("email")) != null) inner.put("error", 2).put("data", "Usuário já cadastrado");
                else if (p.getOrDefault("pass", "").isEmpty() || p.getOrDefault("name", "").isEmpty()) inner.put("error", 3).put("data", "Dados incompletos");
                else {
                    JSONObject u = new JSONObject().put("id", nextUserId()).put("username", cpf).put("name", p.get("name"))
                            .put("email", p.get("email")).put("phone", p.get("phone")).put("cpf", cpf).put("group_id", 14)
                            .put("balance", 0).put("hash", p.get("pass"));
                    users.add(u);
                    JSONObject agent = byLogin(p.get("referalCode"));
                    if (agent != null) clients.add(clientOf(u, agent));
                    inner.put("error", 0).put("data", "Cadastro realizado");
                }
                return ok(inner);
            }
            case "passRecovery": {
                JSONObject u = byLogin(p.get("data"));
                if (u == null) return nok("Usuário não encontrado");
                String code = String.format("%06d", random.nextInt(1000000));
                recoveryCodes.put(u.getInt("id"), code);
                System.out.println("stand-in: recovery code for " + u.optString("username") + " is " + code); // no SMS gateway here
                String phone = u.optString("phone");
                return ok(new JSONObject().put("id", u.getInt("id"))
                        .put("phone", phone.length() > 4 ? "*****" + phone.substring(phone.length() - 4) : phone));
            }
            case "passRecoveryConf": {
                JSONObject u = byLogin(p.get("data"));
                if (u == null || p.get("code") == null || !p.get("code").equals(recoveryCodes.get(u.getInt("id"))))
                    return nok("Código inválido");
                if (p.getOrDefault("pass", "").isEmpty()) return nok("Senha inválida");
                recoveryCodes.remove(u.getInt("id"));
                u.put("hash", p.get("pass"));
                return ok("OK");
            }
        }
        JSONObject u = auth(p);
        if (u == null) return nok("Usuário ou senha inválidos");
        double value = num(p.get("value"));
        switch (f) {
            case "pixDeposit": {
                if (value <= 0) return nok("Valor inválido");
                JSONObject x = pix(u, "deposit", value, 0);
                return ok(x.put("code", "PIX-STANDIN-" + x.getInt("id") + "-" + value));
            }
            case "pixWithdraw":
                if (value <= 0 || p.getOrDefault("key", "").isEmpty()) return nok("Dados inválidos");
                if (u.getDouble("balance") < value) return nok("Saldo insuficiente");
                move(u, -value, "Saque Pix");
                return ok(pix(u, "withdraw", value, 1).put("key", p.get("key")).put("key_type", p.get("key_type")));
            case "pixStatus":
            case "pixCancel": {
                JSONObject x = null;
                for (JSONObject y : pixes)
                    if (y.optString("id").equals(p.get("id")) && y.getInt("user_id") == u.getInt("id")) x = y;
                if (x == null) return nok("Pix não encontrado");
                if (x.getInt("status") == 0) {
                    if (f.equals("pixCancel")) x.put("status", -1);
                    else { // the stand-in payer pays a pending deposit when its status is asked
                        x.put("status", 1);
                        move(u, x.getDouble("value"), "Depósito Pix");
                    }
                } else if (f.equals("pixCancel")) return nok("Pix já concluído");
                return ok(x);
            }
        }
        return nok("Função desconhecida: " + f);
    }

    private JSONObject pix(JSONObject u, String type, double value, int status) throws JSONException {
        JSONObject x = new JSONObject().put("id", ++seq).put("user_id", u.getInt("id")).put("type", type)
                .put("value", value).put("status", status).put("date", fmt(LocalDateTime.now()));
        pixes.add(x);
        return x;
    }

    private static boolean validCpf(String c) {
        if (c.length() != 11 || c.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int s = 0;
            for (int i = 0; i < n; i++) s += (c.charAt(i) - '0') * (n + 1 - i);
            if ((s * 10 % 11) % 10 != c.charAt(n) - '0') return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- club service

    private String club(String f, Map<String, String> p, String host) throws JSONException {
        if (f.equals("login")) {
            JSONObject u = byLogin(p.get("vUsername"));
            if (u == null) return env(1, "ERR_L_1");
            if (!u.optString("hash").equals(p.get("vPassword"))) return env(1, "ERR_L_2");
            return ok(userOut(u, u.getInt("group_id")));
        }
        if (f.equals("adminLogin")) {
            JSONObject a = byLogin(p.get("vUsername"));
            if (a == null || !isAdmin(a)) return env(1, "ERR_L_1");
            if (!a.optString("hash").equals(p.get("vPassword"))) return env(1, "ERR_L_2");
            JSONObject u = byLogin(p.get("ag"));
            if (u == null) return nok("Agente não encontrado");
            // the agent as it logs in itself (the app starts a terminal session); tickAdmin then gives the admin group
            return ok(userOut(u, u.getInt("group_id")).put("admin", userOut(a, a.getInt("group_id"))));
        }
        JSONObject u = auth(p);
        if (u == null) return nok("Usuário ou senha inválidos");
        if (u.optInt("status") == 2) return nok("Usuário bloqueado");
        String day = p.containsKey("date") && p.get("date").length() >= 10 ? p.get("date").substring(0, 10) : null;
        String today = LocalDate.now().toString();
        switch (f) {
            case "tickUser": return ok(userOut(u, u.getInt("group_id")));
            case "tickAdmin": {
                JSONObject a = adminOf(p.get("vPassword"));
                return ok(userOut(u, a != null && a != u ? a.getInt("group_id") : u.getInt("group_id")));
            }
            case "updateRecurrentData": return ok(recurrent("jb"));
            case "getRaffles": return ok(upcoming("jb"));
            case "getPlacements": {
                JSONArray out = new JSONArray(), all = games.getJSONObject("jb").getJSONArray("placements");
                for (int i = 0; i < all.length(); i++) {
                    JSONArray only = all.getJSONObject(i).optJSONArray("bet_types");
                    if (only == null || only.toString().contains("\"" + p.get("bet_type") + "\"")) out.put(all.get(i));
                }
                return ok(out);
            }
            case "getVales": {
                JSONArray out = new JSONArray(), kids = games.getJSONObject("jb").getJSONObject("vales").optJSONArray(p.getOrDefault("bet_type", ""));
                for (int i = 0; kids != null && i < kids.length(); i++) {
                    JSONObject b = betType("jb", kids.getString(i));
                    if (b != null && b.optInt("active") == 1) out.put(b);
                }
                return ok(out);
            }
            case "placeBetslip": return place("jb", u, p);
            case "getBetslip": return getBetslip(null, p);
            case "cancelBetslip": return cancel(null, u, p);
            case "getLastUserTicket": {
                JSONObject t = last(u, null);
                if (t == null) return nok("Nenhum bilhete");
                JSONObject rest = copy(t); // "code" first: the client reads the product from the text after it
                rest.remove("code");
                return ok("{\"code\":" + JSONObject.quote(t.getString("code")) + "," + rest.toString().substring(1));
            }
            case "getOnlineTickets": {
                int type = (int) num(p.get("type")), off = (int) num(p.get("offset")), qty = (int) num(p.getOrDefault("quantity", "20"));
                List<JSONObject> l = mine(u, null, t -> t.getString("code").startsWith(p.getOrDefault("product", "1"))
                        && (type == 10 || t.getInt("status") == type));
                JSONArray items = new JSONArray();
                for (int i = off; i < Math.min(l.size(), off + qty); i++) items.put(l.get(i));
                return ok(new JSONObject().put("total_items", l.size()).put("items", items));
            }
            case "getMyTickets": return ok(arr(mine(u, "jb", t -> t.getString("date").startsWith(day != null ? day : today))));
            case "getUserTickets": {
                String g = new String[]{"jb", "jb", "seninha", "quininha"}[Math.max(0, Math.min(3, (int) num(p.get("type"))))];
                List<JSONObject> l = mine(u, g, t -> true);
                int off = (int) num(p.get("offset")), qty = (int) num(p.getOrDefault("quantity", "20"));
                return ok(arr(l.subList(Math.min(off, l.size()), Math.min(l.size(), off + qty))));
            }
            case "getResultsAll": {
                String pid = p.getOrDefault("pid", "");
                JSONObject out = new JSONObject().put("date", day != null ? day : "");
                for (Iterator<String> it = games.keys(); it.hasNext(); ) {
                    String g = it.next();
                    JSONObject gm = games.getJSONObject(g);
                    if (gm.has("results_key"))
                        out.put(gm.getString("results_key"), pid.isEmpty() || pid.equals(gm.optString("pid")) ? results(g, day) : new JSONArray());
                }
                return ok(out);
            }
            case "getResults": return ok(results("jb", day));
            case "getResultsSena": return ok(results("seninha", day));
            case "getResultsQuina": return ok(results("quininha", day));
            case "getClients": {
                JSONArray out = new JSONArray();
                for (JSONObject c : clients) if (c.optInt("agent_id") == u.getInt("id")) out.put(clientOut(c));
                return ok(out);
            }
            case "addUser": {
                if (p.getOrDefault("username", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) return nok("Dados incompletos");
                if (byLogin(p.get("username")) != null) return nok("Usuário já existe");
                JSONObject c = new JSONObject().put("id", nextUserId()).put("username", p.get("username")).put("name", p.getOrDefault("name", p.get("username")))
                        .put("phone", p.getOrDefault("phone", "")).put("group_id", 14).put("balance", 0).put("hash", p.get("password"));
                users.add(c);
                JSONObject cl = clientOf(c, u);
                clients.add(cl);
                return ok(clientOut(cl));
            }
            case "creditUser": {
                JSONObject c = null;
                for (JSONObject x : clients) if (x.optString("id").equals(p.get("id")) && x.optInt("agent_id") == u.getInt("id")) c = x;
                double v = num(p.get("value"));
                if (c == null) return nok("Cliente não encontrado");
                if (v == 0 || u.getDouble("balance") < v || -v > c.optDouble("credits")) return nok("Valor inválido ou saldo insuficiente");
                move(u, -v, (v > 0 ? "Crédito para " : "Saque de ") + c.optString("username")); // v < 0: a withdraw, up to the client's credits
                c.put("credits", c.optDouble("credits") + v);
                JSONObject cu = byLogin(c.optString("username"));
                if (cu != null) move(cu, v, (v > 0 ? "Crédito de " : "Saque para ") + u.optString("username"));
                return ok(clientOut(c));
            }
            case "getBingoUrl":
            case "getCacadaUrl": {
                String url = "https://" + host + (f.equals("getBingoUrl") ? "/bingo/" : "/cacada/") + "?u=" + u.optString("username");
                return ok(new JSONObject().put("data", enc(url)));
            }
            case "pickerLogin": {
                JSONObject pk = picker(p.get("username"), p.get("password"));
                return pk == null ? nok("Usuário ou senha do recolhedor inválidos") : ok(userOut(pk, pk.getInt("group_id")));
            }
            case "pickerPick": {
                JSONObject pk = picker(p.get("username"), p.get("password"));
                double v = num(p.get("value"));
                if (pk == null) return nok("Senha do recolhedor inválida");
                if (v == 0) return nok("Valor inválido");
                JSONObject pick = new JSONObject().put("id", ++seq).put("date", fmt(LocalDateTime.now())).put("user_id", u.getInt("id"))
                        .put("username", u.optString("username")).put("picker_id", pk.getInt("id")).put("picker", pk.optString("username")).put("value", v);
                picks.add(pick);
                return ok(copy(pick).put("debt", debt(u, today).getDouble("debt")));
            }
            case "getPicksToPick": {
                JSONObject pk = picker("", p.get("password"));
                if (pk == null) return nok("Senha do recolhedor inválida");
                JSONArray items = new JSONArray();
                double total = 0;
                for (JSONObject a : users)
                    if (a.getInt("group_id") == 2 || a.getInt("group_id") == 16) {
                        double d = debt(a, today).getDouble("debt");
                        items.put(new JSONObject().put("user_id", a.getInt("id")).put("username", a.optString("username")).put("name", a.optString("name")).put("debt", d));
                        total += d;
                    }
                return ok(new JSONObject().put("picker", pk.optString("username")).put("date", fmt(LocalDateTime.now())).put("items", items).put("total", total));
            }
            case "getPickerPicks": {
                JSONObject pk = picker("", p.get("password"));
                if (pk == null) return nok("Senha do recolhedor inválida");
                JSONArray items = new JSONArray();
                double total = 0;
                for (JSONObject x : picks)
                    if (x.getInt("picker_id") == pk.getInt("id") && x.getString("date").startsWith(day != null ? day : today)) {
                        items.put(x);
                        total += x.getDouble("value");
                    }
                return ok(new JSONObject().put("picker", pk.optString("username")).put("date", day != null ? day : today).put("items", items).put("total", total));
            }
            case "getDebtInfo": return ok(debt(u, day != null ? day : today));
            case "getFinHistory": {
                JSONArray out = new JSONArray();
                for (JSONObject x : ledger)
                    if (x.getInt("user_id") == u.getInt("id") && x.getString("date").startsWith(day != null ? day : today)) out.put(x);
                return ok(out);
            }
            case "getFinBalanceRange": return ok(balance(u, day != null ? day : today, p.getOrDefault("to", today)));
            case "getLastBalance": return ok(balance(u, today, today));
        }
        for (String[] op : new String[][]{{"getWinnerTickets", "w"}, {"setTicketPaidByPicker", "pp"}, {"setTicketPaid", "p"}})
            if (f.startsWith(op[0])) {
                String g = null;
                for (Iterator<String> it = games.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (games.getJSONObject(k).optString("suffix").equals(f.substring(op[0].length()))) g = k;
                }
                if (g == null) break;
                if (op[1].equals("w")) {
                    LocalDateTime since = LocalDateTime.now().minusDays(seed.getJSONObject("region").optInt("days_to_reclaim", 30));
                    return ok(arr(mine(u, g, t -> (t.getInt("status") == 1 || t.getInt("status") == 2)
                            && LocalDateTime.parse(t.getString("date"), F).isAfter(since))));
                }
                return pay(g, u, p, op[1].equals("pp"));
            }
        return nok("Função desconhecida: " + f);
    }

    // ---------------------------------------------------------------- game services

    private String game(String g, String f, Map<String, String> p, String host) throws JSONException {
        JSONObject gm = games.getJSONObject(g);
        switch (f) {
            case "getPrizes":
                if (!g.equals("super4")) return ok(gm.optJSONArray("prizes") != null ? gm.getJSONArray("prizes") : new JSONArray());
                JSONObject out = new JSONObject(), slips = gm.getJSONObject("slips");
                for (Iterator<String> it = slips.keys(); it.hasNext(); ) {
                    String k = it.next();
                    out.put(k.replace("_betslip", "_prize_info"), games.getJSONObject(slips.getString(k)).getJSONArray("prizes"));
                }
                return ok(out);
            case "getRaffles":
            case "getUpcomingRaffles":
                return ok(upcoming(g));
            case "updateRecurrentData":
                return ok(recurrent(g));
            case "login":
                return club(f, p, host);
        }
        JSONObject u = auth(p);
        if (u == null) return nok("Usuário ou senha inválidos");
        switch (f) {
            case "placeBetslip": return place(g, u, p);
            case "getBetslip": return getBetslip(g, p);
            case "getLastBetslip": {
                JSONObject t = last(u, g);
                return t == null ? nok("Nenhum bilhete") : ok(t);
            }
            case "cancelBetslip": return cancel(g, u, p);
        }
        return club(f, p, host);
    }

    private JSONObject recurrent(String g) throws JSONException {
        JSONObject gm = games.getJSONObject(g);
        return new JSONObject().put("bet_types", gm.optJSONArray("bet_types")).put("raffles", upcoming(g))
                .put("quoted_hunches", gm.optJSONArray("quoted_hunches")).put("bet_variations", gm.optJSONArray("bet_variations"));
    }

    /** The game's draws at their next time of day (today, or tomorrow once it has passed). */
    private JSONArray upcoming(String g) throws JSONException {
        JSONArray rs = games.getJSONObject(g).getJSONArray("raffles");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < rs.length(); i++) {
            LocalDateTime d = LocalDate.now().atTime(LocalTime.parse(rs.getJSONObject(i).getString("time")));
            l.add(raffleOut(rs.getJSONObject(i), d.isAfter(LocalDateTime.now()) ? d : d.plusDays(1)));
        }
        l.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
        return arr(l);
    }

    private JSONArray results(String g, String day) throws JSONException {
        JSONArray rs = games.getJSONObject(g).optJSONArray("results"), out = new JSONArray();
        for (int i = 0; rs != null && i < rs.length(); i++) {
            JSONObject r = rs.getJSONObject(i), o = raffleOut(raffle(g, r.getInt("raffle_id")), pastDate(g, r));
            if (day == null || o.getString("date").startsWith(day)) out.put(o.put("result", r.getString("result")));
        }
        return out;
    }

    private LocalDateTime pastDate(String g, JSONObject r) throws JSONException {
        return LocalDate.now().minusDays(r.optInt("days_ago")).atTime(LocalTime.parse(raffle(g, r.getInt("raffle_id")).getString("time")));
    }

    private JSONObject raffle(String g, int id) throws JSONException {
        JSONArray rs = games.getJSONObject(g).getJSONArray("raffles");
        for (int i = 0; i < rs.length(); i++) if (rs.getJSONObject(i).getInt("id") == id) return rs.getJSONObject(i);
        throw new JSONException("no raffle " + id + " in " + g);
    }

    private static JSONObject raffleOut(JSONObject r, LocalDateTime date) throws JSONException {
        JSONObject o = copy(r);
        o.remove("time");
        return o.put("date", fmt(date)).put("active", r.optInt("active", 1)).put("is_instant", r.optInt("is_instant", 0))
                .put("group_name", r.optString("group_name"));
    }

    private JSONObject betType(String g, String prefix) throws JSONException {
        JSONArray bt = games.getJSONObject(g).optJSONArray("bet_types");
        for (int i = 0; bt != null && i < bt.length(); i++)
            if (bt.getJSONObject(i).getString("prefix").equals(prefix)) return bt.getJSONObject(i);
        return null;
    }

    // ---------------------------------------------------------------- tickets

    private String place(String g, JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject req;
        try {
            req = new JSONObject(p.getOrDefault("json", ""));
        } catch (JSONException e) {
            return nok("Bilhete inválido");
        }
        JSONObject inst = req.optInt("is_instant") == 1 ? instantRaffle(g) : null;
        if (req.optInt("is_instant") == 1 && inst == null) return nok("Sorteio instantâneo indisponível");
        JSONArray raffles = chosen(g, req);
        if (raffles == null) return nok("Sorteio encerrado ou inexistente");
        if (inst != null) raffles.put(inst);
        if (raffles.length() == 0) return nok("Escolha um sorteio");
        JSONObject t = new JSONObject();
        String err;
        double total;
        if (g.equals("jb") || g.equals("ff")) {
            err = parts(g, req, t);
            double single = num(req.optString("amount"));
            if (err == null && single <= 0) err = "Valor inválido";
            if (err == null && single > seed.getJSONObject("region").getDouble("max_bet")) err = "Valor acima do máximo permitido";
            total = single * raffles.length();
        } else if (g.equals("super4")) {
            err = null;
            total = 0;
            JSONObject slips = games.getJSONObject(g).getJSONObject("slips");
            for (Iterator<String> it = slips.keys(); it.hasNext() && err == null; ) {
                String k = it.next();
                JSONObject sub = new JSONObject(), r = req.has(k) ? obj(req.get(k)) : null;
                err = r == null ? "Bilhete incompleto" : hunches(slips.getString(k), r, sub, raffles);
                if (err == null) {
                    total += sub.getDouble("amount") * raffles.length();
                    t.put(k, sub);
                }
            }
        } else {
            err = hunches(g, req, t, raffles);
            total = err == null ? t.getDouble("amount") * (g.equals("rifa") ? 1 : raffles.length()) : 0;
        }
        if (err != null) return nok(err);
        if (u.getDouble("balance") < total) return nok("Saldo insuficiente");
        fill(t, g, u, raffles, total, LocalDateTime.now(), req);
        if (inst != null) drawInstant(g, t, inst, u, req);
        move(u, -total, "Aposta " + t.getString("code"));
        return ok(copy(t).put("new_balance", u.getDouble("balance")));
    }

    /** The game's instant draw, drawn now: five prizes of 4 digits ("4821-0937-…"). */
    private JSONObject instantRaffle(String g) throws JSONException {
        JSONArray rs = games.getJSONObject(g).getJSONArray("raffles");
        for (int i = 0; i < rs.length(); i++)
            if (rs.getJSONObject(i).optInt("is_instant") == 1) {
                StringBuilder res = new StringBuilder();
                for (int k = 0; k < 5; k++) res.append(k > 0 ? "-" : "").append(String.format("%04d", random.nextInt(10000)));
                return raffleOut(rs.getJSONObject(i), LocalDateTime.now()).put("result", res.toString());
            }
        return null;
    }

    /**
     * Judges a jb ticket's parts on its instant draw. With other draws too, the instant draw leaves the ticket for a
     * ticket of its own (stored, with its id and code), which the reply carries under "instant".
     */
    private void drawInstant(String g, JSONObject t, JSONObject inst, JSONObject u, JSONObject req) throws JSONException {
        JSONArray rs = t.getJSONArray("raffles");
        JSONObject x = t;
        if (rs.length() > 1) {
            rs.remove(rs.length() - 1);
            t.put("raffle_id", t.getString("raffle_id").replace(inst.get("id") + "-", ""));
            double single = t.getDouble("amount") / (rs.length() + 1);
            t.put("amount", t.getDouble("amount") - single);
            x = new JSONObject().put("parts", new JSONArray(t.getJSONArray("parts").toString())).put("part_count", t.get("part_count"));
            fill(x, g, u, new JSONArray().put(inst), single, LocalDateTime.now(), req);
            t.put("instant", x);
        }
        double ret = judge(g, x.optJSONArray("parts"), inst.getString("result").split("-"));
        x.put("is_instant", 1).put("status", ret > 0 ? 1 : -1).put("return", money(ret));
    }

    /** Sum won by parts (and vales): a bet hits a prize it names when the prize ends in its digits, or holds its groups. */
    private double judge(String g, JSONArray parts, String[] result) throws JSONException {
        double sum = 0;
        for (int i = 0; parts != null && i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i), bt = betType(g, part.getString("bet_type"));
            String pz = part.optString("prizes");
            String[] pos = pz.equals("SECO") || pz.isEmpty() ? new String[]{"1"} : pz.split("e");
            String[] bets = part.getString("bets").split("\\|");
            boolean group = bt.getJSONObject("rules").optInt("is_group_bet") == 1;
            double stake = part.optDouble("amount", 0) / (part.optInt("is_per_bet") == 1 ? 1 : bets.length), won = 0;
            for (String bet : bets)
                for (String p : pos) {
                    String r = result[Integer.parseInt(p.trim()) - 1];
                    boolean hit = !group ? r.endsWith(bet) : true;
                    for (int k = 0; group && k + 2 <= bet.length(); k += 2) {
                        boolean in = false;
                        for (String q : pos) {
                            int d = Integer.parseInt(result[Integer.parseInt(q.trim()) - 1].substring(2));
                            in |= (d == 0 ? 25 : (d - 1) / 4 + 1) == Integer.parseInt(bet.substring(k, k + 2));
                        }
                        hit &= in;
                    }
                    if (hit) won += stake * bt.getDouble("value") / pos.length;
                    if (hit && group) break;
                }
            part.put("status", won > 0 ? 1 : -1).put("return", money(won));
            sum += won + judge(g, part.optJSONArray("children"), result);
        }
        return sum;
    }

    /** Raffles named by "raffle_id" ("4-9-" or one id), "raffles" or "raffle"; null if one is not open. */
    private JSONArray chosen(String g, JSONObject req) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (String s : req.optString("raffle_id").split("-")) if (!s.trim().isEmpty()) ids.add(s.trim());
        JSONArray rs = req.optJSONArray("raffles");
        for (int i = 0; rs != null && i < rs.length(); i++)
            ids.add(rs.get(i) instanceof Number ? rs.get(i).toString() : obj(rs.get(i)).optString("id"));
        if (req.has("raffle")) ids.add(obj(req.get("raffle")).optString("id"));
        JSONArray open = upcoming(g), out = new JSONArray();
        for (String id : new java.util.LinkedHashSet<>(ids)) {
            JSONObject found = null;
            for (int i = 0; i < open.length(); i++) if (open.getJSONObject(i).optString("id").equals(id)) found = open.getJSONObject(i);
            if (found == null || found.optInt("active", 1) != 1) return null;
            out.put(found);
        }
        return out;
    }

    /** jb / ff parts: each bet type known and active, with bets; parts and their vales get ids. */
    private String parts(String g, JSONObject req, JSONObject t) throws JSONException {
        JSONArray in = req.optJSONArray("parts"), out = new JSONArray();
        if (in == null || in.length() == 0) return "Bilhete sem apostas";
        for (int i = 0; i < in.length(); i++) {
            JSONObject part = obj(in.get(i));
            String err = part(g, part);
            if (err != null) return err;
            out.put(part);
        }
        t.put("parts", out).put("part_count", out.length());
        return null;
    }

    private String part(String g, JSONObject part) throws JSONException {
        JSONObject bt = betType(g, part.optString("bet_type"));
        if (bt == null || bt.optInt("active") != 1) return "Modalidade inválida: " + part.optString("bet_type");
        if (part.optString("bets").replace("|", "").trim().isEmpty()) return "Aposta sem palpites";
        part.put("id", ++seq).put("status", 0).put("return", 0);
        JSONArray kids = part.optJSONArray("children");
        for (int i = 0; kids != null && i < kids.length(); i++) {
            JSONObject k = obj(kids.get(i));
            String err = part(g, k);
            if (err != null) return err;
            kids.put(i, k);
        }
        return null;
    }

    /** Lotto and rifa hunches: numbers in range, no repeats, a prize row for the count; rifa numbers unsold. */
    private String hunches(String g, JSONObject req, JSONObject t, JSONArray raffles) throws JSONException {
        JSONObject gm = games.getJSONObject(g);
        JSONArray in = req.optJSONArray("hunches"), out = new JSONArray(), prizes = gm.optJSONArray("prizes");
        if (in == null || in.length() == 0) return "Bilhete sem apostas";
        boolean rifa = g.equals("rifa");
        if (rifa && raffles.length() != 1) return "Escolha uma rifa";
        JSONObject r0 = raffles.getJSONObject(0);
        int max = rifa ? r0.getInt("max_number") : gm.getInt("max_number");
        double sum = 0;
        for (int i = 0; i < in.length(); i++) {
            Object o = in.get(i);
            String hunch = o instanceof JSONObject ? ((JSONObject) o).optString("hunch") : o.toString();
            double amount = rifa ? r0.getDouble("price") : o instanceof JSONObject ? ((JSONObject) o).optDouble("amount", 0) : 0;
            Set<Integer> nums = new HashSet<>();
            String[] parts = hunch.trim().split("[^0-9]+");
            for (String s : parts) {
                if (s.isEmpty()) continue;
                int n = Integer.parseInt(s);
                if (n < (rifa ? 0 : 1) || n > max) return "Número fora da faixa: " + s;
                if (!nums.add(n)) return "Número repetido: " + s;
            }
            if (nums.isEmpty() || amount <= 0) return "Aposta inválida";
            double prize = 0;
            if (rifa) {
                if (nums.size() != 1) return "Um número por palpite";
                for (JSONObject x : tickets)
                    if (x.getString("game").equals("rifa") && x.getInt("status") != -2 && x.getJSONObject("raffle").getInt("id") == r0.getInt("id"))
                        for (int j = 0; j < x.getJSONArray("hunches").length(); j++)
                            if (Integer.parseInt(x.getJSONArray("hunches").getJSONObject(j).getString("hunch").trim()) == nums.iterator().next())
                                return "Número já vendido: " + hunch.trim();
                prize = r0.optDouble("prize", 0);
            } else if (prizes.getJSONObject(0).has("quantity")) {
                boolean found = false;
                for (int j = 0; j < prizes.length(); j++)
                    if (prizes.getJSONObject(j).getInt("quantity") == nums.size()) {
                        found = true;
                        prize = Math.max(prize, prizes.getJSONObject(j).getDouble("prize"));
                    }
                if (!found) return "Quantidade de números não permitida: " + nums.size();
            } else if (nums.size() < gm.optInt("min_numbers", 1) || nums.size() > gm.optInt("max_numbers", max))
                return "Quantidade de números não permitida: " + nums.size();
            out.put(new JSONObject().put("hunch", hunch).put("amount", amount).put("prize_value", prize).put("ten_count", nums.size()));
            sum += amount;
        }
        t.put("hunches", out).put("amount", sum);
        if (g.equals("keno20")) t.put("bet_string", out.getJSONObject(0).getString("hunch")).put("quantity", out.getJSONObject(0).getInt("ten_count"));
        return null;
    }

    /** Gives the ticket its id, code (first digit = product), owner, date and draws; super4 sub-slips share them. */
    private void fill(JSONObject t, String g, JSONObject u, JSONArray raffles, double total, LocalDateTime date, JSONObject req)
            throws JSONException {
        int id = ++seq;
        String code;
        do code = games.getJSONObject(g).getInt("digit") + String.format("%05d", random.nextInt(100000));
        while (find(code) != null);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < raffles.length(); i++) ids.append(raffles.getJSONObject(i).get("id")).append('-');
        List<JSONObject> all = new ArrayList<>();
        all.add(t);
        JSONObject slips = games.getJSONObject(g).optJSONObject("slips");
        for (Iterator<String> it = slips != null ? slips.keys() : new ArrayList<String>().iterator(); it.hasNext(); )
            all.add(t.getJSONObject(it.next()));
        for (JSONObject x : all) {
            if (x != t) x.put("amount", x.getDouble("amount") * raffles.length());
            x.put("ticket_id", id).put("id", id).put("parent_id", id).put("code", code).put("user_id", u.getInt("id"))
                    .put("agent_name", u.optString("username")).put("status", 0).put("date", fmt(date)).put("return", 0)
                    .put("paid", 0).put("expired", 0).put("raffles", raffles).put("raffle_id", ids.toString())
                    .put("player_name", req.optString("player_name")).put("player_phone", req.optString("player_phone"));
        }
        t.put("game", g).put("amount", total);
        if (g.equals("rifa")) t.put("raffle", raffles.getJSONObject(0));
        tickets.add(t);
    }

    private void seedTicket(JSONObject s) throws JSONException {
        String g = s.getString("game");
        JSONObject r = raffle(g, s.getInt("raffle_id")), u = byId(s.getInt("user_id")), t = new JSONObject();
        JSONObject res = new JSONObject().put("raffle_id", s.getInt("raffle_id")).put("days_ago", s.optInt("days_ago"));
        LocalDateTime draw = pastDate(g, res);
        JSONArray raffles = new JSONArray().put(raffleOut(r, draw).put("active", 0));
        String err = g.equals("jb") || g.equals("ff") ? parts(g, new JSONObject(s.toString()), t) : hunches(g, s, t, raffles);
        if (err != null) throw new JSONException("seed ticket: " + err);
        fill(t, g, u, raffles, s.getDouble("amount"), draw.minusHours(2), s);
        t.put("status", s.getInt("status")).put("return", s.optDouble("return", 0));
        JSONArray judged = s.optJSONArray("parts"); // jb/ff: each part as the seed judged it (a won part with its return)
        for (int i = 0; judged != null && i < judged.length(); i++)
            t.getJSONArray("parts").getJSONObject(i).put("status", judged.getJSONObject(i).optInt("status"))
                    .put("return", judged.getJSONObject(i).optDouble("return", 0));
    }

    private JSONObject find(String code) {
        for (JSONObject t : tickets) if (t.optString("code").equals(code)) return t;
        return null;
    }

    private JSONObject ticket(String g, Map<String, String> p) throws JSONException {
        for (JSONObject t : tickets)
            if (t.optString("id").equals(p.get("ticket_id")) && (g == null || t.getString("game").equals(g))
                    && (p.get("code") == null || t.getString("code").equals(p.get("code")))) return t;
        return null;
    }

    private String getBetslip(String g, Map<String, String> p) throws JSONException {
        JSONObject t = p.get("code") == null ? null : ticket(g, p);
        return t == null ? nok("Bilhete não encontrado") : ok(t);
    }

    private String cancel(String g, JSONObject u, Map<String, String> p) throws JSONException {
        JSONObject t = p.get("code") == null ? null : ticket(g, p);
        if (t == null) return nok("Bilhete não encontrado");
        if (t.getInt("user_id") != u.getInt("id")) return nok("Bilhete de outro usuário");
        if (t.getInt("status") != 0) return nok("Bilhete não pode ser cancelado");
        LocalDateTime d = LocalDateTime.parse(t.getString("date"), F);
        if (d.plusMinutes(seed.getJSONObject("region").getInt("min_to_cancel")).isBefore(LocalDateTime.now()))
            return nok("Prazo de cancelamento encerrado");
        JSONArray rs = t.getJSONArray("raffles");
        for (int i = 0; i < rs.length(); i++)
            if (!LocalDateTime.parse(rs.getJSONObject(i).getString("date"), F).isAfter(LocalDateTime.now())) return nok("Sorteio já realizado");
        setStatus(t, -2);
        move(u, t.getDouble("amount"), "Cancelamento " + t.getString("code"));
        return ok("OK");
    }

    private String pay(String g, JSONObject u, Map<String, String> p, boolean byPicker) throws JSONException {
        JSONObject t = ticket(g, p);
        if (t == null) return nok("Bilhete não encontrado");
        if (byPicker && picker(p.get("username"), p.get("password")) == null) return nok("Senha do recolhedor inválida");
        if (!byPicker && t.getInt("user_id") != u.getInt("id")) return nok("Bilhete de outro usuário");
        if (t.getInt("status") == 2) return nok("Bilhete já pago");
        if (t.getInt("status") != 1) return nok("Bilhete não premiado");
        String now = fmt(LocalDateTime.now());
        setStatus(t, 2);
        t.put("paid", 1).put("date_paid", now);
        JSONObject owner = byId(t.getInt("user_id"));
        if (owner.getInt("group_id") == 14 || owner.getInt("group_id") == 16) move(owner, t.getDouble("return"), "Prêmio " + t.getString("code"));
        return ok("OK," + now);
    }

    private static void setStatus(JSONObject t, int status) throws JSONException {
        t.put("status", status);
        for (String k : new String[]{"bola5_betslip", "bola6_betslip", "keno20_betslip", "lot_betslip"})
            if (t.has(k)) t.getJSONObject(k).put("status", status);
    }

    private interface Filter {
        boolean ok(JSONObject t) throws JSONException;
    }

    /** The user's tickets (of game g, or all), newest first. */
    private List<JSONObject> mine(JSONObject u, String g, Filter test) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = tickets.size() - 1; i >= 0; i--) {
            JSONObject t = tickets.get(i);
            if (t.getInt("user_id") == u.getInt("id") && (g == null || t.getString("game").equals(g)) && test.ok(t)) l.add(t);
        }
        l.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return l;
    }

    private JSONObject last(JSONObject u, String g) throws JSONException {
        List<JSONObject> l = mine(u, g, t -> true);
        return l.isEmpty() ? null : l.get(0);
    }

    // ---------------------------------------------------------------- money

    private void move(JSONObject u, double delta, String what) throws JSONException {
        u.put("balance", money(u.optDouble("balance", 0) + delta));
        ledger.add(new JSONObject().put("id", ++seq).put("user_id", u.getInt("id")).put("date", fmt(LocalDateTime.now()))
                .put("description", what).put("value", delta).put("balance", u.getDouble("balance")));
    }

    /** Debt figures of one day; pre_debt carries the seed debt and every earlier day, picks lower it. */
    private JSONObject debt(JSONObject u, String day) throws JSONException {
        double rate = u.optDouble("comission", 0), pre = u.optDouble("debt", 0), sales = 0, prize = 0, picked = 0;
        String read = day + " 00:00:00";
        for (JSONObject t : tickets) {
            if (t.getInt("user_id") != u.getInt("id") || t.getInt("status") == -2) continue;
            int c = t.getString("date").substring(0, 10).compareTo(day);
            if (c < 0) pre += t.getDouble("amount") * (1 - rate);
            else if (c == 0) sales += t.getDouble("amount");
            if (t.has("date_paid")) {
                c = t.getString("date_paid").substring(0, 10).compareTo(day);
                if (c < 0) pre -= t.getDouble("return");
                else if (c == 0) prize += t.getDouble("return");
            }
        }
        for (JSONObject x : picks) {
            if (x.getInt("user_id") != u.getInt("id")) continue;
            int c = x.getString("date").substring(0, 10).compareTo(day);
            if (c < 0) pre -= x.getDouble("value");
            else if (c == 0) picked += x.getDouble("value");
            if (c <= 0 && x.getString("date").compareTo(read) > 0) read = x.getString("date");
        }
        JSONObject o = new JSONObject().put("read_date", read).put("date", fmt(LocalDateTime.now())).put("pre_debt", pre)
                .put("total_amount", sales).put("v_comission", sales * rate).put("total_prize", prize).put("credit_withdraw", picked);
        for (String k : new String[]{"credit_sell", "online_comission", "chargeback", "comission_chargeback", "expenses_credit",
                "expenses_debit", "provision", "extra_provision"}) o.put(k, 0);
        o.put("debt", pre + sales - sales * rate - prize - picked);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (o.get(k) instanceof Number) o.put(k, money(o.getDouble(k)));
        }
        return o;
    }

    private JSONObject balance(JSONObject u, String from, String to) throws JSONException {
        double rate = u.optDouble("comission", 0), sales = 0, prize = 0, cancelled = 0;
        int count = 0;
        for (JSONObject t : tickets) {
            if (t.getInt("user_id") != u.getInt("id")) continue;
            String d = t.getString("date").substring(0, 10);
            if (t.getInt("status") == -2) {
                if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) cancelled += t.getDouble("amount");
                continue;
            }
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                sales += t.getDouble("amount");
                count++;
            }
            d = t.optString("date_paid", "0000-00-00").substring(0, 10);
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) prize += t.getDouble("return");
        }
        return new JSONObject().put("date", from).put("to", to).put("ticket_count", count).put("total_amount", sales)
                .put("comission", money(sales * rate)).put("total_prize", prize).put("cancelled", cancelled).put("balance", money(sales - sales * rate - prize))
                .put("user_balance", u.optDouble("balance"));
    }

    // ---------------------------------------------------------------- users

    /** The user named by vId (or vUsername) whose hash is vPassword, or an admin's hash acting for that user. */
    private JSONObject auth(Map<String, String> p) throws JSONException {
        JSONObject u = p.containsKey("vId") ? byId((int) num(p.get("vId"))) : null;
        if (u == null) u = byLogin(p.get("vUsername"));
        String h = p.get("vPassword");
        if (u == null || h == null || h.isEmpty()) return null;
        return h.equals(u.optString("hash")) || adminOf(h) != null ? u : null;
    }

    private JSONObject adminOf(String hash) throws JSONException {
        for (JSONObject a : users) if (isAdmin(a) && a.optString("hash").equals(hash)) return a;
        return null;
    }

    private static boolean isAdmin(JSONObject u) throws JSONException {
        int g = u.getInt("group_id");
        return g == 1 || g == 7 || g == 12;
    }

    /** A picker by password (as the app hashes it, or plain) and, when given, username. */
    private JSONObject picker(String username, String password) throws JSONException {
        if (password == null || password.isEmpty()) return null;
        for (JSONObject u : users)
            if (u.optInt("picker") == 1 && (username == null || username.isEmpty() || username.equals(u.optString("username")))
                    && (password.equals(u.optString("hash")) || sha1(PASS_SALT + password).equals(u.optString("hash")))) return u;
        return null;
    }

    private JSONObject byId(int id) throws JSONException {
        for (JSONObject u : users) if (u.getInt("id") == id) return u;
        return null;
    }

    /** By username, or (online clients) by CPF or e-mail. */
    private JSONObject byLogin(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JSONObject u : users)
            if (name.equals(u.optString("username")) || name.equalsIgnoreCase(u.optString("email")) || name.equals(u.optString("cpf"))) return u;
        return null;
    }

    private JSONObject byCpf(String cpf) {
        for (JSONObject u : users) if (cpf.equals(u.optString("cpf"))) return u;
        return null;
    }

    private int nextUserId() throws JSONException {
        int max = 0;
        for (JSONObject u : users) max = Math.max(max, u.getInt("id"));
        for (JSONObject c : clients) max = Math.max(max, c.getInt("id"));
        return max + 1;
    }

    private JSONObject userOut(JSONObject u, int passwordGroup) throws JSONException {
        return new JSONObject().put("id", u.getInt("id")).put("username", u.optString("username")).put("name", u.optString("name"))
                .put("group_id", u.getInt("group_id")).put("password_group_id", passwordGroup).put("balance", u.optDouble("balance", 0))
                .put("show_user_balance", u.optInt("show_user_balance", 1)).put("status", u.optInt("status", 0))
                .put("is_test_user", u.optInt("is_test_user", 0)).put("can_see_clients", u.optInt("can_see_clients", 0))
                .put("min_bet", u.optDouble("min_bet", 1)).put("region", seed.getJSONObject("region"))
                .put("currency", seed.getJSONObject("currency"));
    }

    private JSONObject clientOf(JSONObject u, JSONObject agent) throws JSONException {
        return new JSONObject().put("id", u.getInt("id")).put("agent_id", agent.getInt("id")).put("name", u.optString("name"))
                .put("username", u.optString("username")).put("phone", u.optString("phone")).put("since", fmt(LocalDateTime.now()))
                .put("credits", 0).put("status", 1);
    }

    private static JSONObject clientOut(JSONObject c) throws JSONException {
        JSONObject o = copy(c);
        o.remove("since_days");
        return o;
    }

    // ---------------------------------------------------------------- helpers

    static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, d).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fmt(LocalDateTime t) {
        return t.withNano(0).format(F);
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    /** A JSON element given either as an object or as JSON text. */
    private static JSONObject obj(Object o) throws JSONException {
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject(o.toString());
    }

    private static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(o);
        return a;
    }
}
