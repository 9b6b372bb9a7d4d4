/*
 * Mutable record for one exhibitor: company names in two languages, hall, pavilion and booth,
 * product data, three Chinese and three English product index texts, descriptions, contact
 * details, country and a sign id. Every String field starts as an empty string and the id as 0, so
 * a getter on a fresh instance does not return null until a setter stores null. Most fields are
 * public and can also be reached through getter and setter pairs whose names differ from the field
 * names. country_en has no accessor. GetExhibitorsList in Exhibitor_info returns lists of these.
 */
package com.allavik.db;

public class ExhibitorsConfig {
    /**
     * Stays 0 until setId is called.
     */
    public int exhibitorId=0;
    public String companyNameC="";
    public String companyNameE="";
    public String exhallId="";
    public String pavilion="";
    public String boothNo="";
    public String pdfurl="";
    public String productImage="";
    public String product="";
    public String representativeCompany="";
    public String website="";
    public String descriptionChinese="";
    public String productIndex1Chinese="";
    public String productIndex2Chinese="";
    public String productIndex3Chinese="";
    public String descriptionEnglish="";
    public String productIndex1Engilish="";
    public String productIndex2Engilish="";
    public String productIndex3Engilish="";
    public String tel="";
    public String email="";
    public String fax="";
    public String country="";
    public String country_en="";
    public String signId="";
    /**
     * Private, unlike the other fields, so it is set and read only through setSortLetters and
     * getSortLetters.
     */
    private String sortLetters="";

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * getId and setId read and write exhibitorId.
     */
    public int getId() {
        return exhibitorId;
    }
    public void setId(int id) {
        this.exhibitorId = id;
    }
    /**
     * getCcompany and setCcompany map to companyNameC; getEcompany and setEcompany map to
     * companyNameE.
     */
    public String getCcompany() {
        return companyNameC;
    }
    /**
     * Setters store the value as given, null included, which ends the empty-string default for
     * that field.
     */
    public void setCcompany(String ccompany) {
        this.companyNameC = ccompany;
    }
    public String getEcompany() {
        return companyNameE;
    }
    public void setEcompany(String ecompany) {
        this.companyNameE = ecompany;
    }
    public String getExhallId() {
        return exhallId;
    }
    public void setExhallId(String exhallId) {
        this.exhallId = exhallId;
    }
    public String getPavilion() {
        return pavilion;
    }
    public void setPavilion(String pavilion) {
        this.pavilion = pavilion;
    }
    public String getBoothNo() {
        return boothNo;
    }
    public void setBoothNo(String boothNo) {
        this.boothNo = boothNo;
    }
    public String getPdfurl() {
        return pdfurl;
    }
    public void setPdfurl(String pdfurl) {
        this.pdfurl = pdfurl;
    }
    public String getProductImage() {
        return productImage;
    }
    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }
    public String getProduct() {
        return product;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public String getRepresentativeCompany() {
        return representativeCompany;
    }
    public void setRepresentativeCompany(String representativeCompany) {
        this.representativeCompany = representativeCompany;
    }
    public String getWebsite() {
        return website;
    }
    public void setWebsite(String website) {
        this.website = website;
    }
    /**
     * getProductDecriptionC and its setter map to descriptionChinese; the E pair below maps to
     * descriptionEnglish.
     */
    public String getProductDecriptionC() {
        return descriptionChinese;
    }
    public void setProductDecriptionC(String productDecriptionC) {
        this.descriptionChinese = productDecriptionC;
    }
    /**
     * The C1 to C3 pairs map to productIndex1Chinese through productIndex3Chinese, and the E1 to
     * E3 pairs map to the productIndexNEngilish fields.
     */
    public String getProductIndexC1() {
        return productIndex1Chinese;
    }
    public void setProductIndexC1(String productIndexC1) {
        this.productIndex1Chinese = productIndexC1;
    }
    public String getProductIndexC2() {
        return productIndex2Chinese;
    }
    public void setProductIndexC2(String productIndexC2) {
        this.productIndex2Chinese = productIndexC2;
    }
    public String getProductIndexC3() {
        return productIndex3Chinese;
    }
    public void setProductIndexC3(String productIndexC3) {
        this.productIndex3Chinese = productIndexC3;
    }
    public String getProductDecriptionE() {
        return descriptionEnglish;
    }
    public void setProductDecriptionE(String productDecriptionE) {
        this.descriptionEnglish = productDecriptionE;
    }
    public String getProductIndexE1() {
        return productIndex1Engilish;
    }
    public void setProductIndexE1(String productIndexE1) {
        this.productIndex1Engilish = productIndexE1;
    }
    public String getProductIndexE2() {
        return productIndex2Engilish;
    }
    public void setProductIndexE2(String productIndexE2) {
        this.productIndex2Engilish = productIndexE2;
    }
    public String getProductIndexE3() {
        return productIndex3Engilish;
    }
    public void setProductIndexE3(String productIndexE3) {
        this.productIndex3Engilish = productIndexE3;
    }
    public String getTel() {
        return tel;
    }
    public void setTel(String tel) {
        this.tel = tel;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getFax() {
        return fax;
    }
    public void setFax(String fax) {
        this.fax = fax;
    }
    /**
     * getCountry returns only country; the English country name is kept in the public country_en
     * field.
     */
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    /**
     * signId is a String, unlike the int exhibitorId, so it keeps any leading zeros or letters.
     */
    public String getSignId() {
        return signId;
    }
    public void setSignId(String signId) {
        this.signId = signId;
    }

}
