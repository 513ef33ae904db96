/*
 * Holds the service base URLs in one shared instance. The instance can be replaced whole through
 * setInstance or filled field by field through the setters. saveUrls writes ten fields to
 * PrefsStore and loadUrls reads them back under the same keys, so the two key lists must stay in
 * step. The graph URL getter prefers an SdkProperties override over the stored value.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.PrefsStore;
import vn.lanbevan.mobo.util.SdkProperties;

public class ModelDomain {

	/**
	 * Static, so Gson neither reads nor writes it.
	 */
	private static ModelDomain instance = null;

	/**
	 * Only this URL starts as "" rather than null, so getUrlGraphMobo returns "" when nothing is
	 * set and no override exists.
	 */
	@SerializedName("url_graph_mobo")
	private String urlGraphMobo = "";

	@SerializedName("url_service_mobo")
	private String urlServiceMobo;

	@SerializedName("url_log_sdk")
	private String urlLogSdk;

	@SerializedName("url_payment_service")
	private String urlPaymentService;

	@SerializedName("url_payment_mopay")
	private String urlPaymentMopay;

	@SerializedName("url_mobo_api")
	private String urlMoboApi;

	@SerializedName("url_mobo_media")
	private String urlMoboMedia;

	@SerializedName("url_mobo_ftp")
	private String urlMoboFtp;

	@SerializedName("url_mobo_sfs")
	private String urlMoboSfs;

	/**
	 * The JSON key "ck" differs from the preference key "url_mobo_ck" used by saveUrls and
	 * loadUrls.
	 */
	@SerializedName("ck")
	private String urlMoboCk;

	/**
	 * Outside code reaches the instance through getInstance or setInstance; Gson can still call
	 * this constructor through reflection.
	 */
	private ModelDomain() {
		super();
	}

	/**
	 * Replaces the shared instance, so later getInstance calls return the argument. A null
	 * argument makes the next getInstance build a fresh empty object.
	 */
	public static void setInstance(ModelDomain instance) {
		ModelDomain.instance = instance;
	}

	public static ModelDomain getInstance() {
		if (instance == null) {
			instance = new ModelDomain();
		}

		return instance;
	}

	public void setUrlGraphMobo(String urlGraphMobo) {
		this.urlGraphMobo = urlGraphMobo;
	}

	public void setUrlServiceMobo(String urlServiceMobo) {
		this.urlServiceMobo = urlServiceMobo;
	}

	public void setUrlLogSdk(String urlLogSdk) {
		this.urlLogSdk = urlLogSdk;
	}

	public void setUrlPaymentService(String urlPaymentService) {
		this.urlPaymentService = urlPaymentService;
	}

	public void setUrlPaymentMopay(String urlPaymentMopay) {
		this.urlPaymentMopay = urlPaymentMopay;
	}

	public void setUrlMoboApi(String urlMoboApi) {
		this.urlMoboApi = urlMoboApi;
	}

	public void setUrlMoboMedia(String urlMoboMedia) {
		this.urlMoboMedia = urlMoboMedia;
	}

	public void setUrlMoboFtp(String urlMoboFtp) {
		this.urlMoboFtp = urlMoboFtp;
	}

	public void setUrlMoboSfs(String urlMoboSfs) {
		this.urlMoboSfs = urlMoboSfs;
	}

	public void setUrlMoboCk(String urlMoboCk) {
		this.urlMoboCk = urlMoboCk;
	}

	public String getUrlGraphMobo() {
		// Looks up SdkProperties through the MoboSDK activity on every call, so that activity must
		// be available. A null or "" property falls back to the stored field; any other value
		// wins, e.g. property "" with stored X returns X.
		String newGraph = SdkProperties.getInstance(MoboSDK.getInstance().getActivity()).getGraphDomain();

		if (newGraph == null || "".equals(newGraph)) {
			return this.urlGraphMobo;
		}

		return newGraph;
	}

	public String getUrlServiceMobo() {
		return urlServiceMobo;
	}

	public String getUrlLogSdk() {
		return urlLogSdk;
	}

	public String getUrlPaymentService() {
		return urlPaymentService;
	}

	@Override
	public String toString() {
		return "ModelDomain{" +
				"urlGraphMobo='" + urlGraphMobo + '\'' +
				", urlServiceMobo='" + urlServiceMobo + '\'' +
				", urlLogSDK='" + urlLogSdk + '\'' +
				", urlPaymentService='" + urlPaymentService + '\'' +
				", urlPaymentMopay='" + urlPaymentMopay + '\'' +
				", urlMoboApi='" + urlMoboApi + '\'' +
				", urlMoboMedia='" + urlMoboMedia + '\'' +
				", urlMoboFTP='" + urlMoboFtp + '\'' +
				", urlMoboSFS='" + urlMoboSfs + '\'' +
				", urlMoboCk='" + urlMoboCk + '\'' +
				'}';
	}

	public String getUrlPaymentMopay() {
		return urlPaymentMopay;
	}

	public String getUrlMoboCk() {
		return urlMoboCk;
	}

    /**
     * Writes all ten URLs under fixed keys, including fields still null because they were never
     * set.
     */
    public void saveUrls() {
        PrefsStore.writeString("url_graph_mobo", urlGraphMobo);
        PrefsStore.writeString("url_service_mobo", urlServiceMobo);
        PrefsStore.writeString("url_log_sdk", urlLogSdk);
        PrefsStore.writeString("url_payment_service", urlPaymentService);
        PrefsStore.writeString("url_payment_mopay", urlPaymentMopay);
        PrefsStore.writeString("url_mobo_api", urlMoboApi);
        PrefsStore.writeString("url_mobo_media", urlMoboMedia);
        PrefsStore.writeString("url_mobo_ftp", urlMoboFtp);
        PrefsStore.writeString("url_mobo_sfs", urlMoboSfs);
        PrefsStore.writeString("url_mobo_ck", urlMoboCk);
    }

    /**
     * Reads the same ten keys that saveUrls writes. If a read throws ClassCastException, the
     * remaining reads are skipped: fields read earlier keep their new values, later ones keep
     * their old values, and only a warning is logged.
     */
    public void loadUrls() {
        try {
            urlGraphMobo = PrefsStore.getStringPref("url_graph_mobo");
            urlServiceMobo = PrefsStore.getStringPref("url_service_mobo");
            urlLogSdk = PrefsStore.getStringPref("url_log_sdk");
            urlPaymentService = PrefsStore.getStringPref("url_payment_service");
            urlPaymentMopay = PrefsStore.getStringPref("url_payment_mopay");
            urlMoboApi = PrefsStore.getStringPref("url_mobo_api");
            urlMoboMedia = PrefsStore.getStringPref("url_mobo_media");
            urlMoboFtp = PrefsStore.getStringPref("url_mobo_ftp");
            urlMoboSfs = PrefsStore.getStringPref("url_mobo_sfs");
            urlMoboCk = PrefsStore.getStringPref("url_mobo_ck");
        } catch (ClassCastException e) {
            Logger2.getInstance().warn("ModelDomain", "loadPreference fail!");
        }
    }
}
