/*
 * STAND-IN for the outside servers the app talks to (see /work/shared/PROTOCOLS.md), for runs and
 * tests on loopback only:
 *  - the desktop accounting server's sync socket (default port 12346) and direct socket (12347);
 *  - its web relay (/webtransfer/web.php, /webtransfer/regAppInfo.php) and the item-detail URL;
 *  - the HTTP web server that decides the licence (any other path): this stand-in ALWAYS refuses;
 *  - hosts the app fixes in code, reached through JVM settings (README): the SMS gateway
 *    (https, .../apps/sms/groupapi.php) and the vendor's pages (http, .../ver2sug.php, .../suggest.php).
 * It keeps what it receives in memory and answers from what it holds, seeded from a data file.
 * Start: java stubs/server/ServerStandIn.java [syncPort] [directPort] [httpPort] [dataFile] [vendorPort] [gatewayPort]
 * (defaults 12346 12347 8080 stubs/server/data.tsv 80 443). Port -1 leaves that server off; 0 takes a free port.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import java.util.zip.GZIPOutputStream;

/**
 * Serves, on loopback only, a line-based sync socket, a direct socket whose requests end on a
 * pause, and HTTP or HTTPS endpoints, all answering from in-memory tables that the constructor
 * fills from a tab-separated data file. Each accepted socket gets its own daemon thread. A sync
 * session takes a head line, then Connect, GetData (a gzip plus Base64 payload sent in
 * 60000-character pieces, each confirmed by ReRequest) and RecieveData (an export handed to
 * storeExport). Direct requests end after 200 ms of silence and go through direct, which keeps
 * tables, open POS invoices and the kitchen board. HTTP requests are dispatched by path, and
 * payload, storeExport, direct and that dispatch all lock the instance.
 */
public class ServerStandIn {
    static final String SEP = "\u2588", D = "\u2663", R = "\u2666", T = "\u2665", AMB = "\u2602", RK = "\u1598";
    static final String[] ACC_COLS = {"AccountId", "AccountString", "AccountType", "ParentId", "Tel1", "ChRange", "AccountTitle",
            "NameLang1", "NameLang2", "Identity", "Passport", "Nickname", "SpecialId", "BirthDate", "Gmail", "Tel2", "Tel3", "Tel4",
            "NameTels", "WorkTime", "Email", "Address", "AccountAddress", "NameNotes1", "NameNotes2", "TransType", "LastMoney",
            "LastZeroPoint", "Days", "DefCurr", "DefStore", "DefPrc", "DefTax", "DefMin", "DefSls", "DefPrj", "MaxMoney",
            "ReportNote", "VerifiedId", "BankDetails", "EmployeeId", "IsActive"};
    static final String[] ACC_DEFAULTS = {"", "", "0", "", "", "0", "0", "", "", "", "", "", "", "2000-01-01", "", "", "", "",
            "", "", "", "0", "", "", "", "N", "2000-01-01", "0", "", "0", "0", "0", "0", "0", "0", "0", "0", "", "", "", "", "Y"};
    static final String[] JSON_SECTIONS = {"users", "resources", "stores", "accounttypes", "discounts", "privcats", "privileges",
            "acccats", "offers", "types24", "pricelists"};

    // ---- what the stand-in holds
    final Map<String, String[]> devices = new HashMap<>();             // MAC or device id -> its {C#-ID-Sync-Web, Web-Client}
    final Map<String, String[]> options = new LinkedHashMap<>(), accounts = new LinkedHashMap<>(), items = new LinkedHashMap<>();
    final List<String[]> prices = new ArrayList<>(), currencies = new ArrayList<>(), noteTypes = new ArrayList<>(), itemTypes = new ArrayList<>();
    final Map<String, String> json = new HashMap<>();
    final Map<String, String[]> smsGroups = new HashMap<>();            // gateway user -> {password, names, numbers}
    final List<String> modifications = new ArrayList<>();               // "title<br>percentage" lines of the about page
    String header = "", profile = "1";
    final List<String[]> invoices = new ArrayList<>(), invoiceDet = new ArrayList<>(), serials = new ArrayList<>();
    final List<String[]> money = new ArrayList<>(), moneyDet = new ArrayList<>(), checks = new ArrayList<>();
    int nextInvoice = 1, nextPos = 1, nextMoney = 1, nextAccount = 9001;
    final Map<String, String> localIds = new HashMap<>();              // a device's own account id ("A" D name) -> the id given here
    final Map<String, String> invoiceIds = new HashMap<>();            // an export's invoice ids (the device's) -> the ids given here
    final Map<String, List<String>> received = new LinkedHashMap<>();   // raw export parts kept by kind
    final List<Map<String, String>> registrations = new ArrayList<>();
    final List<String> licenceRequests = new ArrayList<>();
    final Map<String, Deque<String>> relay = new HashMap<>();           // web relay: replies waiting per device id
    final Map<String, String[]> tables = new LinkedHashMap<>();         // code -> {code, name, invId|"0", "T"|" ", "W"|"G"|" "}
    final Map<String, PosInvoice> pos = new HashMap<>();
    final List<String[]> kitchenNew = new ArrayList<>(), kitchenWorking = new ArrayList<>(); // {table, item, qty, invId, lineNo}

