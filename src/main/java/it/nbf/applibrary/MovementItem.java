package it.nbf.applibrary;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * parseConfigs must run before the size, visibility, price text and accent color getters are used.
 * Until then they return null.
 */
public class MovementItem {
    private String categoryName, brandName, modelName;
    private String priceLabel;
    private String sizeLabel, colorLabel, stockLabel, statusCode, shippingLabel, deliveryLabel, warrantyLabel, returnLabel;
    private String descriptionText;
    private String imageUrl, thumbnailUrl, barcode, skuCode, weightText, dimensionsText, materialText, originText, careText, extraText;
    private String headerConfig, detailText, footerConfig, specText, bodyConfig, tagText, noteConfig, linkUrl, priceConfig, promoText, footnoteText;

    /**
     * decimalFormat is the same object as numberFormat, so the pattern applied in the constructor
     * affects both.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
    private DecimalFormat decimalFormat = (DecimalFormat) numberFormat;

    private Integer headerSize;
    private Boolean headerVisible;
    private String headerText;

    private Integer footerSize;
    private Boolean footerVisible;
    private String footerText;

    private Integer bodySize;
    private Boolean bodyVisible;
    private String bodyText;

    private Integer noteSize;
    private Boolean noteVisible;
    private String accentColor;

    private Integer priceSize;
    private Boolean priceVisible;
    private String priceText;

    public MovementItem(String categoryName, String brandName, String modelName, String priceLabel, String sizeLabel, String colorLabel, String stockLabel, String statusCode, String shippingLabel, String deliveryLabel, String warrantyLabel, String returnLabel, String descriptionText, String imageUrl, String thumbnailUrl, String barcode, String skuCode, String weightText, String dimensionsText, String materialText, String originText, String careText, String extraText, String headerConfig, String detailText, String footerConfig, String specText, String bodyConfig, String tagText, String noteConfig, String linkUrl, String priceConfig, String promoText, String footnoteText) {
        this.categoryName = categoryName;
        this.brandName = brandName;
        this.modelName = modelName;
        this.priceLabel = priceLabel;
        this.sizeLabel = sizeLabel;
        this.colorLabel = colorLabel;
        this.stockLabel = stockLabel;
        this.statusCode = statusCode;
        this.shippingLabel = shippingLabel;
        this.deliveryLabel = deliveryLabel;
        this.warrantyLabel = warrantyLabel;
        this.returnLabel = returnLabel;
        this.descriptionText = descriptionText;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.barcode = barcode;
        this.skuCode = skuCode;
        this.weightText = weightText;
        this.dimensionsText = dimensionsText;
        this.materialText = materialText;
        this.originText = originText;
        this.careText = careText;
        this.extraText = extraText;
        this.headerConfig = headerConfig;
        this.detailText = detailText;
        this.footerConfig = footerConfig;
        this.specText = specText;
        this.bodyConfig = bodyConfig;
        this.tagText = tagText;
        this.noteConfig = noteConfig;
        this.linkUrl = linkUrl;
        this.priceConfig = priceConfig;
        this.promoText = promoText;
        this.footnoteText = footnoteText;

        // The "0.00" pattern with Italian symbols always gives two decimals and a comma separator,
        // so 3.5 is formatted as "3,50".
        decimalFormat.applyPattern("0.00");
    }

    public Integer getNoteSize() {
        return noteSize;
    }

    public Boolean getNoteVisible() {
        return noteVisible;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public Integer getPriceSize() {
        return priceSize;
    }

    public Boolean getPriceVisible() {
        return priceVisible;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getFootnoteText() {
        return footnoteText;
    }

    /**
     * "S", "M" and "L" map to 13, 15 and 17, and any other string falls back to 13. A null
     * configuration throws NullPointerException, which the callers in parseConfigs catch.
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

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public String getWeightText() {
        return weightText;
    }

    public String getDimensionsText() {
        return dimensionsText;
    }

    public String getMaterialText() {
        return materialText;
    }

    public String getOriginText() {
        return originText;
    }

    public String getCareText() {
        return careText;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getSpecText() {
        return specText;
    }

    public String getTagText() {
        return tagText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Every field is reset first, so repeated calls give the same result. Each config has the form
     * "size|visibility|text".
     */
    public void parseConfigs() {
        headerSize = 13;
        headerVisible = true;
        headerText = "";

        footerSize = 13;
        footerVisible = false;
        footerText = "";

        bodySize = 13;
        bodyVisible = false;
        bodyText = "";

        noteSize = 15;
        noteVisible = false;

        priceSize = 15;
        priceVisible = false;
        priceText = "000000";

        // Only "A" and "D" pick a specific color; anything else gives "000000". A null statusCode
        // throws here, outside any try block, and stops the whole method.
        accentColor = statusCode.equals("A") ? "2DAA39" : statusCode.equals("D") ? "FF4250" : "000000";

        try {
            // The -1 limit keeps trailing empty parts, so "M|N|" still sets an empty header text.
            // "L|N|Hi" gives 17, hidden and "Hi". Missing parts keep their defaults, and parts
            // beyond the third are ignored.
            String[] parts = headerConfig.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        headerSize = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        headerSize = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: visibility
                    // Anything except exactly "N" makes the header visible, including an empty
                    // part or a lowercase "n".
                    headerVisible = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: custom text
                    headerText = parts[i];
                }
            }
        }
        catch (Exception e) {
            // This is reached when headerConfig is null, and it restores the same defaults set
            // above.
            headerSize = 13;
            headerVisible = true;
            headerText = "";
        }

        try {
            // The footer uses the same format as the header, but it starts hidden.
            String[] parts = footerConfig.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        footerSize = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        footerSize = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: visibility
                    footerVisible = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: custom text
                    footerText = parts[i];
                }
            }
        }
        catch (Exception e) {
            footerSize = 13;
            footerVisible = false;
            footerText = "";
        }

        try {
            String[] parts = bodyConfig.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        bodySize = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        bodySize = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: visibility
                    bodyVisible = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: custom text
                    bodyText = parts[i];
                }
            }
        }
        catch (Exception e) {
            bodySize = 13;
            bodyVisible = false;
            bodyText = "";
        }

        try {
            // A third part replaces the accent color derived from statusCode, even when that part
            // is empty.
            String[] parts = noteConfig.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        noteSize = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        noteSize = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: visibility
                    noteVisible = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: accent color
                    accentColor = parts[i];
                }
            }
        }
        catch (Exception e) {
            // If noteConfig is null, noteSize becomes 13 rather than the 15 set above, and the
            // statusCode color is cleared.
            noteSize = 13;
            noteVisible = false;
            accentColor = "";
        }

        try {
            String[] parts = priceConfig.split("\\|",-1);

            for (int i = 0; i < parts.length; i++) {
                if (i == 0) { //first part: text size
                    try {
                        priceSize = parseSize(parts[i]);
                    }
                    catch (Exception e) {
                        priceSize = 13; //small (default)
                    }
                }
                else if (i == 1) { //second part: visibility
                    priceVisible = !parts[i].equals("N") ? true : false;
                }
                else if (i == 2) { //third part: custom text
                    priceText = parts[i];
                }
            }
        }
        catch (Exception e) {
            // If priceConfig is null, priceSize becomes 13 instead of 15, and priceText becomes
            // empty rather than "000000".
            priceSize = 13;
            priceVisible = false;
            priceText = "";
        }
    }

    public Integer getHeaderSize() {
        return headerSize;
    }

    public Boolean getHeaderVisible() {
        return headerVisible;
    }

    public String getHeaderText() {
        return headerText;
    }

    public Integer getFooterSize() {
        return footerSize;
    }

    public Boolean getFooterVisible() {
        return footerVisible;
    }

    public String getFooterText() {
        return footerText;
    }

    public Integer getBodySize() {
        return bodySize;
    }

    public Boolean getBodyVisible() {
        return bodyVisible;
    }

    public String getBodyText() {
        return bodyText;
    }
}
