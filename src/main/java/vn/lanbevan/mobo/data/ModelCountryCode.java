/*
 * Maps one country entry in the shape of the sample JSON above the class. The Java names differ
 * from the keys: getCountryCode reads "phone" and getIcon reads "icon". It has only getters, so
 * values come from deserialization.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

//{
//        "country":"VN",
//        "phone":"84",
//        "icon":"...",
//        "name":"Vietnam(+84)"
//        },

public class ModelCountryCode {

    @SerializedName("country")
    private String country;

    /**
     * The "phone" key carries the dialing prefix without a plus sign, e.g. "84" in the sample.
     */
    @SerializedName("phone")
    private String countryCode;

    @SerializedName("icon")
    private String countryFlag;

    @SerializedName("name")
    private String countryName;

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public String getIcon() {
        return this.countryFlag;
    }

    @Override
    public String toString() {
        return "ModelCountryCode{" +
                "country='" + this.country + '\'' +
                ", countryCode='" + this.countryCode + '\'' +
                ", countryFlag='" + this.countryFlag + '\'' +
                ", countryName='" + this.countryName + '\'' +
                '}';
    }
}
