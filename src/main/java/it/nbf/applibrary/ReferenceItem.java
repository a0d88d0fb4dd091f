package it.nbf.applibrary;

/**
 * One referral row. recordFlag is "S" for a real record and "N" for the placeholder that asks for
 * the next block. leafFlag is the AD_foglia flag: only "0" (not a leaf) can be opened further.
 */
public class ReferenceItem {
    private String idCard;
    private String title;
    private String cell;
    private String email;
    private String leafFlag;
    private String recordFlag;

    public ReferenceItem(String idCard, String title, String cell, String email, String leafFlag, String recordFlag) {
        this.idCard = idCard;
        this.title = title;
        this.cell = cell;
        this.email = email;
        this.leafFlag = leafFlag;
        this.recordFlag = recordFlag;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getTitle() {
        return title;
    }

    public String getCell() {
        return cell;
    }

    public String getEmail() {
        return email;
    }

    public String getLeafFlag() {
        return leafFlag;
    }

    public String getRecordFlag() {
        return recordFlag;
    }
}
