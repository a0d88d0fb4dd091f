/*
 * Replacement backend used here in place of the real server: one customer account of its in-memory
 * state (loaded from backend-data.xml by Data, changed by the ops in Backend). Tests read it through
 * Backend.account(login).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Account {

    /** A loyalty card: points balance (saldor), prepaid balance in cents (saldop), front/back image names, code type (tipocod: 01 barcode, 02 QR code). */
    public static class Card {
        public String id, pin = "", status = "A", blacklist = "N", lastPoints = "", lastPrepaid = "", front = "", back = "", codeType = "01";
        public boolean virtual;
        public int points, prepaidCents;
    }

    public String login, password, facebookId = "", pushToken = "", lastAccess = "";
    public boolean mustChangePassword;
    /** Profile values by field code (ANCLIENTE#NOME, ...). */
    public final Map<String, String> profile = new LinkedHashMap<>();
    public final List<Card> cards = new ArrayList<>();
    /** Movements, newest first: id, data, causale, descr, tipo (R/P), dareavere (A/D), importo, pdv, card, condividifb, registrafb, condividitw, condiviso. */
    public final List<Map<String, String>> movements = new ArrayList<>();
    /** Codes of the coupons the account holds. */
    public final List<String> coupons = new ArrayList<>();
    /** Referrals: id, nome, cognome, email, cell, tipo (EMAIL/SMS), data, login (when the friend signed up). */
    public final List<Map<String, String>> referrals = new ArrayList<>();
    /** Prize requests: premio, descr, punti, note, data. */
    public final List<Map<String, String>> prizeRequests = new ArrayList<>();
    /** Contest plays: codice, esito, data. */
    public final List<Map<String, String>> plays = new ArrayList<>();
    /** Last COUPONLIST filter (U/R): the app pages that list without repeating it. */
    public String couponFilter = "R";

    /** Points balance of the first card. */
    public int balance() {
        return cards.isEmpty() ? 0 : cards.get(0).points;
    }

    public String name() {
        return (profile.getOrDefault("ANCLIENTE#NOME", "") + " " + profile.getOrDefault("ANCLIENTE#COGNOME", "")).trim();
    }

    public Card card(String id) {
        for (Card c : cards)
            if (c.id.equals(id))
                return c;
        return null;
    }
}
