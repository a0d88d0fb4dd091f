package it.nbf.applibrary;

/**
 * One coupon list row as built by CouponListParser. rowType is "S" for a real coupon and "N" for
 * the placeholder that asks for the next block, whose other fields are empty. Prices are in cents.
 */
public class Coupon {
    private String code, title, subtitle, barcode;
    private String discountType, fullPrice, discountedPrice, advertising, discountPercent;
    private String pickupValidFrom, pickupValidUntil, validFrom, validUntil;
    private String postalCode, city, province;
    private String description, pointOfSale, imageUrl, images, url, couponStatus;
    private String rowType;

    public Coupon(String code, String title, String subtitle, String barcode, String discountType, String fullPrice, String discountedPrice, String advertising, String discountPercent, String pickupValidFrom, String pickupValidUntil, String validFrom, String validUntil, String postalCode, String city, String province, String description, String pointOfSale, String imageUrl, String images, String url, String couponStatus, String rowType) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.barcode = barcode;
        this.discountType = discountType;
        this.fullPrice = fullPrice;
        this.discountedPrice = discountedPrice;
        this.advertising = advertising;
        this.discountPercent = discountPercent;
        this.pickupValidFrom = pickupValidFrom;
        this.pickupValidUntil = pickupValidUntil;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.postalCode = postalCode;
        this.city = city;
        this.province = province;
        this.description = description;
        this.pointOfSale = pointOfSale;
        this.imageUrl = imageUrl;
        this.images = images;
        this.url = url;
        this.couponStatus = couponStatus;
        this.rowType = rowType;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getFullPrice() {
        return fullPrice;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getAdvertising() {
        return advertising;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getValidUntil() {
        return validUntil;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImages() {
        return images;
    }

    public String getDescription() {
        return description;
    }

    public String getPointOfSale() {
        return pointOfSale;
    }

    public String getUrl() {
        return url;
    }

    public String getCouponStatus() {
        return couponStatus;
    }

    public String getRowType() {
        return rowType;
    }
}
