package it.nbf.piazzahr;

/**
 * One note that can be chosen for a prize. nodeType is "S" for a note row and "N" for the row that
 * asks for more.
 */
public class NoteItem {
    private String description;
    private String nodeType;

    /**
     * Both values are kept as given. Nothing here checks that nodeType is "S" or "N".
     */
    public NoteItem(String description, String nodeType) {
        this.description = description;
        this.nodeType = nodeType;
    }

    public String getDescription() {
        return description;
    }

    public String getNodeType() {
        return nodeType;
    }
}
