package it.nbf.applibrary;

/**
 * The full detail of one coupon as built by CouponDetailParser. getContacts has no field of its
 * own: it joins the company, address and contact fields into one block of text.
 */
public class CouponDetail {
    private String code, title, subtitle, barcode;
    private String discountType, fullPrice, discountedPrice, advertising, discountPercent;
    private String description, pickupMode, useMode, conditions, pointOfSale, category, issueDate;
    private String companyName, address, postalCode, city, province, phone, fax, email, url;
    private String pickupValidityFrom, pickupValidityTo, useValidityFrom, useValidityTo;
    private String validityUnit, validityDaysText, couponStatus, imageUrl;

    public CouponDetail(String code, String title, String subtitle, String barcode, String discountType, String fullPrice, String discountedPrice, String advertising, String discountPercent, String description, String pickupMode, String useMode, String conditions, String pointOfSale, String category, String issueDate, String companyName, String address, String postalCode, String city, String province, String phone, String fax, String email, String url, String pickupValidityFrom, String pickupValidityTo, String useValidityFrom, String useValidityTo, String validityUnit, String validityDaysText, String couponStatus, String imageUrl) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.barcode = barcode;
        this.discountType = discountType;
        this.fullPrice = fullPrice;
        this.discountedPrice = discountedPrice;
        this.advertising = advertising;
        this.discountPercent = discountPercent;
        this.description = description;
        this.pickupMode = pickupMode;
        this.useMode = useMode;
        this.conditions = conditions;
        this.pointOfSale = pointOfSale;
        this.category = category;
        this.issueDate = issueDate;
        this.companyName = companyName;
        this.address = address;
        this.postalCode = postalCode;
        this.city = city;
        this.province = province;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.url = url;
        this.pickupValidityFrom = pickupValidityFrom;
        this.pickupValidityTo = pickupValidityTo;
        this.useValidityFrom = useValidityFrom;
        this.useValidityTo = useValidityTo;
        this.validityUnit = validityUnit;
        this.validityDaysText = validityDaysText;
        this.couponStatus = couponStatus;
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getUseMode() {
        return useMode;
    }

    public String getPickupMode() {
        return pickupMode;
    }

    public String getPickupValidityFrom() {
        return pickupValidityFrom;
    }

    public String getPickupValidityTo() {
        return pickupValidityTo;
    }

    public String getValidityUnit() {
        return validityUnit;
    }

    public String getValidityDaysText() {
        return validityDaysText;
    }

    public String getUseValidityFrom() {
        return useValidityFrom;
    }

    public String getUseValidityTo() {
        return useValidityTo;
    }

    public String getConditions() {
        return conditions;
    }

    public String getCategory() {
        return category;
    }

    public String getPointOfSale() {
        return pointOfSale;
    }

    public String getIssueDate() {
        return issueDate;
    }

    /**
     * One line each for company name, address, "cap city (prov)", phone, fax, email and url, in
     * that order. Empty parts are skipped, so a coupon with no contact data gives "". For example
     * cap "00100", city "Roma" and an empty province give the line "00100 Roma".
     */
    public String getContacts() {
        String place = "";
        if (postalCode != null && !postalCode.equals(""))
            place = postalCode;
        if (city != null && !city.equals(""))
            place += (place.equals("") ? "" : " ") + city;
        if (province != null && !province.equals(""))
            place += (place.equals("") ? "" : " ") + "(" + province + ")";

        String[] lines = {companyName, address, place, phone, fax, email, url};
        String contacts = "";
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null && !lines[i].equals(""))
                contacts += (contacts.equals("") ? "" : "\n") + lines[i];
        }

        return contacts;
    }
}
