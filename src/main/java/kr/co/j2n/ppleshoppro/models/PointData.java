/*
 * Holds one point record as three strings: amount, comment and registration value. The constructor
 * sets all three and the setters replace them. Nothing is parsed or checked, so callers convert
 * the amount themselves.
 */
package kr.co.j2n.ppleshoppro.models;

public class PointData {
    
    private String PNT_AMOUNT;
    private String PNT_COMMENT;
    private String PNT_RGDT;
    
    public PointData(String PNT_AMOUNT, String PNT_COMMENT, String PNT_RGDT) {
        this.PNT_AMOUNT = PNT_AMOUNT;
        this.PNT_COMMENT = PNT_COMMENT;
        this.PNT_RGDT = PNT_RGDT;
    }
    
    public String getPNT_AMOUNT() {
        return PNT_AMOUNT;
    }

    public void setPNT_AMOUNT(String pNT_AMOUNT) {
        PNT_AMOUNT = pNT_AMOUNT;
    }
    
    public String getPNT_COMMENT() {
        return PNT_COMMENT;
    }

    public void setPNT_COMMENT(String pNT_COMMENT) {
        PNT_COMMENT = pNT_COMMENT;
    }
    
    public String getPNT_RGDT() {
        return PNT_RGDT;
    }

    public void setPNT_RGDT(String pNT_RGDT) {
        PNT_RGDT = pNT_RGDT;
    }

}
