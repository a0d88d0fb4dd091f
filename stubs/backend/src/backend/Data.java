/*
 * Replacement backend used here in place of the real server: its whole state, read from one plain
 * data file (backend-data.xml) and kept in memory. Catalogue rows are attribute maps; accounts are
 * Account objects.
 */
package backend;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Data {
    int block;
    /** Attributes of the data file's elements config, servizio, azienda, grafica, immagini, cardadd, iscrizione. */
    final Map<String, Map<String, String>> sections = new LinkedHashMap<>();
    final List<String> params = new ArrayList<>();
    final List<Map<String, String>> menu = new ArrayList<>(), news = new ArrayList<>(), coupons = new ArrayList<>(),
            prizes = new ArrayList<>(), pdvs = new ArrayList<>(), help = new ArrayList<>(), fields = new ArrayList<>(),
            contest = new ArrayList<>();
    /** Cards not yet held by anyone, which CLIENTECARDADD can give to an account. */
    final List<Account.Card> freeCards = new ArrayList<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();

    static Data load(String file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
        Data d = new Data();
        d.block = Integer.parseInt(root.getAttribute("blocco"));
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                case "param": d.params.add(e.getTextContent().trim()); break;
                case "voce": d.menu.add(attrs(e)); break;
                case "news": d.news.add(attrs(e)); break;
                case "coupon": d.coupons.add(attrs(e)); break;
                case "premio": d.prizes.add(attrs(e)); break;
                case "pdv": d.pdvs.add(attrs(e)); break;
                case "help": d.help.add(attrs(e)); break;
                case "campo": d.fields.add(attrs(e)); break;
                case "giocata": d.contest.add(attrs(e)); break;
                case "card": d.freeCards.add(card(e)); break;
                case "account": Account a = account(e); d.accounts.put(a.login, a); break;
                default: d.sections.put(e.getTagName(), attrs(e));
            }
        }
        return d;
    }

    private static Account account(Element e) {
        Account a = new Account();
        a.login = e.getAttribute("login");
        a.password = e.getAttribute("password");
        a.facebookId = e.getAttribute("facebook");
        a.mustChangePassword = e.getAttribute("cambiapwd").equals("S");
        a.pushToken = e.getAttribute("push");
        a.lastAccess = e.getAttribute("ultimoaccesso");
        for (Element c : children(e)) {
            switch (c.getTagName()) {
                case "profilo": a.profile.put(c.getAttribute("codice"), c.getAttribute("valore")); break;
                case "card": a.cards.add(card(c)); break;
                case "mov": a.movements.add(attrs(c)); break;
                case "couponposseduto": a.coupons.add(c.getAttribute("codice")); break;
                case "referenza": a.referrals.add(attrs(c)); break;
                default: throw new IllegalArgumentException("unknown account element " + c.getTagName());
            }
        }
        return a;
    }

    private static Account.Card card(Element e) {
        Account.Card c = new Account.Card();
        c.id = e.getAttribute("id");
        c.pin = e.getAttribute("pin");
        c.virtual = e.getAttribute("virtuale").equals("S");
        c.points = Integer.parseInt(e.getAttribute("saldor"));
        c.prepaidCents = Integer.parseInt(e.getAttribute("saldop"));
        c.lastPoints = e.getAttribute("datalastr");
        c.lastPrepaid = e.getAttribute("datalastp");
        c.front = e.getAttribute("fronte");
        c.back = e.getAttribute("retro");
        c.codeType = e.getAttribute("tipocod");
        return c;
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
                l.add((Element) nl.item(i));
        return l;
    }

    static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap nm = e.getAttributes();
        for (int i = 0; i < nm.getLength(); i++)
            m.put(nm.item(i).getNodeName(), nm.item(i).getNodeValue());
        return m;
    }

    Map<String, String> section(String name) {
        return sections.getOrDefault(name, new LinkedHashMap<>());
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows)
            if (r.getOrDefault(key, "").equalsIgnoreCase(value))
                return r;
        return null;
    }

    /** The account holding the card, or null. */
    Account cardOwner(String cardId) {
        for (Account a : accounts.values())
            if (a.card(cardId) != null)
                return a;
        return null;
    }

    /** A fresh number of the given kind (card, mov, ref): one above the highest the state holds. */
    long nextId(String kind) {
        List<String> ids = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (kind.equals("card")) for (Account.Card c : a.cards) ids.add(c.id);
            if (kind.equals("mov")) for (Map<String, String> m : a.movements) ids.add(m.get("id"));
            if (kind.equals("ref")) for (Map<String, String> r : a.referrals) ids.add(r.get("id"));
        }
        if (kind.equals("card")) for (Account.Card c : freeCards) ids.add(c.id);
        long max = 0;
        for (String id : ids) max = Math.max(max, digits(id));
        return max + 1;
    }

    private static long digits(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }
}
