/*
 * Plain holder for two strings, EnText and CnText, with getters and setters only; it does not
 * extend SugarRecord.
 */
package net.talvolio.bacopa.bean;

public class Sentence  {
    private String EnText;
    private String CnText;

    public String getEnText() {
        return EnText;
    }

    public void setEnText(String enText) {
        EnText = enText;
    }

    public String getCnText() {
        return CnText;
    }

    public void setCnText(String cnText) {
        CnText = cnText;
    }
}
