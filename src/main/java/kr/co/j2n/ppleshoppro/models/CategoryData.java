/*
 * Plain bean for one node of a nested category structure: four string fields and a list of child
 * CategoryData, with getters and setters and no validation.
 */
package kr.co.j2n.ppleshoppro.models;

import java.util.ArrayList;

public class CategoryData {

    private String CAT_IDX;
    private String CAT_DEPTH;
    private String CAT_NAME;
    private String CAT_DIR_YN;
    /**
     * Holds child nodes of the same type, so the structure can be walked recursively; it stays
     * null until setCAT_SUB is called.
     */
    private ArrayList<CategoryData> CAT_SUB;

    public String getCAT_IDX() {
        return CAT_IDX;
    }

    public void setCAT_IDX(String cAT_IDX) {
        CAT_IDX = cAT_IDX;
    }

    public String getCAT_DEPTH() {
        return CAT_DEPTH;
    }

    public void setCAT_DEPTH(String cAT_DEPTH) {
        CAT_DEPTH = cAT_DEPTH;
    }

    public String getCAT_NAME() {
        return CAT_NAME;
    }

    public void setCAT_NAME(String cAT_NAME) {
        CAT_NAME = cAT_NAME;
    }

    public String getCAT_DIR_YN() {
        return CAT_DIR_YN;
    }

    public void setCAT_DIR_YN(String cAT_DIR_YN) {
        CAT_DIR_YN = cAT_DIR_YN;
    }

    public ArrayList<CategoryData> getCAT_SUB() {
        return CAT_SUB;
    }

    public void setCAT_SUB(ArrayList<CategoryData> cAT_SUB) {
        CAT_SUB = cAT_SUB;
    }

}
