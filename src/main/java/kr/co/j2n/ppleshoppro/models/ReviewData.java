/*
 * Mutable holder for one review: index, author's member index and name, score, content and a
 * registration timestamp. Every field is a String set only through its setter, and with no
 * constructor declared each one stays null until then.
 */
package kr.co.j2n.ppleshoppro.models;

public class ReviewData {
    
    private String RVW_IDX;
    private String RVW_MEM_IDX;
    private String RVW_MEM_NAME;
    /**
     * The score is kept as text, so a caller must parse it before comparing or averaging; a
     * missing or non-numeric value reaches that parse unchanged.
     */
    private String RVW_SCORE;
    private String RVW_CONT;
    private String RVW_RGDT_UNIX_TIMESTAMP;
    
    public String getRVW_IDX() {
        return RVW_IDX;
    }

    public void setRVW_IDX(String rVW_IDX) {
        RVW_IDX = rVW_IDX;
    }
    
    public String getRVW_MEM_IDX() {
        return RVW_MEM_IDX;
    }

    public void setRVW_MEM_IDX(String rVW_MEM_IDX) {
        RVW_MEM_IDX = rVW_MEM_IDX;
    }
    
    public String getRVW_MEM_NAME() {
        return RVW_MEM_NAME;
    }

    public void setRVW_MEM_NAME(String rVW_MEM_NAME) {
        RVW_MEM_NAME = rVW_MEM_NAME;
    }
    
    public String getRVW_SCORE() {
        return RVW_SCORE;
    }

    public void setRVW_SCORE(String rVW_SCORE) {
        RVW_SCORE = rVW_SCORE;
    }
    
    public String getRVW_CONT() {
        return RVW_CONT;
    }

    public void setRVW_CONT(String rVW_CONT) {
        RVW_CONT = rVW_CONT;
    }
    
    public String getRVW_RGDT_UNIX_TIMESTAMP() {
        return RVW_RGDT_UNIX_TIMESTAMP;
    }

    public void setRVW_RGDT_UNIX_TIMESTAMP(String rVW_RGDT_UNIX_TIMESTAMP) {
        RVW_RGDT_UNIX_TIMESTAMP = rVW_RGDT_UNIX_TIMESTAMP;
    }

}
