package it.nbf.applibrary;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * parseTextStyles must run before the text size, bold and text colour getters are used.
 * Until then they return null.
 */
public class MovementItem {
    private String id, dateTime, reasonId;
    private String reasonDescription;
    private String operationType, amount, amountDigits, debitCredit, idPdv, companyName, idCard, customerName;
    private String fbShare;
    private String fbRegister, fbMessage, fbLink, fbPicture, twShare, twRegister, twMessage, twLink, twPicture, text1;
    private String textConfig1, text2, textConfig2, text3, textConfig3, text4, textConfig4, text5, textConfig5, appId, dataFlag;

    /**
     * decimalFormat is the same object as numberFormat, so the pattern applied in the constructor
     * affects both.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
    private DecimalFormat decimalFormat = (DecimalFormat) numberFormat;

    private Integer textSize1;
    private Boolean bold1;
    private String textColor1;

    private Integer textSize2;
    private Boolean bold2;
    private String textColor2;

    private Integer textSize3;
    private Boolean bold3;
    private String textColor3;

    private Integer textSize4;
    private Boolean bold4;
    private String textColor4;

    private Integer textSize5;
    private Boolean bold5;
    private String textColor5;

    public MovementItem(String id, String dateTime, String reasonId, String reasonDescription, String operationType, String amount, String amountDigits, String debitCredit, String idPdv, String companyName, String idCard, String customerName, String fbShare, String fbRegister, String fbMessage, String fbLink, String fbPicture, String twShare, String twRegister, String twMessage, String twLink, String twPicture, String text1, String textConfig1, String text2, String textConfig2, String text3, String textConfig3, String text4, String textConfig4, String text5, String textConfig5, String appId, String dataFlag) {
        this.id = id;
        this.dateTime = dateTime;
        this.reasonId = reasonId;
        this.reasonDescription = reasonDescription;
        this.operationType = operationType;
        this.amount = amount;
        this.amountDigits = amountDigits;
        this.debitCredit = debitCredit;
        this.idPdv = idPdv;
        this.companyName = companyName;
        this.idCard = idCard;
        this.customerName = customerName;
        this.fbShare = fbShare;
        this.fbRegister = fbRegister;
        this.fbMessage = fbMessage;
        this.fbLink = fbLink;
        this.fbPicture = fbPicture;
        this.twShare = twShare;
        this.twRegister = twRegister;
        this.twMessage = twMessage;
        this.twLink = twLink;
        this.twPicture = twPicture;
        this.text1 = text1;
        this.textConfig1 = textConfig1;
        this.text2 = text2;
        this.textConfig2 = textConfig2;
        this.text3 = text3;
        this.textConfig3 = textConfig3;
        this.text4 = text4;
        this.textConfig4 = textConfig4;
        this.text5 = text5;
        this.textConfig5 = textConfig5;
        this.appId = appId;
        this.dataFlag = dataFlag;

        // The "0.00" pattern with Italian symbols always gives two decimals and a comma separator,
        // so 3.5 is formatted as "3,50".
        decimalFormat.applyPattern("0.00");
    }

    public Integer getTextSize4() {
        return textSize4;
    }

    public Boolean isBold4() {
        return bold4;
    }

    public String getTextColor4() {
        return textColor4;
    }

    public Integer getTextSize5() {
        return textSize5;
    }

    public Boolean isBold5() {
        return bold5;
    }

    public String getTextColor5() {
        return textColor5;
    }

    public String getDataFlag() {
        return dataFlag;
    }

    /**
     * "S", "M" and "L" map to 13, 15 and 17, and any other string falls back to 13. A null
     * configuration throws NullPointerException, which the callers in parseTextStyles catch.
     */
    public Integer parseSize(String configuration) {
        Integer size = 13; //small (default)

        if (configuration.equals("S"))
            size = 13;
        else if (configuration.equals("M"))
            size = 15;
        else if (configuration.equals("L"))
            size = 17;

        return size;
    }

    public String getId() {
        return id;
    }

    public String getFbShare() {
        return fbShare;
    }

    public String getFbRegister() {
        return fbRegister;
    }

