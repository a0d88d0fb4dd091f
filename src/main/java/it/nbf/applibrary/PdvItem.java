package it.nbf.applibrary;

/**
 * One point of sale. rowType is "S" for a real row and "N" for the placeholder that asks for the
 * next block. parseTextStyles must run before the text size, bold, colour and align getters are
 * used; until then they return 0, false and "", which keep the row's default style.
 */
public class PdvItem {
    private String idPdv, companyName, address, postalCode, city, province, country;
    private String phone, fax, email, vatNumber, extraDescription;
    private String latitude, longitude, url;
    private String facebook, twitter, instagram, youtube, pinterest, whatsapp;
    private String favourite, imageUrl, images, gallery, pc01, idCard;
    private String text1, text1Config, text2, text2Config, text3, text3Config, text4, text4Config;
    private String rowType;

    // One slot per text line, filled by parseTextStyles.
    private int[] textSizes = {0, 0, 0, 0};
    private boolean[] textBold = {false, false, false, false};
    private String[] textColors = {"", "", "", ""};
    private String[] textAligns = {"", "", "", ""};

    public PdvItem(String idPdv, String companyName, String address, String postalCode, String city, String province, String country, String phone, String fax, String email, String vatNumber, String extraDescription, String latitude, String longitude, String url, String facebook, String twitter, String instagram, String youtube, String pinterest, String whatsapp, String favourite, String imageUrl, String images, String gallery, String pc01, String idCard, String text1, String text1Config, String text2, String text2Config, String text3, String text3Config, String text4, String text4Config, String rowType) {
        this.idPdv = idPdv;
        this.companyName = companyName;
        this.address = address;
        this.postalCode = postalCode;
        this.city = city;
        this.province = province;
        this.country = country;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.vatNumber = vatNumber;
        this.extraDescription = extraDescription;
        this.latitude = latitude;
        this.longitude = longitude;
        this.url = url;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.youtube = youtube;
        this.pinterest = pinterest;
        this.whatsapp = whatsapp;
        this.favourite = favourite;
        this.imageUrl = imageUrl;
        this.images = images;
        this.gallery = gallery;
        this.pc01 = pc01;
        this.idCard = idCard;
        this.text1 = text1;
        this.text1Config = text1Config;
        this.text2 = text2;
        this.text2Config = text2Config;
        this.text3 = text3;
        this.text3Config = text3Config;
        this.text4 = text4;
        this.text4Config = text4Config;
        this.rowType = rowType;
    }

    public String getIdPdv() {
        return idPdv;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getExtraDescription() {
        return extraDescription;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUrl() {
        return url;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getPinterest() {
        return pinterest;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getFavourite() {
        return favourite;
    }

    public String getImages() {
        return images;
    }

    public String getGallery() {
        return gallery;
    }

    public String getPc01() {
        return pc01;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRowType() {
        return rowType;
    }

    public String getImageUrl() {
        return imageUrl;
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

    /**
     * Parses the four line configs, each of the form "size|bold|colour|align". Size "S", "M" and
     * "L" give 13, 15 and 17, and anything else gives 0; bold is true only for "S"; the colour is
     * hex without '#'; align is "L", "R", "C" or "". Missing parts keep their defaults, and every
     * slot is reset first, so repeated calls give the same result. Returns true when at least one
     * config is non-empty.
     */
    public boolean parseTextStyles() {
        String[] configs = {text1Config, text2Config, text3Config, text4Config};
        boolean found = false;

        for (int i = 0; i < configs.length; i++) {
            textSizes[i] = 0;
            textBold[i] = false;
            textColors[i] = "";
            textAligns[i] = "";

            if (configs[i] == null || configs[i].equals(""))
                continue;
            found = true;

            String[] parts = configs[i].split("\\|", -1);
            if (parts.length > 0) {
                if (parts[0].equals("S"))
                    textSizes[i] = 13;
                else if (parts[0].equals("M"))
                    textSizes[i] = 15;
                else if (parts[0].equals("L"))
                    textSizes[i] = 17;
            }
            if (parts.length > 1)
                textBold[i] = parts[1].equals("S");
            if (parts.length > 2)
                textColors[i] = parts[2];
            if (parts.length > 3)
                textAligns[i] = parts[3];
        }

        return found;
    }

    public int getText1Size() {
        return textSizes[0];
    }

    public int getText2Size() {
        return textSizes[1];
    }

    public int getText3Size() {
        return textSizes[2];
    }

    public int getText4Size() {
        return textSizes[3];
    }

    public boolean isText1Bold() {
        return textBold[0];
    }

    public boolean isText2Bold() {
        return textBold[1];
    }

    public boolean isText3Bold() {
        return textBold[2];
    }

    public boolean isText4Bold() {
        return textBold[3];
    }

    public String getText1Color() {
        return textColors[0];
    }

    public String getText2Color() {
        return textColors[1];
    }

    public String getText3Color() {
        return textColors[2];
    }

    public String getText4Color() {
        return textColors[3];
    }

    public String getText1Align() {
        return textAligns[0];
    }

    public String getText2Align() {
        return textAligns[1];
    }

    public String getText3Align() {
        return textAligns[2];
    }

    public String getText4Align() {
        return textAligns[3];
    }
}
