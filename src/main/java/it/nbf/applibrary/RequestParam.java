package it.nbf.applibrary;

/**
 * One name/value pair of a request body. ServerRequestTask appends it as "&name=value" and
 * URL-encodes only the value.
 */
public class RequestParam {
    private String name;
    private String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