    static class PosInvoice { String id, table, note = " "; List<String[]> lines = new ArrayList<>(); Map<String, Double> sent = new HashMap<>(); }

    final List<Closeable> open = new ArrayList<>();
    public int syncPort, directPort, httpPort, vendorPort, gatewayPort;

    public static void main(String[] a) throws Exception {
        ServerStandIn s = new ServerStandIn(a.length > 3 ? a[3] : "stubs/server/data.tsv");
        s.start(a.length > 0 ? Integer.parseInt(a[0]) : 12346, a.length > 1 ? Integer.parseInt(a[1]) : 12347,
                a.length > 2 ? Integer.parseInt(a[2]) : 8080);
        s.startHosts(a.length > 4 ? Integer.parseInt(a[4]) : 80, a.length > 5 ? Integer.parseInt(a[5]) : 443);
        System.out.println("stand-in on 127.0.0.1: sync " + s.syncPort + ", direct " + s.directPort + ", http " + s.httpPort
                + ", vendor.example " + s.vendorPort + ", sms-gateway.example " + s.gatewayPort);
        Thread.currentThread().join();   // the socket threads are daemons
    }

    public ServerStandIn(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            String[] v = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "device": devices.put(v[0].toUpperCase(), new String[]{v.length > 1 ? v[1] : "", v.length > 2 ? v[2] : ""}); break;
                case "option": options.put(v[0], v); break;
                case "account": accounts.put(v[0], account(Map.of("AccountId", v[0], "AccountString", v[1], "AccountType", v[2], "Tel1", v.length > 3 ? v[3] : ""))); break;
                case "item": {   // id, name, barcode, type, cost, sellPrice, prop1, quantity
                    items.put(v[0], item(v[0], v[1], v[2], v[3], v[4], v[6], v[7]));
                    prices.add(new String[]{"1", v[0], v[5], v[4], "1"});
                    break;
                }
                case "currency": currencies.add(v); break;
                case "notetype": noteTypes.add(v); break;
                case "itemtype": itemTypes.add(v); break;
                case "table": tables.put(v[0], new String[]{v[0], v[1], "0", " ", " "}); break;
                case "json": json.put(v[0], v[1]); break;
                case "smsgroup": smsGroups.put(v[0], new String[]{v[1], v[2], v[3]}); break;
                case "modification": modifications.add(v[0] + "<br>" + v[1]); break;
                case "header": header = v[0]; break;
                case "profile": profile = v[0]; break;
                default: throw new IOException("unknown data line: " + line);
            }
        }
    }

    static String[] item(String id, String name, String barcode, String type, String cost, String prop1, String quantity) {
        String[] it = new String[25];
        Arrays.fill(it, "");
        it[0] = id; it[1] = name; it[2] = barcode; it[3] = type; it[4] = cost; it[5] = "0"; it[6] = "0";
        it[14] = prop1; it[23] = "Y"; it[24] = quantity;
        return it;
    }

    public void start(int sync, int direct, int http) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        if (sync >= 0) { ServerSocket ss = new ServerSocket(sync, 50, lo); syncPort = ss.getLocalPort(); accept(ss, this::syncSession); }
        if (direct >= 0) { ServerSocket ds = new ServerSocket(direct, 50, lo); directPort = ds.getLocalPort(); accept(ds, this::directSession); }
        if (http >= 0) {
            HttpServer hs = HttpServer.create(new InetSocketAddress(lo, http), 0);
            httpPort = serve(hs);
        }
    }

    /** The fixed hosts on loopback: vendor.example over http, sms-gateway.example over https (key in stubs/server/gateway.p12, password standin). */
    public void startHosts(int vendor, int gateway) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        if (vendor >= 0) vendorPort = serve(HttpServer.create(new InetSocketAddress(lo, vendor), 0));
        if (gateway >= 0) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "standin".toCharArray();
            try (InputStream in = new FileInputStream("stubs/server/gateway.p12")) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer hs = HttpsServer.create(new InetSocketAddress(lo, gateway), 0);
            hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
            gatewayPort = serve(hs);
        }
    }

    int serve(HttpServer hs) {
        hs.createContext("/", this::http);
        hs.start();
        open.add(() -> hs.stop(0));
        return hs.getAddress().getPort();
    }

    public void stop() { for (Closeable c : open) try { c.close(); } catch (IOException ignored) { } }

    interface Session { void run(Socket s) throws Exception; }

    void accept(ServerSocket ss, Session session) {
        open.add(ss);
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    Thread w = new Thread(() -> { try (s) { session.run(s); } catch (Exception e) { System.err.println("stand-in: " + e); } });
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) { return; }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // ================= sync socket: one text line per write =================
    void syncSession(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        String head = null, line;
        boolean connected = false;
        while ((line = in.readLine()) != null && !line.equals("exit")) {
            if (head == null) { head = line; continue; }
            if (line.equals("Connect")) {
                connected = devices.containsKey(device(head));
                send(out, connected ? "Connected" : "Reject");
                if (!connected) return;
            } else if (connected && line.equals("GetData")) {
                String[] h = head.split(SEP, -1);
                String payload = pack(payload(h[0].substring(3), h.length > 3 ? h[3] : profile, device(head)));
                int chunk = 60000;
                while (payload.length() > chunk) {
                    send(out, payload.substring(0, chunk) + "ReRequest");
                    payload = payload.substring(chunk);
                    if (!"ReRequest".equals(in.readLine())) return;
                }
                send(out, payload + "End");
            } else if (connected && line.equals("RecieveData")) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    String part = in.readLine();
                    if (part == null) return;
                    body.append(part);
                    send(out, "ReRequest");
                }
                while (!body.toString().endsWith("End")) {
                    String part = in.readLine();
                    if (part == null) return;
                    body.append(part);
                }
                body.setLength(body.length() - 3);
                int n = head.startsWith("Dialler") ? keep("numbers", body.toString()) : storeExport(head.split(SEP)[0].substring(4), body.toString());
                send(out, "DoneRecieve" + n);
            }
        }
    }

    static String device(String head) {
        String[] h = head.split(SEP, -1);
        String mac = head.startsWith("All") && h.length > 1 ? h[1] : head.startsWith("EAll") && h.length > 2 ? h[2] : h[0];
        return mac.toUpperCase();
    }

    static void send(Writer out, String text) throws IOException { out.write(text + "\n"); out.flush(); }

    // ================= import payload, sections in the order DataParser reads them =================
    synchronized String payload(String digits, String prof, String device) {
        List<String> sec = new ArrayList<>();
        if (digits.contains("0") || digits.contains("5")) {
            sec.add(rows(accounts.values()));
            sec.add(rows(money));
            sec.add(rows(moneyDet));
            if (digits.contains("5")) sec.add(rows(checks));
            StringBuilder cur = new StringBuilder();
            for (String[] c : currencies) cur.append(String.join(R, c)).append(SEP);
            sec.add(cur.toString());
            sec.add(rows(noteTypes));
        }
        if (digits.contains("1")) {
            sec.add(rows(items.values()));
            sec.add(rows(invoices));
            sec.add(rows(invoiceDet));
            sec.add(rows(serials));
            sec.add(rows(itemTypes));
            sec.add("");   // unit equivalents
            sec.add("");   // items collecting
        }
        if (digits.contains("2")) {
            sec.add(rows(prices));
            sec.add("");   // last prices
            sec.add(json.getOrDefault("pricelists", "[]"));
        }
        if (digits.contains("3")) sec.add("");   // item images
        sec.add(json.getOrDefault("users", "[]"));
        String[] own = devices.get(device);   // the asking device's own options
        List<String[]> opts = new ArrayList<>();
        for (String[] o : options.values())
            opts.add(o[2].equals("C#-ID-Sync-Web") ? new String[]{o[0], own[0], o[2]} : o[2].equals("Web-Client") ? new String[]{o[0], own[1], o[2]} : o);
        sec.add(rows(opts));
        for (String j : JSON_SECTIONS)
            if (!j.equals("users") && !j.equals("pricelists")) sec.add(json.getOrDefault(j, "[]"));
        sec.add(header);
        sec.add(prof == null || prof.isBlank() ? profile : prof);
        return String.join(T, sec);
    }

    static String rows(Collection<String[]> rows) {
        StringJoiner j = new StringJoiner(R);
        for (String[] r : rows) j.add(String.join(D, r));
        return j.toString();
    }

    /** gzip (header as the desktop writes it) then Base64. */
    static String pack(String text) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write(text.getBytes(StandardCharsets.UTF_8)); }
            byte[] g = b.toByteArray();
            g[8] = 4; g[9] = 0;
            return Base64.getEncoder().encodeToString(g);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    // ================= export body: "AN"+accounts JSON, then one T-ended section per digit =================
    synchronized int storeExport(String digits, String body) {
        String[] sec = body.split(T, -1);
        int n = 0, k = 1, m0 = money.size(), d0 = moneyDet.size();
        invoiceIds.clear();
        if (sec[0].startsWith("AN"))
            for (Map<String, String> o : parseObjects(sec[0].substring(2))) {   // each gets its own id here, as a server gives
                String[] a = account(o);
                a[0] = localIds.computeIfAbsent(a[0], local -> String.valueOf(nextAccount++));
                accounts.put(a[0], a);
                n++;
            }
        for (char d : "01234578".toCharArray()) {
            if (digits.indexOf(d) < 0 || k >= sec.length) continue;
            String part = sec[k++];
            String[] p = part.split("\\*", -1);
            if (d == '2') n += storeInvoices(p);
            else if ((d == '0' || d == '5') && !part.isBlank()) n += storeMoney(p);
            else if (d == '8' && p.length > 2) { keep("transfers", p[0]); n += storeInvoices(new String[]{p[1], p[2]}); }
            else if (!part.isBlank()) n += keep("export" + d, part);
        }
        for (String[] m : money.subList(m0, money.size()))   // its vouchers point at its invoices ("M" id, theInvoiceId) as mapped here
            if (m[9].startsWith("M") && invoiceIds.containsKey(m[9].substring(1))) m[9] = "M" + invoiceIds.get(m[9].substring(1));
        for (String[] d : moneyDet.subList(d0, moneyDet.size())) d[8] = invoiceIds.getOrDefault(d[8], d[8]);
        return n;
    }

    int keep(String kind, String data) { received.computeIfAbsent(kind, x -> new ArrayList<>()).add(data); return 1; }

    /** orders (12 SEP-ended fields each) and their details (27 comma fields each) become invoices. */
    int storeInvoices(String[] parts) {
        String[] o = parts[0].split(SEP, -1);
        Map<String, String> ids = new HashMap<>();
        Map<String, String[]> byId = new HashMap<>();
        for (int i = 0; i + 12 <= o.length; i += 12) {
            String id = String.valueOf(nextInvoice++);
            ids.put(o[i], id);
            String[] inv = {id, account(o[i + 1]), v(o[i + 2]), v(o[i + 3]), v(o[i + 4]), o[i + 5].replaceFirst("^[IO]", ""), v(o[i + 6]),
                    "0", "0", "0", n(o[i + 9]), n(o[i + 10]), v(o[i + 11]).isEmpty() ? "0" : v(o[i + 11]), "0"};
            invoices.add(inv);
            byId.put(id, inv);
        }
        invoiceIds.putAll(ids);
        String[] d = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
        for (int i = 0; i + 27 <= d.length; i += 27) {
            String inv = ids.get(d[i]);
            if (inv == null) continue;
            String[] det = {inv, d[i + 1], n(d[i + 2]), v(d[i + 3]).isEmpty() ? " " : v(d[i + 3]), n(d[i + 4]), n(d[i + 5]), n(d[i + 6]),
                    n(d[i + 7]), v(d[i + 8]), v(d[i + 9]), v(d[i + 10]), v(d[i + 11]), v(d[i + 12]), v(d[i + 13]), v(d[i + 14]),
                    v(d[i + 15]), v(d[i + 16]), n(d[i + 22]), n(d[i + 23]), v(d[i + 26]), "0"};
            invoiceDet.add(det);
            double qty = Double.parseDouble(det[2]), price = Double.parseDouble(det[17]);
            String[] head = byId.get(inv);
            head[9] = String.valueOf(Double.parseDouble(head[9]) + qty * price);
            String[] item = items.get(det[19]);
            if (item == null && det[19].startsWith("A" + SEP)) {   // an item made on the device ("A" SEP name) is kept under that id
                items.put(det[19], item = item(det[19], det[19].substring(2), "", "a_store", "0", "", "0"));
                prices.add(new String[]{"1", det[19], "0", "0", "1"});
            }
            if (det[19].startsWith("A" + SEP))   // with the line's price: a sale's as its sell price, a purchase's as its cost
                for (String[] p : prices)
                    if (p[1].equals(det[19]) && head[5].equals("Sell")) p[2] = det[17];
                    else if (p[1].equals(det[19]) && head[5].equals("Buy")) p[3] = item[4] = det[17];
            if (item != null) {   // stock follows the invoices the server holds
                int sign = head[5].equals("Sell") || head[5].equals("ReturnBuy") ? -1 : head[5].equals("Buy") || head[5].equals("ReturnSell") ? 1 : 0;
                item[24] = fmt(parse(item[24]) + sign * qty);
            }
        }
        String[] sr = parts.length > 2 ? parts[2].split(",", -1) : new String[0];   // serials: 7 fields
        for (int i = 0; i + 7 <= sr.length; i += 7)
            if (ids.containsKey(sr[i + 1]))
                serials.add(new String[]{v(sr[i]), ids.get(sr[i + 1]), n(sr[i + 2]), v(sr[i + 3]), v(sr[i + 4]), n(sr[i + 5]), n(sr[i + 6])});
        return ids.size();
    }

    /** vouchers (14 comma fields), their lines (9) and cheques (13), in the import's column order; new server ids. */
    int storeMoney(String[] parts) {
        Map<String, String> ids = new HashMap<>();
        String[] m = parts[0].split(",", -1);
        for (int i = 0; i + 14 <= m.length; i += 14) {
            String[] row = new String[14];
            for (int j = 0; j < 14; j++) row[j] = v(m[i + j]);
            ids.put(row[0], row[0] = String.valueOf(nextMoney++));
            money.add(row);
        }
        String[] d = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
        for (int i = 0; i + 9 <= d.length; i += 9)
            if (ids.containsKey(d[i]))
                moneyDet.add(new String[]{ids.get(d[i]), d[i + 1], account(d[i + 2]), v(d[i + 3]), v(d[i + 4]), n(d[i + 5]), n(d[i + 6]), n(d[i + 7]), n(d[i + 8])});
        String[] c = parts.length > 2 ? parts[2].split(",", -1) : new String[0];
        for (int i = 0; i + 13 <= c.length; i += 13) {
            String[] row = new String[13];
            for (int j = 0; j < 13; j++) row[j] = v(c[i + j]);
            checks.add(row);
        }
        return ids.size();
    }

    static String v(String s) { return s == null || s.equals("null") ? "" : s; }

    static String n(String s) { return v(s).isEmpty() ? "0" : s; }

    /** A document's account under the id given here, when the device exported it under its own id. */
    String account(String id) { return localIds.getOrDefault(v(id), v(id)); }

    static String[] account(Map<String, String> o) {
        String[] a = ACC_DEFAULTS.clone();
        for (int i = 0; i < ACC_COLS.length; i++)
            for (Map.Entry<String, String> e : o.entrySet())
                if (e.getKey().equalsIgnoreCase(ACC_COLS[i]) && e.getValue() != null && !e.getValue().isEmpty() && !e.getValue().equals("null"))
                    a[i] = e.getValue();
        return a;
    }

    /** Flat JSON objects with string or number values, as the app writes them. */
    static List<Map<String, String>> parseObjects(String text) {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher obj = Pattern.compile("\\{(.*?)}", Pattern.DOTALL).matcher(text);
        Pattern pair = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"\\s*:\\s*(\"((?:\\\\.|[^\"\\\\])*)\"|[^,}\\s]+)");
        while (obj.find()) {
            Map<String, String> m = new LinkedHashMap<>();
            Matcher p = pair.matcher(obj.group(1));
            while (p.find()) m.put(unescape(p.group(1)), p.group(3) != null ? unescape(p.group(3)) : p.group(2));
            list.add(m);
        }
        return list;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) { b.append(c); continue; }
            char e = s.charAt(++i);
            if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
        }
        return b.toString();
    }

    static String escape(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }

    // ================= direct socket: requests without terminator, replies end with "End" =================
    void directSession(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[65536];
        while (true) {
            s.setSoTimeout(buf.size() == 0 ? 0 : 200);
            try {
                int n = in.read(b);
                if (n < 0) return;
                buf.write(b, 0, n);
                continue;
            } catch (SocketTimeoutException idle) { /* a pause ends a request */ }
            String req = buf.toString(StandardCharsets.UTF_8);
            if (req.startsWith("ImgsCHK") && !req.endsWith("End")) continue;
            buf.reset();
            if (req.equals("exit")) return;
            String reply = direct(req);
            if (reply != null) { out.write((reply + "End\n").getBytes(StandardCharsets.UTF_8)); out.flush(); }
        }
    }

    synchronized String direct(String req) {
        if (req.contains(RK)) {   // a request followed by the list it wants back
            String[] p = req.split(RK, 2);
            String r1 = direct(p[0]), r2 = direct(p[1]);
            return r1 + RK + (r2.startsWith("T$") ? r2.substring(2) : r2);
        }
        if (req.startsWith("GetTables")) return "T$" + tableList(req.substring(9), false);
        if (req.startsWith("GetSTables")) return "T$" + tableList(req.substring(10), false);
        if (req.startsWith("GetFT")) return tableList("", true);
        if (req.startsWith("GetInvId")) {
            String[] t = tables.get(req.substring(8).trim());
            PosInvoice inv = t == null ? null : pos.get(t[2]);
            if (inv == null) return "I$0* * ";
            StringJoiner j = new StringJoiner(SEP);
            for (String[] l : inv.lines) j.add(String.join(SEP, l));
            return "I$" + inv.id + "*" + inv.note + "*" + (inv.lines.isEmpty() ? " " : j.toString());
        }
        if (req.startsWith("GetR&NR")) return kitchen(req.substring(7));
        if (req.startsWith("SetR&NRM")) { moveKitchen(req.substring(8 + SEP.length()).split(D), 1, kitchenNew, kitchenWorking); return "Recieved"; }
        if (req.startsWith("SetR&NRG")) { moveKitchen(req.substring(8 + D.length()).split(D), 0, kitchenWorking, null); return "Recieved"; }
        if (req.startsWith("SetFT") || req.startsWith("SetTN") || req.startsWith("SetTC") || req.startsWith("SetGR") || req.startsWith("SetPS"))
            return setTable(req.substring(0, 5), req.substring(5).split("\\|", -1));
        if (req.startsWith("Set")) return savePos(req.substring(3));
        if (req.startsWith("ProdAuto")) { String[] p = req.substring(8).split("\\*", -1); keep("production", req.substring(8)); return p[0].isBlank() ? "Empty" : "Done"; }
        if (req.startsWith("ImgsCHK")) { keep("checkImages", req.substring(7, req.length() - 3)); return null; }
        return "Unknown request";
    }

    String tableList(String filter, boolean freeOnly) {
        Set<String> wanted = new HashSet<>(Arrays.asList(filter.trim().split("[,;| " + SEP + "]+")));
        StringJoiner j = new StringJoiner(SEP);
        for (String[] t : tables.values()) {
            if (freeOnly && !t[2].equals("0")) continue;
            if (!filter.isBlank() && !wanted.contains(t[0])) continue;
            j.add(String.join(SEP, t));
        }
        return j.toString();
    }

    /** invId AMB table AMB newName AMB note AMB userTables AMB defTables AMB paid AMB rows(8 fields) T cancelled */
    String savePos(String msg) {
        String[] f = msg.split(AMB, -1);
        if (f.length < 8) return "Error";
        String[] t = tables.get(f[1]);
        if (t == null) return "No table " + f[1];
        PosInvoice inv = pos.get(f[0]);
        if (inv == null) { inv = new PosInvoice(); inv.id = String.valueOf(nextPos++); pos.put(inv.id, inv); }
        inv.table = t[0];
        inv.note = f[3].isEmpty() ? " " : f[3];
        if (!f[2].isBlank()) t[1] = f[2];
        String[] rows = f[7].split(T, -1)[0].split(SEP, -1);
        inv.lines.clear();
        for (int i = 0; i + 8 <= rows.length; i += 8) {
            double qty = parse(rows[i + 1]), before = inv.sent.getOrDefault(rows[i], 0.0);
            inv.lines.add(new String[]{rows[i + 1], rows[i + 3], rows[i], rows[i + 1], rows[i + 2], rows[i + 7].isEmpty() ? " " : rows[i + 7]});
            if (qty > before) kitchenNew.add(new String[]{t[1], rows[i + 5], fmt(qty - before), inv.id, rows[i]});
            inv.sent.put(rows[i], qty);
        }
        if (f[6].trim().equalsIgnoreCase("true")) {   // paid: the sale becomes a server invoice, the table waits for cleaning
            String id = String.valueOf(nextInvoice++);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            double tot = 0;
            int det = 1;
            for (String[] l : inv.lines) {
                tot += parse(l[3]) * parse(l[4]);
                invoiceDet.add(new String[]{id, String.valueOf(det++), fmt(parse(l[3])), " ", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "",
                        fmt(parse(l[4])), "1", l[2], "0"});
            }
            invoices.add(new String[]{id, "", inv.note.trim(), now, now, "Sell", "T" + t[0], "0", "0", fmt(tot), "0", "0", "0", "0"});
            pos.remove(inv.id);
            t[2] = "0";
            t[3] = "T";
        } else t[2] = inv.id;
        return "Recieved";
    }

    String setTable(String op, String[] a) {
        String[] t = tables.get(a[op.equals("SetFT") ? 1 : 0]);
        if (t == null) return "No table";
        switch (op) {
            case "SetFT": {
                String[] target = tables.get(a[0]);
                if (target == null || !target[2].equals("0")) return "Busy";
                target[2] = t[2];
                t[2] = "0";
                PosInvoice inv = pos.get(target[2]);
                if (inv != null) inv.table = target[0];
                break;
            }
            case "SetTN": t[1] = a[1]; break;
            case "SetTC": t[3] = " "; break;
            case "SetGR": t[4] = a.length > 1 && !a[1].isBlank() ? a[1].trim() : " "; break;
            case "SetPS": {   // a timed session: an open invoice with the hourly price, started now
                PosInvoice inv = new PosInvoice();
                inv.id = String.valueOf(nextPos++);
                inv.table = t[0];
                inv.note = "PS " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
                inv.lines.add(new String[]{"1", "0", "PS", "1", a.length > 2 ? a[2] : "0", " "});
                pos.put(inv.id, inv);
                t[2] = inv.id;
                break;
            }
        }
        return "Recieved";
    }

    String kitchen(String prop) {
        return section(kitchenNew, prop) + T + section(kitchenWorking, prop);
    }

    String section(List<String[]> rows, String prop) {
        StringJoiner j = new StringJoiner(R);
        for (String[] r : rows) {
            String[] item = items.get(r[4]);
            if (prop.isBlank() || item != null && item[14].equals(prop.trim())) j.add(String.join(D, r));
        }
        return j.length() == 0 ? " " : j.toString();
    }

    /** key: qty D invId D lineNo (new list) or invId D lineNo (working list); the row moves on, or leaves the board. */
    void moveKitchen(String[] key, int from, List<String[]> src, List<String[]> dst) {
        for (Iterator<String[]> it = src.iterator(); it.hasNext(); ) {
            String[] r = it.next();
            if (r[3].equals(key[from]) && r[4].equals(key[from + 1])) { it.remove(); if (dst != null) dst.add(r); return; }
        }
    }

    static double parse(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    // ================= HTTP =================
    void http(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = x.getRequestURI().getPath();
        Map<String, String> form = path.endsWith("suggest.php") ? new HashMap<>() : form(body);   // suggest.php posts JSON
        if (x.getRequestURI().getRawQuery() != null) form.putAll(form(x.getRequestURI().getRawQuery()));
        String reply;
        int code = 200;
        synchronized (this) {
            if (path.endsWith("/webtransfer/web.php")) reply = relay(form);
            else if (path.endsWith("/webtransfer/regAppInfo.php")) {
                registrations.add(form);
                reply = form.getOrDefault("deviceid", "").isBlank() ? "Missing deviceid" : "Done";
            } else if (path.endsWith("getItem.php")) reply = itemDetail(form.getOrDefault("id", ""));
            else if (path.endsWith("/apps/sms/groupapi.php")) reply = smsGroup(form);
            else if (path.endsWith("/ver2sug.php")) reply = String.join("<hr>", modifications);
            else if (path.endsWith("/suggest.php")) reply = keep("suggestions", body) > 0 ? "Done" : "";
            else if (form.containsKey("d")) {   // the HTTP web server that decides the licence: always refused
                licenceRequests.add(form.get("d"));
                Matcher m = Pattern.compile("\"CustomerId\"\\s*:\\s*\"([^\"]*)\"").matcher(form.get("d"));
                reply = "{\"CustomerId\":\"" + (m.find() ? escape(m.group(1)) : "") + "\",\"UserId\":0,\"HttpOperationType\":\"12\","
                        + "\"Data\":\"Licence refused by the stand-in\"}";
            } else { reply = "Not found"; code = 404; }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) x.getResponseBody().write(out);
        x.close();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** type SetA (ask for an import), SetAToC (deliver an export), GetA (poll); user = deviceId D D userId [AMB profile]. */
    String relay(Map<String, String> f) {
        String user = f.getOrDefault("user", "");
        String device = user.split(D, -1)[0];
        String type = f.getOrDefault("type", "");
        boolean known = !device.isBlank() && devices.containsKey(device.toUpperCase());
        Deque<String> queue = relay.computeIfAbsent(device, k -> new ArrayDeque<>());
        switch (type) {
            case "SetA": {
                if (!known) return "Unknown device";
                String digits = f.getOrDefault("data", "").split(D, -1)[0];
                if (!digits.startsWith("All")) return "Bad request";
                queue.add(pack(payload(digits.substring(3), user.contains(AMB) ? user.substring(user.indexOf(AMB) + 1) : profile, device.toUpperCase())));
                return "done";
            }
            case "SetAToC": {
                if (!known) return "Unknown device";
                String[] table = f.getOrDefault("table", "").split(D, -1);
                if (!table[0].startsWith("EAll")) return "Bad request";
                storeExport(table[0].substring(4), f.getOrDefault("data", ""));
                if (table.length > 1 && table[1].equals("auto")) queue.add("Done");   // only the auto mode waits for it
                return "done";
            }
            case "GetA":
                if (!known) return pack("###") + "\n";
                String next = queue.poll();
                return next == null ? "" : next;
            default:
                return "Bad request";
        }
    }

    /** username+password: {"Names","Numbers"} of that group; with Numbers and Names the group's list becomes the posted one. */
    String smsGroup(Map<String, String> f) {
        String[] g = smsGroups.get(f.getOrDefault("username", ""));
        if (g == null || !g[0].equals(f.get("password"))) return "Wrong username or password";
        if (f.containsKey("Numbers")) { g[1] = f.getOrDefault("Names", ""); g[2] = f.get("Numbers"); return "Done"; }
        return "{\"Names\":\"" + escape(g[1]) + "\",\"Numbers\":\"" + escape(g[2]) + "\"}";
    }

    String itemDetail(String id) {
        String[] it = items.get(id);
        if (it == null) for (String[] i : items.values()) if (i[2].equals(id)) it = i;
        if (it == null) return "[]";
        String price = "";
        for (String[] p : prices) if (p[1].equals(it[0])) price = p[2];
        return "[{\"itemid\":\"" + escape(it[0]) + "\",\"itemstring\":\"" + escape(it[1]) + "\",\"hebrewstring\":\"\",\"itemparent\":\""
                + escape(it[6]) + "\",\"prop3\":\"" + escape(it[16]) + "\",\"prop5\":\"" + escape(it[18]) + "\",\"barcode\":\""
                + escape(it[2]) + "\",\"instore\":\"" + it[24] + "\",\"confirmed\":\"" + it[24] + "\",\"notconfirmed\":\"0\",\"weight\":\"\","
                + "\"price\":\"" + price + "\",\"imgurl\":\"\"}]";
    }
}
