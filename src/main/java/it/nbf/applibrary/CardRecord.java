package it.nbf.applibrary;

/**
 * One menu entry of the "menu_data" file, or the title row of a section when On is "S".
 * serialize gives the record as the file holds it: the 15 fields joined by ";-;", ended by the
 * record separator ";_;".
 */
public class CardRecord {
    private String tag, title, hostCallId, title1, title2, iconUrl, icon, offline;
    private String param01, param02, param03, param04, param05, param06, on;

    public CardRecord(String tag, String title, String hostCallId, String title1, String title2, String iconUrl, String icon, String offline, String param01, String param02, String param03, String param04, String param05, String param06, String on) {
        this.tag = tag;
        this.title = title;
        this.hostCallId = hostCallId;
        this.title1 = title1;
        this.title2 = title2;
        this.iconUrl = iconUrl;
        this.icon = icon;
        this.offline = offline;
        this.param01 = param01;
        this.param02 = param02;
        this.param03 = param03;
        this.param04 = param04;
        this.param05 = param05;
        this.param06 = param06;
        this.on = on;
    }

    public String serialize() {
        return String.join(";-;", tag, title, hostCallId, title1, title2, iconUrl, icon, offline,
                param01, param02, param03, param04, param05, param06, on) + ";_;";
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

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getOffline() {
        return offline;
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

    public String getParam06() {
        return param06;
    }

    public String getOn() {
        return on;
    }
}
