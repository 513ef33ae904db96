package vn.zenvenix.lib;

public interface OnSdkNotify {

	/**
	 * Interface fields are implicitly final, so these codes are constants without the keyword.
	 */
	public static int	CLOSE						= 0;	// đóng giao diện public
	public static int	UPDATE_INFO					= 1;	// cập nhập giao diện
															// sau khi đăng nhập
															// hoặc cập nhập giao
															// diện khi đăng xuất
	public static int	NETWORK_ERROR				= 2;	// lỗi, mất kết nối
															// internet thì bắn về
	public static int	SHOW_ME_BUTTON				= -1;	// hiển thị nút tài
															// khoản
	public static int	HIDE_ME_BUTTON				= -2;	// ẩn nút tài khoản
	public static int	RESET_GENERAL_DATA			= -3;	// xóa dữ liệu chung
															// do SDK lưu trữ
	public static int	DOMAIN_FAIL					= -4;	// lỗi domain, không
															// có server tốt hoạt
															// động lên
	public static int	ACCESS_TOKEN_INVALID		= 104;	// access_token hết
															// hạn
	public static int	ACCOUNT_NOT_ACTIVE			= 106;	// reset lại giao diện
															// về mặc định, SDK
															// tự logout

	void onSdkNotify(String module, int code, String msg);
}
