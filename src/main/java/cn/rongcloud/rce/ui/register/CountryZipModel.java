/*
 * Mutable holder for one country row, filled through setters; each field is null until set.
 */
package cn.rongcloud.rce.ui.register;

/**
 * 国家或地区: its name, its calling code ("+86") and the letter its name files under.
 */
public class CountryZipModel {
    private String countryName;
    private String zipCode;
    /**
     * CountryAdapter groups rows by this exact string and matches its upper-cased first character
     * against index letters.
     */
    private String firstChar;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }
}
