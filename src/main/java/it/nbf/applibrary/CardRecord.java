package it.nbf.applibrary;

/**
 * One menu entry of the "menu_data" file, or the title row of a section when On is "S".
 * serialize gives the record as the file holds it: the 15 fields joined by ";-;", ended by the
 * record separator ";_;".
 */
public class CardRecord {
    private String tag, title, hostCallId, backColor, framColor, foreColor, icon, offline;
    private String idPdv, param01, param02, param03, param04, param05, on;

    public CardRecord(String tag, String title, String hostCallId, String backColor, String framColor, String foreColor, String icon, String offline, String idPdv, String param01, String param02, String param03, String param04, String param05, String on) {
        this.tag = tag;
        this.title = title;
        this.hostCallId = hostCallId;
        this.backColor = backColor;
        this.framColor = framColor;
        this.foreColor = foreColor;
        this.icon = icon;
        this.offline = offline;
        this.idPdv = idPdv;
        this.param01 = param01;
        this.param02 = param02;
        this.param03 = param03;
        this.param04 = param04;
        this.param05 = param05;
        this.on = on;
    }

    public String serialize() {
        return String.join(";-;", tag, title, hostCallId, backColor, framColor, foreColor, icon, offline,
                idPdv, param01, param02, param03, param04, param05, on) + ";_;";
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getHostCallId() {
        return hostCallId;
    }

    public String getBackColor() {
        return backColor;
    }

    public String getFramColor() {
        return framColor;
    }

    public String getForeColor() {
        return foreColor;
    }

    public String getIcon() {
        return icon;
    }

    public String getOffline() {
        return offline;
    }

    public String getIdPdv() {
        return idPdv;
    }

    public String getParam01() {
        return param01;
    }

    public String getParam02() {
        return param02;
    }

    public String getParam03() {
        return param03;
    }

    public String getParam04() {
        return param04;
    }

    public String getParam05() {
        return param05;
    }

    public String getOn() {
        return on;
    }
}