    public String getFbMessage() {
        return fbMessage;
    }

    public String getFbLink() {
        return fbLink;
    }

    public String getFbPicture() {
        return fbPicture;
    }

    public String getTwShare() {
        return twShare;
    }

    public String getTwRegister() {
        return twRegister;
    }

    public String getTwMessage() {
        return twMessage;
    }

    public String getTwLink() {
        return twLink;
    }

    public String getTwPicture() {
        return twPicture;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    public String getText4() {
        return text4;
    }

    public String getText5() {
        return text5;
    }

    /**
     * Every field is reset first, so repeated calls give the same result. Each config has the form
     * "size|bold|colour".
     */
    public void parseTextStyles() {
        textSize1 = 13;
        bold1 = true;
        textColor1 = "";

        textSize2 = 13;
        bold2 = false;
        textColor2 = "";

        textSize3 = 13;
        bold3 = false;
        textColor3 = "";

        textSize4 = 15;
        bold4 = false;

        textSize5 = 15;
        bold5 = false;
        textColor5 = "000000";

        // Only "A" and "D" pick a specific color; anything else gives "000000". A null debitCredit
        // throws here, outside any try block, and stops the whole method.
        textColor4 = debitCredit.equals("A") ? "2DAA39" : debitCredit.equals("D") ? "FF4250" : "000000";

        try {
            // The -1 limit keeps trailing empty parts, so "M|N|" still sets an empty colour.
            // "L|N|FF0000" gives 17, not bold and "FF0000". Missing parts keep their defaults, and parts
            // beyond the third are ignored.
            String[] parts = textConfig1.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        textSize1 = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        textSize1 = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: bold
                    // Anything except exactly "N" makes the first line bold, including an empty
                    // part or a lowercase "n".
                    bold1 = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: colour
                    textColor1 = parts[i];
                }
            }
        }
        catch (Exception e) {
            // This is reached when textConfig1 is null, and it restores the same defaults set
            // above.
            textSize1 = 13;
            bold1 = true;
            textColor1 = "";
        }

        try {
            // The second line uses the same format as the first, but it starts not bold.
            String[] parts = textConfig2.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        textSize2 = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        textSize2 = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: bold
                    bold2 = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: colour
                    textColor2 = parts[i];
                }
            }
        }
        catch (Exception e) {
            textSize2 = 13;
            bold2 = false;
            textColor2 = "";
        }

        try {
            String[] parts = textConfig3.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        textSize3 = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        textSize3 = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: bold
                    bold3 = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: colour
                    textColor3 = parts[i];
                }
            }
        }
        catch (Exception e) {
            textSize3 = 13;
            bold3 = false;
            textColor3 = "";
        }

        try {
            // A third part replaces the accent color derived from debitCredit, even when that part
            // is empty.
            String[] parts = textConfig4.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        textSize4 = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        textSize4 = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: bold
                    bold4 = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: accent color
                    textColor4 = parts[i];
                }
            }
        }
        catch (Exception e) {
            // If textConfig4 is null, textSize4 becomes 13 rather than the 15 set above, and the
            // debitCredit color is cleared.
            textSize4 = 13;
            bold4 = false;
            textColor4 = "";
        }

        try {
            String[] parts = textConfig5.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        textSize5 = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        textSize5 = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: bold
                    bold5 = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: colour
                    textColor5 = parts[i];
                }
            }
        }
        catch (Exception e) {
            // If textConfig5 is null, textSize5 becomes 13 instead of 15, and textColor5 becomes
            // empty rather than "000000".
            textSize5 = 13;
            bold5 = false;
            textColor5 = "";
        }
    }

    public Integer getTextSize1() {
        return textSize1;
    }

    public Boolean isBold1() {
        return bold1;
    }

    public String getTextColor1() {
        return textColor1;
    }

    public Integer getTextSize2() {
        return textSize2;
    }

    public Boolean isBold2() {
        return bold2;
    }

    public String getTextColor2() {
        return textColor2;
    }

    public Integer getTextSize3() {
        return textSize3;
    }

    public Boolean isBold3() {
        return bold3;
    }

    public String getTextColor3() {
        return textColor3;
    }
}
