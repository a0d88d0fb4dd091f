package it.nbf.applibrary;

/**
 * One prize row. itemFlag is "S" for a real prize and "N" for the placeholder that asks for the
 * next block, whose other fields are empty.
 */
public class PremioItem {
    private String id;
    private String description;
    private String points;
    private String noteEnabled;
    private String notes;
    private String itemFlag;

    public PremioItem(String id, String description, String points, String noteEnabled, String notes, String itemFlag) {
        this.id = id;
        this.description = description;
        this.points = points;
        this.noteEnabled = noteEnabled;
        this.notes = notes;
        this.itemFlag = itemFlag;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getPoints() {
        return points;
    }

    public String getNoteEnabled() {
        return noteEnabled;
    }

    public String getNotes() {
        return notes;
    }

    public String getItemFlag() {
        return itemFlag;
    }
}
