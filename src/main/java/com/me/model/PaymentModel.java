/*
 * Parses a payment provider's JSON into its description, rate, hotline and warning texts, an array
 * of payment-method models (one per recognised key) and an optional promotion model. Methods are
 * added in a fixed order (mopaysdk, sms, card, inapp_google, banking, wap, wallet), regardless of
 * the JSON's key order, and len counts how many were filled. jObj and title are inherited from
 * BaseModel.
 */
package com.me.model;

import org.json.JSONException;

import vn.lanbevan.mobo.util.ResourceHelper;

/** MODEL THÔNG TIN CHUNG CỦA NHÀ CUNG CẤP THANH TOÁN */
public class PaymentModel extends BaseModel {

    private String description;
    private String rate;

    private String hotline;
    private boolean hasMopay = false;

    public BaseModel[] items;
    public PaymentPromotionModel promotionModel;

    /**
     * Number of filled slots in items; only the first len entries are set.
     */
    public int len = 0;
    private WarningBaseModel warningMsgModel;

    public PaymentModel(String data) throws JSONException {
        super(data);

        // len is briefly the array size, then reset to 0 to serve as the fill count.
        len = 5;
        items = new BaseModel[len];

        len = 0;

        // title and description are required, since getString throws JSONException for a missing
        // key; the keys below are optional.
        title = jObj.getString("title");
        description = jObj.getString("description");

        if (jObj.has("hotline")) hotline = jObj.getString("hotline");
        if (jObj.has("rate")) rate = jObj.getString("rate");

        if (jObj.has("warning_message"))
            warningMsgModel = new WarningBaseModel(jObj.getString("warning_message"));

        //mopay sdk
        if (jObj.has("mopaysdk")) {
            items[len] = new MopayModel(jObj.getString("mopaysdk"), ResourceHelper.getDrawableId("sdk_payment_ico_mopay"));
            // len++ passes the current index as the position and then advances it; with only card
            // and banking present, card gets slot and position 0, banking gets 1, and len ends at
            // 2.
            items[len].setPayType("mopaysdk", len++);
            // Set only for the mopaysdk key; wallet also builds a MopayModel but leaves this
            // false.
            hasMopay = true;
        }

        //sms -- mopay
        if (jObj.has("sms")) {
            items[len] = new PaymentSMSModel(jObj.getString("sms"), ResourceHelper.getDrawableId("sdk_payment_ico_mopay_sms"));
            items[len].setPayType("sms", len++);
        }


        //mopay card
        if (jObj.has("card")) {
            items[len] = new PaymentItemModel(jObj.getString("card"), ResourceHelper.getDrawableId("sdk_payment_ico_mopay_card"));
            items[len].setPayType("card", len++);
        }

        //google inapp
        if (jObj.has("inapp_google")) {
            items[len] = new PaymentINAPPModel(jObj.getString("inapp_google"), ResourceHelper.getDrawableId("sdk_payment_ico_mopay_inapp"));
            items[len].setPayType("inapp_google", len++);
        }

        //atm
        if (jObj.has("banking")) {
            items[len] = new PaymentItemModel(jObj.getString("banking"), ResourceHelper.getDrawableId("sdk_payment_ico_mopay_bank"));
            items[len].setPayType("banking", len++);
        }

        //ví -- mopay
        if (jObj.has("wap")) {
            items[len] = new PaymentWapModel(jObj.getString("wap"), ResourceHelper.getDrawableId("sdk_payment_ico_mopay_vi"));
            items[len].setPayType("wap", len++);
        }

        //ví -- mopay
        if (jObj.has("wallet")) {
            items[len] = new MopayModel(jObj.getString("wallet"), ResourceHelper.getDrawableId("sdk_payment_ico_mopay_vi"));
            items[len].setPayType("wallet", len++);
        }

        // Promotions are kept apart from items and do not change len.
        if (jObj.has("promotions")) {
            promotionModel = new PaymentPromotionModel(jObj.getString("promotions"), ResourceHelper.getDrawableId("sdk_mobo_crosssale_iconsale"));
        }
    }

    public String getDescription() {
        return description;
    }

    public String getHotline() {
        return hotline;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Both warning getters return an empty string when warning_message was absent.
     */
    public String getWarning_message_before() {
        return warningMsgModel == null ? "" : warningMsgModel.getWarning_message_before();
    }

    public String getWarning_message_after() {
        return warningMsgModel == null ? "" : warningMsgModel.getWarning_message_after();
    }

    public boolean hasMopay() {
        return hasMopay;
    }

}
