/*
 * Holds one product entry of a watchlist category together with its names in English, traditional
 * Chinese and simplified Chinese. Only prodCode, prodName and related carry Gson's @SerializedName
 * and @Expose, mapping them to the JSON keys prod_code, prod_name and related; the other fields
 * have no annotations. changeLanguage copies the name for the chosen language into prodName, so
 * prodName is the display name and any value read into it earlier is replaced.
 */
package hk.com.elridex.spapi.watchlist.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hk.com.elridex.spapi.common.Language;

import org.apache.commons.lang3.StringUtils;

public class ProductCategoryData {

  private int decInPrice;
  private String expiryDate;
  private String instrumentCode;
  @SerializedName("prod_code")
  @Expose
  private String prodCode;
  /**
   * Display name that changeLanguage overwrites, then falls back to productNameEn when the new
   * value is null or empty.
   */
  @SerializedName("prod_name")
  @Expose
  private String prodName;
  private String productNameEn;
  private String productNameZhCn;
  private String productNameZhHk;
  @SerializedName("related")
  @Expose
  private String related;
  private String typeId;

  /**
   * Any Language value besides ENG, TCHI and SCHI leaves prodName as it was, and the fallback
   * below then still applies. For example, TCHI with productNameZhHk null first sets prodName to
   * null, and the check then replaces it with productNameEn.
   */
  public void changeLanguage(Language language) {
    switch (language) {
      case ENG:
        setProdName(getProductNameEn());
        break;
      case TCHI:
        setProdName(getProductNameZhHk());
        break;
      case SCHI:
        setProdName(getProductNameZhCn());
        break;
      default:
    }
    // fall back to english when there is no name for the selected language
    if (StringUtils.isEmpty(getProdName())) {
      setProdName(getProductNameEn());
    }
  }

  public int getDecInPrice() {

    return decInPrice;
  }

  public String getExpiryDate() {

    return expiryDate;
  }

  public String getInstrumentCode() {

    return instrumentCode;
  }

  public String getProdCode() {

    return prodCode;
  }

  public String getProdName() {

    return prodName;
  }

  public String getProductNameEn() {

    return productNameEn;
  }

  public String getProductNameZhCn() {

    return productNameZhCn;
  }

  public String getProductNameZhHk() {

    return productNameZhHk;
  }

  public String getRelated() {

    return related;
  }

  public String getTypeId() {

    return typeId;
  }

  public void setDecInPrice(int decInPrice) {

    this.decInPrice = decInPrice;
  }

  public void setExpiryDate(String expiryDate) {

    this.expiryDate = expiryDate;
  }

  public void setInstrumentCode(String instrumentCode) {

    this.instrumentCode = instrumentCode;
  }

  public void setProdCode(String prodCode) {

    this.prodCode = prodCode;
  }

  public void setProdName(String prodName) {

    this.prodName = prodName;
  }

  public void setProductNameEn(String productNameEn) {

    this.productNameEn = productNameEn;
  }

  public void setProductNameZhCn(String productNameZhCn) {

    this.productNameZhCn = productNameZhCn;
  }

  public void setProductNameZhHk(String productNameZhHk) {

    this.productNameZhHk = productNameZhHk;
  }

  public void setRelated(String related) {

    this.related = related;
  }

  public void setTypeId(String typeId) {

    this.typeId = typeId;
  }
}
