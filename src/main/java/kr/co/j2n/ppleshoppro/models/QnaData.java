/*
 * Mutable holder for one question entry: index, member index and name, content, and a registration
 * timestamp kept as text. Only the default constructor exists, so every field starts null until
 * its setter runs.
 */
package kr.co.j2n.ppleshoppro.models;

import java.util.ArrayList;

public class QnaData {
    
    private String QNAQ_IDX;
    private String QNAQ_MEM_IDX;
    private String QNAQ_MEM_NAME;
    private String QNAQ_CONT;
    private String QNAQ_RGDT_UNIX_TIMESTAMP;
    /**
     * Nested entries of the same type, so a question can carry its replies. Stays null unless
     * setQNAQ_REPLY is called; the getter returns the stored list reference, so changes made
     * through it show up here.
     */
    private ArrayList<QnaData> QNAQ_REPLY;
    
    public String getQNAQ_IDX() {
        return QNAQ_IDX;
    }

    public void setQNAQ_IDX(String qNAQ_IDX) {
        QNAQ_IDX = qNAQ_IDX;
    }
    
    public String getQNAQ_MEM_IDX() {
        return QNAQ_MEM_IDX;
    }

    public void setQNAQ_MEM_IDX(String qNAQ_MEM_IDX) {
        QNAQ_MEM_IDX = qNAQ_MEM_IDX;
    }
    
    public String getQNAQ_MEM_NAME() {
        return QNAQ_MEM_NAME;
    }

    public void setQNAQ_MEM_NAME(String qNAQ_MEM_NAME) {
        QNAQ_MEM_NAME = qNAQ_MEM_NAME;
    }
    
    public String getQNAQ_CONT() {
        return QNAQ_CONT;
    }

    public void setQNAQ_CONT(String qNAQ_CONT) {
        QNAQ_CONT = qNAQ_CONT;
    }
    
    public String getQNAQ_RGDT_UNIX_TIMESTAMP() {
        return QNAQ_RGDT_UNIX_TIMESTAMP;
    }

    public void setQNAQ_RGDT_UNIX_TIMESTAMP(String qNAQ_RGDT_UNIX_TIMESTAMP) {
        QNAQ_RGDT_UNIX_TIMESTAMP = qNAQ_RGDT_UNIX_TIMESTAMP;
    }
    
    public ArrayList<QnaData> getQNAQ_REPLY() {
        return QNAQ_REPLY;
    }

    public void setQNAQ_REPLY(ArrayList<QnaData> qNAQ_REPLY) {
        QNAQ_REPLY = qNAQ_REPLY;
    }

}
