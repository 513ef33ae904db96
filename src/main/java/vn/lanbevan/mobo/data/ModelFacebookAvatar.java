/*
 * Holds a Facebook picture URL and a silhouette flag, shaped like the sample JSON in the class
 * body. Only the URL can be read.
 */
package vn.lanbevan.mobo.data;

public class ModelFacebookAvatar {
	// {"height":200,"is_silhouette":false,"url":"...","width":200}

	private String url;
	private boolean isSilhouette;

	public ModelFacebookAvatar() {

	}

	public String getUrl() {
		return this.url;
	}

	@Override
	public String toString() {
		return "ModelFacebookAvatar [url=" + this.url + ", is_silhouette="
				+ this.isSilhouette + "]";
	}

}
