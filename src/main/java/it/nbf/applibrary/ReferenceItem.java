package it.nbf.applibrary;

/**
 * One referral row. recordFlag is "S" for a real record and "N" for the placeholder that asks for
 * the next block. clientFlag is the leaf flag: only "0" (not a leaf) can be opened further.
 */
public class ReferenceItem {
    private String idCard;
    private String title;
    private String cell;
    private String email;
    private String clientFlag;
    private String recordFlag;

    public ReferenceItem(String idCard, String title, String cell, String email, String clientFlag, String recordFlag) {
        this.idCard = idCard;
        this.title = title;
        this.cell = cell;
        this.email = email;
        this.clientFlag = clientFlag;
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

    public String getClientFlag() {
        return clientFlag;
    }

    public String getRecordFlag() {
        return recordFlag;
    }
}
