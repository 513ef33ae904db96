package vn.lanbevan.mobo.view;

import vn.lanbevan.mobo.data.ModelCheckPhone;

/**
 * Holds the account that owns a phone number already in use, for a later account switch.
 */
public class ActivePhoneInvalidLayer {

	/**
	 * Static and shared across screens; it holds only the latest value set, null until set.
	 */
	public static ModelCheckPhone accountData;
}
