package it.nbf.applibrary;

/**
 * One profile form row as built by ListingResponseParser. A section row ("S") carries only the
 * group code and title; a data row ("N") also carries the field code, label, value and the
 * param01..param10 settings, of which param01..param07 are element type, field type, required
 * flag, minimum length, maximum length, hint and options.
 */
public class FormField {
    private String groupCode, groupTitle;
    private String code, label, value;
    private String elementType, fieldType, required, minLength, maxLength, hint, options;
    private String param08, param09, param10;
    private String sectionRow;

    public FormField(String groupCode, String groupTitle, String code, String label, String value, String elementType, String fieldType, String required, String minLength, String maxLength, String hint, String options, String param08, String param09, String param10, String sectionRow) {
        this.groupCode = groupCode;
        this.groupTitle = groupTitle;
        this.code = code;
        this.label = label;
        this.value = value;
        this.elementType = elementType;
        this.fieldType = fieldType;
        this.required = required;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.hint = hint;
        this.options = options;
        this.param08 = param08;
        this.param09 = param09;
        this.param10 = param10;
        this.sectionRow = sectionRow;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The label with its HTML tags removed, for use inside plain-text messages. For example
     * "<b>Nome</b>" gives "Nome".
     */
    public String getName() {
        return label == null ? "" : label.replaceAll("<[^>]*>", "").trim();
    }

    public String getValue() {
        return value;
    }

    public String getElementType() {
        return elementType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getRequired() {
        return required;
    }

    public String getMinLength() {
        return minLength;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public String getHint() {
        return hint;
    }

    public String getOptions() {
        return options;
    }

    /**
     * Splits the options on "|", keeping empty entries, so "|A|B" gives three options and the
     * first is blank. Empty options give an empty array.
     */
    public String[] prepareOptions() {
        if (options == null || options.equals(""))
            return new String[0];

        return options.split("\\|", -1);
    }
}
