/*
 * Replacement backend used here in place of the real server: an HTTPS server (JDK only) on
 * 127.0.0.1:9443 that answers the app's form posts to /hostapp.op with the XML replies its parsers
 * read, built from the in-memory state (Data, Account) and the request, and serves plain placeholder
 * PNGs under /img/<name>.png.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Backend {
    static final String IMG = "https://hostapp.example:9443/img/";
    static final String LOGIN_KO = "Login o password errati";
    /** The running server sits in the system properties: Robolectric loads this class again in its
     *  sandbox, and each copy that starts takes the server's contexts over for its own state. */
    private static final String SERVER_KEY = "backend.server", OWNER_KEY = "backend.owner";
    private static Data data;
    /** While set, every request is answered 503, as by a server that is down; reset() clears it. */
    public static volatile boolean down;

    /** A refusal of the application: AD_stato 1 with the message in AD_descr. */
    static class Refusal extends Exception {
        Refusal(String message) { super(message); }
    }

    public static synchronized void start() {
        try {
            if (data == null)
                reset();
            HttpServer server = (HttpServer) System.getProperties().get(SERVER_KEY);
            if (server == null) {
                char[] pw = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
                    ks.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9443), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                System.getProperties().put(SERVER_KEY, s);
                server = s;
            }
            if (System.getProperties().get(OWNER_KEY) != Backend.class) {
                if (System.getProperties().get(OWNER_KEY) != null) {
                    server.removeContext("/hostapp.op");
                    server.removeContext("/img/");
                }
                server.createContext("/hostapp.op", Backend::handleOp);
                server.createContext("/img/", Backend::handleImg);
                System.getProperties().put(OWNER_KEY, Backend.class);
            }
        } catch (Exception e) {
            throw new IllegalStateException("The backend did not start", e);
        }
    }

    /** (Re)loads the state from the data file named by the system property backend.data. */
    public static synchronized void reset() {
        try {
            data = Data.load(System.getProperty("backend.data", "stubs/backend/backend-data.xml"));
            down = false;
        } catch (Exception e) {
            throw new IllegalStateException("The backend data did not load", e);
        }
    }

    /** The live account, or null: tests read its fields to check what the ops changed. */
    public static synchronized Account account(String login) {
        if (data == null)
            reset();
        return data.accounts.get(login);
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend on https://127.0.0.1:9443/hostapp.op");
    }

    // ---------------------------------------------------------------- HTTP

    private static void handleOp(HttpExchange ex) {
        try {
            if (down) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = parse((query == null ? "" : query) + "&" + body);
            String reply;
            synchronized (Backend.class) {
                reply = answer(p);
            }
            send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static void handleImg(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            if (!name.endsWith(".png")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // digit glyphs have the size of the app's own, which sizes the balance it draws with them
            boolean digit = name.startsWith("digit_");
            BufferedImage img = new BufferedImage(digit ? 12 : 120, digit ? 20 : 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.85f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Lenient form parsing: the app appends some device fields without encoding them. */
    static Map<String, String> parse(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String part : form.split("&")) {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq), raw = eq < 0 ? "" : part.substring(eq + 1);
            String value;
            try {
                value = URLDecoder.decode(raw, "UTF-8");
            } catch (Exception e) {
                value = raw;
            }
            p.put(name, value);
        }
        return p;
    }

    // ---------------------------------------------------------------- replies

    /** Builds the ApplicationData content; envelope() wraps it. */
    static class X {
        final StringBuilder sb = new StringBuilder();

        X t(String tag, Object value) {
            sb.append('<').append(tag).append('>').append(esc(String.valueOf(value == null ? "" : value))).append("</").append(tag).append('>');
            return this;
        }

        X open(String tag) {
            sb.append('<').append(tag).append('>');
            return this;
        }

        X close(String tag) {
            sb.append("</").append(tag).append('>');
            return this;
        }
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') b.append(c);
            }
        }
        return b.toString();
    }

    static String envelope(int hdStato, String hdDescr, String adStato, String adDescr, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HostAppReply><HostData><HD_stato>" + hdStato + "</HD_stato><HD_descr>" + esc(hdDescr)
                + "</HD_descr></HostData><ApplicationData><AD_stato>" + adStato + "</AD_stato><AD_descr>" + esc(adDescr) + "</AD_descr>"
                + content + "</ApplicationData></HostAppReply>";
    }

    static final List<String> OPS = Arrays.asList("LOGIN", "NEWSLIST", "HELPLIST", "SIGNUPLIST", "SIGNUPREG", "CHANGEPWD", "PUSHREG",
            "PUSHUNREG", "MOVLIST", "MOVSHARE", "COUPONLIST", "COUPONGET", "COUPONIMMEDIATE", "PREMIOLIST", "RICHIEDIPREMIO",
            "CONCORSOGIOCA", "CLIENTECARDADD", "PRESENTAUNAMICO", "REFERENZELIST", "CLIENTEGET", "CLIENTEUPDATE", "PDVLIST");

    static String answer(Map<String, String> p) {
        String ope = p.getOrDefault("ope", "");
        if (!OPS.contains(ope))
            return envelope(-1, "Operazione non riconosciuta: " + ope, "0", "", "");
        X x = new X();
        try {
            Account a = data.accounts.get(p.getOrDefault("user", ""));
            boolean known = a != null && a.password.equals(p.getOrDefault("pwd", ""));
            boolean open = ope.equals("SIGNUPLIST") || ope.equals("SIGNUPREG") || ope.equals("HELPLIST") || ope.equals("PUSHUNREG")
                    || (ope.equals("LOGIN") && "03".equals(p.get("tipologin")));
            if (!known && !open)
                throw new Refusal(LOGIN_KO);
            if (!known)
                a = null;
            switch (ope) {
                case "LOGIN": login(x, p, a); break;
                case "NEWSLIST": newsList(x, p); break;
                case "HELPLIST": page(x, p, data.help, Math.max(1, data.help.size()), "AD_ArrayOf_helplist", (w, h) -> w.open("AD_help").t("AD_codice", h.get("codice"))
                        .t("AD_titolo", h.get("titolo")).t("AD_immagine", img(h.get("immagine"))).t("AD_ambito", h.get("ambito")).close("AD_help")); break;
                case "SIGNUPLIST": signupList(x, p); break;
                case "SIGNUPREG": signupReg(x, p); break;
                case "CHANGEPWD": changePwd(p, a); break;
                case "PUSHREG":
                    if (p.getOrDefault("v02", "").isEmpty())
                        throw new Refusal("Token per le notifiche mancante");
                    a.pushToken = p.get("v02");
                    break;
                case "PUSHUNREG": if (a != null) a.pushToken = ""; break;
                case "MOVLIST": movList(x, p, a); break;
                case "MOVSHARE": movShare(x, p, a); break;
                case "COUPONLIST": couponList(x, p, a); break;
                case "COUPONGET": couponGet(x, p, a); break;
                case "COUPONIMMEDIATE": couponImmediate(p, a); break;
                case "PREMIOLIST": premioList(x, p, a); break;
                case "RICHIEDIPREMIO": richiediPremio(x, p, a); break;
                case "CONCORSOGIOCA": concorso(x, p, a); break;
                case "CLIENTECARDADD": cardAdd(x, p, a); break;
                case "PRESENTAUNAMICO": presentaAmico(x, p, a); break;
                case "REFERENZELIST": referenze(x, p, a); break;
                case "CLIENTEGET": clienteGet(x, a); break;
                case "CLIENTEUPDATE": clienteUpdate(p, a); break;
                case "PDVLIST": pdvList(x, p); break;
            }
            return envelope(0, "", "0", "", x.sb.toString());
        } catch (Refusal r) {
            return envelope(0, "", "1", r.getMessage(), "");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(-99, "Errore interno del server", "0", "", "");
        }
    }

    /** The paging counters and one block of rows (nbloc, 1-based) inside the array element. */
    static <T> void page(X x, Map<String, String> p, List<T> rows, String array, BiConsumer<X, T> row) {
        page(x, p, rows, data.block, array, row);
    }

    static <T> void page(X x, Map<String, String> p, List<T> rows, int size, String array, BiConsumer<X, T> row) {
        int block = 1;
        try {
            block = Math.max(1, Integer.parseInt(p.getOrDefault("nbloc", "1").trim()));
        } catch (NumberFormatException e) {
        }
        int from = Math.min(rows.size(), (block - 1) * size), to = Math.min(rows.size(), from + size);
        x.t("AD_numrecordtot", rows.size()).t("AD_numblocchitot", (rows.size() + size - 1) / size)
                .t("AD_numblocco", block).t("AD_numrecordblocco", to - from).open(array);
        for (T r : rows.subList(from, to))
            row.accept(x, r);
        x.close(array);
    }

    static String img(String name) {
        return name == null || name.isEmpty() ? "" : IMG + name + ".png";
    }

    static String imgs(String names) {
        List<String> l = new ArrayList<>();
        for (String n : names.split("\\|"))
            if (!n.isEmpty())
                l.add(img(n));
        return String.join("|", l);
    }

    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }

    static String cents(int c) {
        return (c < 0 ? "-" : "") + Math.abs(c) / 100 + "," + String.format("%02d", Math.abs(c) % 100);
    }

    // ---------------------------------------------------------------- ops

    static void login(X x, Map<String, String> p, Account a) throws Refusal {
        if ("03".equals(p.get("tipologin"))) {
            String fb = p.getOrDefault("v01", "");
            a = null;
            for (Account o : data.accounts.values())
                if (!fb.isEmpty() && o.facebookId.equals(fb))
                    a = o;
            if (a == null)
                throw new Refusal("Nessun cliente è associato a questo account Facebook: registrati per continuare");
        }
        Map<String, String> s = data.section("servizio"), pr = a.profile;
        x.t("AD_SERV_tiposerv", s.get("tiposerv")).t("AD_SERV_numpdv", data.pdvs.size()).t("AD_SERV_importovaluta", s.get("importovaluta"));
        x.t("AD_UTE_login", a.login).t("AD_UTE_pwd", a.password).t("AD_UTE_datalastacc", a.lastAccess)
                .t("AD_UTE_cambiapwd", a.mustChangePassword ? "S" : "N");
        a.lastAccess = now();
        x.t("AD_CLI_mostra", "S").t("AD_CLI_clientedescr", a.name()).t("AD_CLI_indirizzo", pr.get("ANCLIENTE#INDIRIZZO"))
                .t("AD_CLI_cap", pr.get("ANCLIENTE#CAP")).t("AD_CLI_citta", pr.get("ANCLIENTE#CITTA")).t("AD_CLI_prov", pr.get("ANCLIENTE#PROV"))
                .t("AD_CLI_nazione", "Italia").t("AD_CLI_email", pr.get("ANCLIENTE#EMAIL")).t("AD_CLI_tel", "").t("AD_CLI_fax", "")
                .t("AD_CLI_cell", pr.get("ANCLIENTE#CELL")).t("AD_CLI_update", "S");
        cards(x, a);
        Map<String, String> ca = data.section("cardadd");
        x.t("AD_CRD_add", ca.get("add")).t("AD_CRD_add_virt", ca.get("virt")).t("AD_CRD_add_virt_messaggio01", ca.get("virtmsg01"))
                .t("AD_CRD_add_virt_messaggio02", ca.get("virtmsg02")).t("AD_CRD_add_phys", ca.get("phys"))
                .t("AD_CRD_add_phys_messaggio01", ca.get("physmsg01")).t("AD_CRD_add_phys_messaggio02", ca.get("physmsg02"))
                .t("AD_CRD_add_phys_param", ca.get("physparam")).t("AD_CRD_add_phys_pin_param", ca.get("pinparam"));
        for (Map.Entry<String, String> e : data.section("azienda").entrySet())
            x.t("AD_AZI_" + e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : data.section("grafica").entrySet())
            x.t("AD_GRAF_" + e.getKey(), e.getValue());
        for (Map.Entry<String, String> e : data.section("immagini").entrySet())
            x.t("AD_GRAF_" + e.getKey(), img(e.getValue()));
        extraParams(x);
        x.open("AD_ArrayOf_menulist");
        for (Map<String, String> m : data.menu) {
            String[] par = { m.get("p1"), m.get("p2"), m.get("p3"), m.get("p4"), m.get("p5"), m.get("p6") };
            if (m.get("codice").equals("CARD")) {
                List<String> f = new ArrayList<>(), r = new ArrayList<>(), c = new ArrayList<>();
                for (Account.Card card : a.cards) {
                    f.add(img(card.front));
                    r.add(img(card.back));
                    c.add("S|S|" + card.codeType + "|" + card.id);
                }
                par[0] = String.join("#", f);
                par[1] = String.join("#", r);
                par[2] = String.join("#", c);
            }
            x.open("AD_menu").t("AD_codice", m.get("codice")).t("AD_sezcodice", m.get("sez")).t("AD_seztitolo", m.get("seztitolo"))
                    .t("AD_titolo1", m.get("titolo1")).t("AD_titolo2", m.get("titolo2")).t("AD_icona", img(m.get("icona")))
                    .t("AD_offline", m.get("offline"));
            for (int i = 0; i < 6; i++)
                x.t("AD_param0" + (i + 1), par[i]);
            x.close("AD_menu");
        }
        x.close("AD_ArrayOf_menulist");
    }

    /** AD_CRD_*: AD_CRD_num, the first card unsuffixed, and with more cards every card suffixed 00, 01, ... */
    static void cards(X x, Account a) {
        int n = a.cards.size();
        x.t("AD_CRD_num", n);
        for (int i = 0; i < n; i++) {
            Account.Card c = a.cards.get(i);
            List<String> suffixes = new ArrayList<>();
            if (i == 0)
                suffixes.add("");
            if (n > 1)
                suffixes.add(String.format("%02d", i));
            for (String s : suffixes)
                x.t("AD_CRD_idcard" + s, c.id).t("AD_CRD_pwd" + s, c.pin).t("AD_CRD_blacklist" + s, c.blacklist)
                        .t("AD_CRD_saldor" + s, c.points).t("AD_CRD_saldop" + s, cents(c.prepaidCents))
                        .t("AD_CRD_datalastr" + s, c.lastPoints).t("AD_CRD_datalastp" + s, c.lastPrepaid).t("AD_CRD_statocard" + s, c.status);
        }
        x.t("AD_CRD_virtuale", !a.cards.isEmpty() && a.cards.get(0).virtual ? "S" : "N");
    }

    static void extraParams(X x) {
        x.t("AD_PARAM_num", data.params.size());
        for (int i = 0; i < data.params.size(); i++)
            x.t(String.format("AD_PARAM_extra%02d", i + 1), data.params.get(i));
    }

    static void newsList(X x, Map<String, String> p) {
        String filter = p.getOrDefault("v01", "");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> n : data.news)
            if (filter.isEmpty() || filter.equals("00") || Arrays.asList(n.get("filtro").split(" ")).contains(filter))
                rows.add(n);
        page(x, p, rows, "AD_ArrayOf_newslist", (w, n) -> w.open("AD_news").t("AD_tipo", n.get("tipo")).t("AD_codice", n.get("codice"))
                .t("AD_titolo", n.get("titolo")).t("AD_descrizione", n.get("descrizione")).t("AD_immagine", img(n.get("immagine")))
                .t("AD_url", n.get("url")).close("AD_news"));
    }

    /** One form field row (AD_ArrayOf_clienteget) as ListingResponseParser reads it. */
    static void field(X x, Map<String, String> f, String value) {
        x.open("AD_campo").t("AD_sezcodice", f.get("sez")).t("AD_seztitolo", f.get("seztitolo")).t("AD_codice", f.get("codice"))
                .t("AD_titolo", f.get("titolo")).t("AD_valore", value).t("AD_param01", f.get("elemento")).t("AD_param02", f.get("tipo"))
                .t("AD_param03", f.get("obbl")).t("AD_param04", f.get("min")).t("AD_param05", f.get("max")).t("AD_param06", f.get("hint"))
                .t("AD_param07", f.get("opzioni")).t("AD_param08", "").t("AD_param09", "").t("AD_param10", "").close("AD_campo");
    }

    static List<Map<String, String>> fields(String flag) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> f : data.fields)
            if ("S".equals(f.get(flag)))
                l.add(f);
        return l;
    }

    /** v01 = Facebook id of the newcomer (optional), v02 = e-mail to fill in (optional). */
    static void signupList(X x, Map<String, String> p) {
        List<Map<String, String>> rows = fields("iscrizione");
        x.t("AD_numrecordtot", rows.size()).t("AD_numblocchitot", 1).t("AD_numblocco", 1).t("AD_numrecordblocco", rows.size());
        for (Map.Entry<String, String> e : data.section("iscrizione").entrySet())
            x.t("AD_" + e.getKey(), e.getValue());
        x.open("AD_ArrayOf_clienteget");
        for (Map<String, String> f : rows)
            field(x, f, f.get("codice").equals("ANCLIENTE#EMAIL") ? p.getOrDefault("v02", "") : "");
        x.close("AD_ArrayOf_clienteget");
    }

    /** Checks one submitted value against its field definition. */
    static void check(Map<String, String> f, String v) throws Refusal {
        String label = f.get("titolo");
        if (v.isEmpty()) {
            if ("S".equals(f.get("obbl")))
                throw new Refusal("Il campo " + label + " è obbligatorio");
            return;
        }
        switch (f.get("tipo")) {
            case "EMAIL":
                if (!v.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}"))
                    throw new Refusal("Indirizzo e-mail non valido: " + v);
                break;
            case "TEL":
                if (!v.matches("\\+?[0-9]{6,14}"))
                    throw new Refusal("Numero di telefono non valido: " + v);
                break;
            case "NUMBER":
                if (!v.matches("[0-9]+"))
                    throw new Refusal("Il campo " + label + " deve contenere solo cifre");
                break;
            case "DATE":
                try {
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    df.setLenient(false);
                    df.parse(v);
                    if (!v.matches("\\d{2}/\\d{2}/\\d{4}"))
                        throw new Exception();
                } catch (Exception e) {
                    throw new Refusal("Data non valida nel campo " + label + " (gg/mm/aaaa): " + v);
                }
                break;
            case "CHECKBOX":
                if (!v.equals("S"))
                    throw new Refusal("Valore non ammesso nel campo " + label);
                break;
        }
        if (f.get("elemento").equals("SELECT") && !Arrays.asList(f.get("opzioni").split("\\|")).contains(v))
            throw new Refusal("Valore non ammesso nel campo " + label + ": " + v);
        if (!f.get("min").isEmpty() && v.length() < Integer.parseInt(f.get("min")))
            throw new Refusal("Il campo " + label + " deve avere almeno " + f.get("min") + " caratteri");
        if (!f.get("max").isEmpty() && v.length() > Integer.parseInt(f.get("max")))
            throw new Refusal("Il campo " + label + " può avere al massimo " + f.get("max") + " caratteri");
    }

    /** Pairs the '|'-joined codes and values, checked against the fields allowed by flag. */
    static Map<String, String> submitted(String codes, String values, String flag) throws Refusal {
        String[] c = codes.split("\\|", -1), v = values.split("\\|", -1);
        if (codes.isEmpty() || c.length != v.length)
            throw new Refusal("Dati incompleti: i campi inviati non corrispondono ai valori");
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < c.length; i++) {
            Map<String, String> f = Data.find(fields(flag), "codice", c[i]);
            if (f == null)
                throw new Refusal("Campo sconosciuto: " + c[i]);
            check(f, v[i].trim());
            m.put(f.get("codice"), v[i].trim());
        }
        return m;
    }

    /** v01 Facebook id (optional), v02 (unused), v03 field codes, v04 values, both '|'-joined. */
    static void signupReg(X x, Map<String, String> p) throws Refusal {
        Map<String, String> m = submitted(p.getOrDefault("v03", ""), p.getOrDefault("v04", ""), "iscrizione");
        String login = m.getOrDefault("ANUTENTE#LOGIN", ""), pwd = m.getOrDefault("ANUTENTE#PWD", ""), fb = p.getOrDefault("v01", "");
        if (login.isEmpty() || pwd.isEmpty())
            throw new Refusal("Nome utente e password sono obbligatori");
        for (Account o : data.accounts.values()) {
            if (o.login.equalsIgnoreCase(login))
                throw new Refusal("Il nome utente " + login + " è già in uso: scegline un altro");
            if (!fb.isEmpty() && o.facebookId.equals(fb))
                throw new Refusal("Questo account Facebook è già associato a un cliente");
        }
        Account a = new Account();
        a.login = login;
        a.password = pwd;
        a.facebookId = fb;
        for (Map<String, String> f : fields("profilo"))
            a.profile.put(f.get("codice"), m.getOrDefault(f.get("codice"), ""));
        Account.Card c = new Account.Card();
        c.id = String.valueOf(data.nextId("card"));
        c.virtual = true;
        c.front = "card_virtuale_fronte";
        c.back = "card_virtuale_retro";
        a.cards.add(c);
        String email = a.profile.getOrDefault("ANCLIENTE#EMAIL", "");
        for (Account o : data.accounts.values())
            for (Map<String, String> r : o.referrals)
                if (!email.isEmpty() && r.get("email").equalsIgnoreCase(email) && r.get("login").isEmpty())
                    r.put("login", login);
        data.accounts.put(login, a);
        x.t("AD_autologin", data.section("config").get("autologin")).t("AD_UTE_login", login).t("AD_UTE_pwd", pwd)
                .t("AD_t10", "Registrazione completata").t("AD_t11", "Benvenuto " + a.name() + ": la tua card virtuale è la numero " + c.id);
    }

    static void changePwd(Map<String, String> p, Account a) throws Refusal {
        String n = p.getOrDefault("v01", ""), c = p.getOrDefault("v02", "");
        if (n.isEmpty())
            throw new Refusal("La nuova password non può essere vuota");
        if (!n.equals(c))
            throw new Refusal("Le password non corrispondono");
        a.password = n;
        a.mustChangePassword = false;
    }

    /** nbloc and one filter: v01=R points / P prepaid, v02 credits, v03 debits, v04 prize requests, v05 shareable, v06 shared. */
    static void movList(X x, Map<String, String> p, Account a) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> m : a.movements) {
            String v01 = p.getOrDefault("v01", "");
            if ((!v01.isEmpty() && !m.get("tipo").equals(v01)) || (p.containsKey("v02") && !m.get("dareavere").equals("A"))
                    || (p.containsKey("v03") && !m.get("dareavere").equals("D")) || (p.containsKey("v04") && !m.get("causale").equals("04"))
                    || (p.containsKey("v05") && !m.get("condividifb").equals("S")) || (p.containsKey("v06") && m.get("condiviso").isEmpty()))
                continue;
            rows.add(m);
        }
        Map<String, String> cfg = data.section("config");
        page(x, p, rows, "AD_ArrayOf_movlist", (w, m) -> {
            Map<String, String> pdv = Data.find(data.pdvs, "idpdv", m.get("pdv"));
            boolean points = m.get("tipo").equals("R");
            int amount = Integer.parseInt(m.get("importo"));
            String sign = m.get("dareavere").equals("A") ? "+" : "-", shown = points ? String.valueOf(amount) : cents(amount);
            String place = pdv == null ? "" : pdv.get("ragsoc");
            w.open("AD_mov").t("AD_idmov", m.get("id")).t("AD_dataora", m.get("data")).t("AD_idcausale", m.get("causale"))
                    .t("AD_causaledescr", m.get("descr")).t("AD_tipooperazione", m.get("tipo")).t("AD_importo", shown)
                    .t("AD_importodigit", sign + shown).t("AD_dareavere", m.get("dareavere")).t("AD_idpdv", m.get("pdv"))
                    .t("AD_ragsoc", place).t("AD_idcard", m.get("card")).t("AD_clientedescr", a.name())
                    .t("AD_condividifb", m.get("condividifb")).t("AD_condividifbpremio", m.get("registrafb"))
                    .t("AD_condividifbtesto", cfg.get("condividifbtesto")).t("AD_condividifburl", cfg.get("sito"))
                    .t("AD_condividifbimmagine", img("condividi_fb")).t("AD_condividitw", m.get("condividitw")).t("AD_condividitwpremio", "N")
                    .t("AD_condividitwtesto", cfg.get("condividitwtesto")).t("AD_condividitwurl", cfg.get("sito")).t("AD_twimmagine", img("condividi_tw"))
                    .t("AD_rigatesto01", m.get("data")).t("AD_rigaparam01", "S||").t("AD_rigatesto02", m.get("descr")).t("AD_rigaparam02", "M|S|")
                    .t("AD_rigatesto03", place).t("AD_rigaparam03", "S||")
                    .t("AD_rigatesto04", sign + shown + (points ? " punti" : " €")).t("AD_rigaparam04", "M|S|")
                    .t("AD_rigatesto05", "Card " + m.get("card")).t("AD_rigaparam05", "S||").close("AD_mov");
        });
    }

    /** v01 movement id, v02 share type (FB): records the share once, a registered Facebook share earns its bonus points; the reply carries the balances. */
    static void movShare(X x, Map<String, String> p, Account a) throws Refusal {
        Map<String, String> m = Data.find(a.movements, "id", p.getOrDefault("v01", ""));
        String type = p.getOrDefault("v02", "FB");
        if (m == null)
            throw new Refusal("Movimento non trovato");
        if (Arrays.asList(m.get("condiviso").split(",")).contains(type))
            throw new Refusal("Hai già condiviso questo movimento");
        m.put("condiviso", m.get("condiviso").isEmpty() ? type : m.get("condiviso") + "," + type);
        if (type.equals("FB") && m.get("registrafb").equals("S")) {
            addMovement(a, "05", "Bonus condivisione su Facebook", "A", Integer.parseInt(data.section("config").get("condividifbpunti")));
            a.movements.get(0).put("registrafb", "N");
        }
        if (type.equals("FB"))
            m.put("registrafb", "N");
        Account.Card c = a.cards.get(0);
        x.t("AD_CRD_saldor", c.points).t("AD_CRD_saldop", cents(c.prepaidCents)).t("AD_CRD_datalastr", c.lastPoints)
                .t("AD_CRD_datalastp", c.lastPrepaid).t("AD_CRD_virtuale", c.virtual ? "S" : "N");
    }

    /** v01=U the coupons held, v01=R those that can be requested; paging repeats only nbloc, so the filter is remembered. */
    static void couponList(X x, Map<String, String> p, Account a) {
        if (p.containsKey("v01"))
            a.couponFilter = p.get("v01").equals("U") ? "U" : "R";
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : data.coupons)
            if (a.coupons.contains(c.get("codice")) == a.couponFilter.equals("U"))
                rows.add(c);
        page(x, p, rows, "AD_ArrayOf_couponlist", (w, c) -> {
            boolean held = a.coupons.contains(c.get("codice"));
            Map<String, String> pdv = Data.find(data.pdvs, "idpdv", c.get("pdv"));
            w.open("AD_coupon").t("AD_codice", c.get("codice")).t("AD_titolo", c.get("titolo")).t("AD_sottotitolo", c.get("sottotitolo"))
                    .t("AD_barcode", held ? c.get("barcode") : "").t("AD_tipo", c.get("tipo")).t("AD_prezzointero", c.get("prezzointero"))
                    .t("AD_prezzoscontato", c.get("prezzoscontato")).t("AD_pubblicita", c.get("pubblicita")).t("AD_percsconto", c.get("percsconto"))
                    .t("AD_validitaritirodal", c.get("validitaritirodal")).t("AD_validitaritiroal", c.get("validitaritiroal"))
                    .t("AD_validitautilizzodal", c.get("validitautilizzodal")).t("AD_validitautilizzoal", c.get("validitautilizzoal"))
                    .t("AD_cap", pdv == null ? "" : pdv.get("cap")).t("AD_citta", pdv == null ? "" : pdv.get("citta"))
                    .t("AD_prov", pdv == null ? "" : pdv.get("prov")).t("AD_descr", c.get("descr")).t("AD_pdv", pdv == null ? "" : pdv.get("ragsoc"))
                    .t("AD_immagine", img(c.get("immagine"))).t("AD_immagini", imgs(c.get("immagini"))).t("AD_url", c.get("url"))
                    .t("AD_statocoupon", held ? "A" : "N").close("AD_coupon");
        });
    }

    static Map<String, String> coupon(Map<String, String> p) throws Refusal {
        Map<String, String> c = Data.find(data.coupons, "codice", p.getOrDefault("v01", ""));
        if (c == null)
            throw new Refusal("Coupon non trovato");
        return c;
    }

    static void couponGet(X x, Map<String, String> p, Account a) throws Refusal {
        Map<String, String> c = coupon(p), pdv = Data.find(data.pdvs, "idpdv", c.get("pdv"));
        boolean held = a.coupons.contains(c.get("codice"));
        for (String k : new String[] { "codice", "titolo", "sottotitolo", "tipo", "prezzointero", "prezzoscontato", "pubblicita", "percsconto",
                "descr", "modalitaritiro", "modalitautilizzo", "condizioni", "categoria", "emissione", "url", "validitaritirodal",
                "validitaritiroal", "validitautilizzodal", "validitautilizzoal", "tipologiavalidita", "giornivalidita" })
            x.t("AD_COUP_" + k, c.get(k));
        x.t("AD_COUP_barcode", held ? c.get("barcode") : "").t("AD_COUP_statocoupon", held ? "A" : "N").t("AD_COUP_immagine", img(c.get("immagine")));
        for (String k : new String[] { "ragsoc", "indirizzo", "cap", "citta", "prov", "tel", "fax", "email" })
            x.t("AD_COUP_" + k, pdv == null ? "" : pdv.get(k));
        x.t("AD_COUP_pdv", pdv == null ? "" : pdv.get("ragsoc"));
    }

    static void couponImmediate(Map<String, String> p, Account a) throws Refusal {
        Map<String, String> c = coupon(p);
        if (a.coupons.contains(c.get("codice")))
            throw new Refusal("Hai già richiesto questo coupon");
        int left = Integer.parseInt(c.get("disponibili"));
        if (left <= 0)
            throw new Refusal("Coupon esaurito");
        c.put("disponibili", String.valueOf(left - 1));
        a.coupons.add(c.get("codice"));
    }

    /** nbloc and one filter v0N=S: 01 reachable with the balance, 03 all, 02/04/05 the prizes of that category. */
    static void premioList(X x, Map<String, String> p, Account a) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : data.prizes) {
            boolean keep = true;
            for (String code : new String[] { "01", "02", "04", "05" })
                if (p.containsKey("v" + code))
                    keep = code.equals("01") ? Integer.parseInt(r.get("nrpunti")) <= a.balance() : r.get("cat").equals(code);
            if (keep)
                rows.add(r);
        }
        page(x, p, rows, "AD_ArrayOf_premiolist", (w, r) -> w.open("AD_premio").t("AD_idpremio", r.get("id")).t("AD_descr", r.get("descr"))
                .t("AD_nrpunti", r.get("nrpunti")).t("AD_richiedi", r.get("richiedi")).t("AD_note", r.get("note")).close("AD_premio"));
    }

    /** Adds a movement to the first card and changes its points balance. */
    static void addMovement(Account a, String causale, String descr, String dareavere, int points) {
        Account.Card c = a.cards.get(0);
        c.points += dareavere.equals("A") ? points : -points;
        String when = now();
        c.lastPoints = when.substring(0, 10);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(data.nextId("mov")));
        m.put("data", when);
        m.put("causale", causale);
        m.put("descr", descr);
        m.put("tipo", "R");
        m.put("dareavere", dareavere);
        m.put("importo", String.valueOf(points));
        m.put("pdv", "");
        m.put("card", c.id);
        m.put("condividifb", "S");
        m.put("registrafb", "S");
        m.put("condividitw", "N");
        m.put("condiviso", "");
        a.movements.add(0, m);
    }

    /** v01 prize id, v02 note: takes the points, records the request and a movement; the reply carries the cards. */
    static void richiediPremio(X x, Map<String, String> p, Account a) throws Refusal {
        Map<String, String> r = Data.find(data.prizes, "id", p.getOrDefault("v01", ""));
        if (r == null)
            throw new Refusal("Premio non trovato");
        if (!r.get("richiedi").equals("S"))
            throw new Refusal("Questo premio non si può richiedere dall'app");
        int points = Integer.parseInt(r.get("nrpunti"));
        if (a.balance() < points)
            throw new Refusal("Saldo punti insufficiente: servono " + points + " punti, ne hai " + a.balance());
        addMovement(a, "04", "Richiesta premio: " + r.get("descr"), "D", points);
        Map<String, String> q = new LinkedHashMap<>();
        q.put("premio", r.get("id"));
        q.put("descr", r.get("descr"));
        q.put("punti", r.get("nrpunti"));
        q.put("note", p.getOrDefault("v02", ""));
        q.put("data", now());
        a.prizeRequests.add(q);
        cards(x, a);
        extraParams(x);
    }

    /** v01 play code: plays once; a win credits its points. */
    static void concorso(X x, Map<String, String> p, Account a) throws Refusal {
        Map<String, String> g = Data.find(data.contest, "codice", p.getOrDefault("v01", "").trim());
        if (g == null)
            throw new Refusal("Codice giocata inesistente");
        if (g.containsKey("giocatada"))
            throw new Refusal("Codice giocata già utilizzato");
        g.put("giocatada", a.login);
        int points = Integer.parseInt(g.get("punti"));
        if (g.get("esito").equals("OK") && points > 0)
            addMovement(a, "06", "Vincita concorso", "A", points);
        Map<String, String> play = new LinkedHashMap<>();
        play.put("codice", g.get("codice"));
        play.put("esito", g.get("esito"));
        play.put("data", now());
        a.plays.add(play);
        x.t("AD_esito", g.get("esito")).t("AD_messaggio", g.get("messaggio"));
    }

    /** v01 V (virtual) / P (physical), v02 card code, v03 PIN: moves a free card of that kind to the account. */
    static void cardAdd(X x, Map<String, String> p, Account a) throws Refusal {
        String code = p.getOrDefault("v02", "").trim();
        boolean virtual = p.getOrDefault("v01", "").equals("V");
        Account owner = data.cardOwner(code);
        if (owner == a)
            throw new Refusal("Questa card è già associata al tuo profilo");
        if (owner != null)
            throw new Refusal("Questa card è già associata a un altro cliente");
        Account.Card c = null;
        for (Account.Card f : data.freeCards)
            if (f.id.equals(code))
                c = f;
        if (c == null)
            throw new Refusal("Codice card non valido");
        if (c.virtual != virtual)
            throw new Refusal(virtual ? "Il codice non è quello di una card virtuale" : "Il codice non è quello di una card fisica");
        if (!c.pin.isEmpty() && !c.pin.equals(p.getOrDefault("v03", "")))
            throw new Refusal("PIN della card errato");
        data.freeCards.remove(c);
        a.cards.add(c);
        x.t("AD_esito", "OK").t("AD_messaggio", "Card " + c.id + " aggiunta al tuo profilo");
    }

    /** v01 EMAIL/SMS, v02 first name, v03 surname, v04 e-mail, v05 phone. */
    static void presentaAmico(X x, Map<String, String> p, Account a) throws Refusal {
        String type = p.getOrDefault("v01", ""), email = p.getOrDefault("v04", "").trim(), cell = p.getOrDefault("v05", "").replace(" ", "");
        if (type.equals("EMAIL") && !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}"))
            throw new Refusal("Indirizzo e-mail dell'amico non valido");
        if (type.equals("SMS") && !cell.matches("\\+?[0-9]{6,14}"))
            throw new Refusal("Numero di cellulare dell'amico non valido");
        if (!type.equals("EMAIL") && !type.equals("SMS"))
            throw new Refusal("Tipo di invito non valido");
        for (Map<String, String> r : a.referrals)
            if ((!email.isEmpty() && r.get("email").equalsIgnoreCase(email)) || (!cell.isEmpty() && r.get("cell").equals(cell)))
                throw new Refusal("Hai già presentato questo amico");
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(data.nextId("ref")));
        r.put("nome", p.getOrDefault("v02", ""));
        r.put("cognome", p.getOrDefault("v03", ""));
        r.put("email", email);
        r.put("cell", cell);
        r.put("tipo", type);
        r.put("data", now().substring(0, 10));
        r.put("login", "");
        a.referrals.add(r);
        x.t("AD_esito", "OK").t("AD_messaggio", "Invito inviato a " + (r.get("nome") + " " + r.get("cognome")).trim());
    }

    /** Whether owner is the account or sits below it in its referral tree. */
    static boolean inTree(Account a, Account owner) {
        if (a == owner)
            return true;
        for (Map<String, String> r : a.referrals) {
            Account o = data.accounts.get(r.get("login"));
            if (o != null && inTree(o, owner))
                return true;
        }
        return false;
    }

    /** nbloc, v01 card id (empty: the account's first card), v02=A on the first load: the referrals of that card's holder. */
    static void referenze(X x, Map<String, String> p, Account a) throws Refusal {
        String card = p.getOrDefault("v01", "");
        Account owner = card.isEmpty() ? a : data.cardOwner(card);
        if (owner == null || !inTree(a, owner))
            throw new Refusal("Cliente non trovato tra le tue referenze");
        page(x, p, owner.referrals, "AD_ArrayOf_referenzelist", (w, r) -> {
            Account o = data.accounts.get(r.get("login"));
            String surname = r.get("cognome");
            w.open("AD_ref").t("AD_idcard", o != null && !o.cards.isEmpty() ? o.cards.get(0).id : "INV" + r.get("id"))
                    .t("AD_clientedescr", (r.get("nome") + " " + (surname.isEmpty() ? "" : surname.charAt(0) + ".")).trim())
                    .t("AD_cell", r.get("cell")).t("AD_email", r.get("email")).t("AD_foglia", o != null && !o.referrals.isEmpty() ? "0" : "1")
                    .close("AD_ref");
        });
    }

    static void clienteGet(X x, Account a) {
        List<Map<String, String>> rows = fields("profilo");
        x.t("AD_numrecordtot", rows.size()).t("AD_numblocchitot", 1).t("AD_numblocco", 1).t("AD_numrecordblocco", rows.size());
        x.open("AD_ArrayOf_clienteget");
        for (Map<String, String> f : rows)
            field(x, f, a.profile.getOrDefault(f.get("codice"), ""));
        x.close("AD_ArrayOf_clienteget");
    }

    /** v01 field codes, v02 values, '|'-joined: all are checked before any is saved. */
    static void clienteUpdate(Map<String, String> p, Account a) throws Refusal {
        a.profile.putAll(submitted(p.getOrDefault("v01", ""), p.getOrDefault("v02", ""), "profilo"));
    }

    /** nbloc, v01 optional text found in the name or the city, v02=S only the customer's own point (pref S). */
    static void pdvList(X x, Map<String, String> p) {
        String q = p.getOrDefault("v01", "").trim().toLowerCase();
        boolean own = "S".equals(p.get("v02"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> d : data.pdvs)
            if ((d.get("ragsoc").toLowerCase().contains(q) || d.get("citta").toLowerCase().contains(q)) && (!own || "S".equals(d.get("pref"))))
                rows.add(d);
        extraParams(x);
        page(x, p, rows, "AD_ArrayOf_pdvlist", (w, d) -> {
            w.open("AD_pdv");
            for (String k : new String[] { "idpdv", "ragsoc", "indirizzo", "cap", "citta", "prov", "nazione", "tel", "fax", "email", "piva",
                    "descragg", "lat", "lon", "url", "facebook", "twitter", "instagram", "youtube", "pinterest", "whatsapp", "pref" })
                w.t("AD_" + k, d.get(k));
            w.t("AD_immagine", img(d.get("immagine"))).t("AD_immagini", imgs(d.get("immagini"))).t("AD_galleria", imgs(d.get("galleria")))
                    .t("AD_pc01", "").t("AD_idcard", "")
                    .t("AD_rigatesto01", d.get("ragsoc")).t("AD_rigaparam01", "M|S|")
                    .t("AD_rigatesto02", d.get("indirizzo") + ", " + d.get("cap") + " " + d.get("citta") + " (" + d.get("prov") + ")").t("AD_rigaparam02", "S||")
                    .t("AD_rigatesto03", d.get("descragg")).t("AD_rigaparam03", "S||")
                    .t("AD_rigatesto04", d.get("tel")).t("AD_rigaparam04", "S||").close("AD_pdv");
        });
    }
}
