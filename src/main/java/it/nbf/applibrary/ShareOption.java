package it.nbf.applibrary;

/**
 * A code and the text shown for it in a choice dialog. The list index of the dialog row is what
 * links the chosen text back to its code.
 */
public class ShareOption {
    private String code;
    private String name;

    /**
     * Code and name are kept as given; nothing here checks them for null or empty.
     */
    public ShareOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
