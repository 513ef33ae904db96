/*
 * Serves the payment calls by path: /v25 picks by func between a JSON payment list and a receipt
 * check, /page and /guide return HTML, and /icon returns a hand-built solid-colour PNG. Each
 * request is first logged through StubServer.record. Its shared state is listCode, which tests set
 * to choose the list's code, and a counter that gives each full list a new transaction id. The
 * receipt check only looks for an "mSku" key and a transaction id that is neither missing nor
 * "empty"; it does not verify the purchase.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the server stand-in (see StubServer): the payment API under /payment.
 * <ul>
 * <li>v25?control=payment&amp;func=payment_list: the payment list (code {@link #listCode}).</li>
 * <li>v25?control=payment&amp;func=payment_google: verifies a Google Play receipt.</li>
 * <li>page: the WAP payment page; its links drive the app's web-view actions.</li>
 * <li>guide: a plain page, target of the page's web-view links.</li>
 * <li>icon?name=…: small PNG icons.</li>
 * </ul>
 */
public class PaymentApi implements HttpHandler {
	public static final String BASE = StubServer.BASE + "/payment/";
	public static final String SKU = "lol.arena.gold_100";
	public static final String CLIPBOARD_TEXT = "MOBO-NAP-100";

	/** Code of the next payment list replies; tests may change it (100000 = the list). */
	public static volatile int listCode = 100000;

	private static final AtomicInteger transactions = new AtomicInteger();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> params = StubServer.record(ex);
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/v25")) {
			String func = params.get("func");
			if ("payment_list".equals(func)) {
				sendJson(ex, paymentList());
			} else if ("payment_google".equals(func)) {
				sendJson(ex, paymentGoogle(params));
			} else {
				sendJson(ex, "{\"code\":-1,\"message\":\"Unknown func " + func + "\",\"data\":null}");
			}
		} else if (path.endsWith("/page")) {
			send(ex, "text/html; charset=utf-8", paymentPage().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/guide")) {
			send(ex, "text/html; charset=utf-8",
					"<html><body><h3>Hướng dẫn nạp thẻ</h3></body></html>".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/icon")) {
			send(ex, "image/png", icon(params.get("name")));
		} else {
			StubServer.send(ex, 404, "");
		}
	}

	private static String paymentList() {
		int code = listCode;
		if (code != 100000) {
			String message = code == 106 ? "Tài khoản chưa được kích hoạt." : "Hệ thống đang bảo trì, vui lòng quay lại sau.";
			return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":{}}";
		}
		String tx = "TX" + (1000 + transactions.incrementAndGet());
		return "{\"code\":100000,\"message\":\"Thành công\",\"data\":{"
				+ "\"title\":\"Nạp vàng\","
				+ "\"icon\":\"" + BASE + "icon?name=logo\","
				+ "\"data\":["
				+ "{\"action\":\"pay_wap\",\"title\":\"Thẻ cào\",\"icon\":\"" + BASE + "icon?name=wap\","
				+ "\"right_title\":\"\",\"options\":{\"browser\":\"inside\"},\"data\":{\"url\":\"" + BASE + "page\"}},"
				+ "{\"action\":\"pay_inapp\",\"title\":\"Google Play\",\"icon\":\"" + BASE + "icon?name=inapp\","
				+ "\"right_title\":\"0.99\",\"options\":{\"transaction_id\":\"" + tx + "\",\"code\":\"" + SKU + "\","
				+ "\"confirm\":\"Mua 100 vàng với giá 0.99$?\"},\"data\":null}"
				+ "]}}";
	}

	private static String paymentGoogle(Map<String, String> params) {
		String receipt = params.get("receipt_data");
		String tx = params.get("transaction_id");
		if (receipt == null || !receipt.contains("\"mSku\"") || tx == null || "empty".equals(tx)) {
			return "{\"code\":100001,\"message\":\"Dữ liệu giao dịch không hợp lệ.\",\"data\":null}";
		}
		return "{\"code\":100000,\"message\":\"Giao dịch " + tx + " thành công.\",\"data\":null}";
	}

	private static String paymentPage() throws IOException {
		String guide = URLEncoder.encode(BASE + "guide", "UTF-8");
		return "<html><body><h3>Nạp thẻ</h3><ul>"
				+ "<li><a href=\"mobo://action=open_browser_outsite&url=" + guide + "\">Hướng dẫn</a></li>"
				+ "<li><a href=\"mobo://action=set_clipboard&text=" + CLIPBOARD_TEXT + "\">Sao chép mã</a></li>"
				+ "<li><a href=\"mobo://action=web_action_openbrowser&url=" + guide + "\">Mở trình duyệt</a></li>"
				+ "<li><a href=\"sms:8088&body=MOBO%20NAP%20100\">Nạp qua SMS</a></li>"
				+ "</ul></body></html>";
	}

	/** A 16x16 PNG of one solid colour, encoded by hand (no AWT). */
	private static byte[] icon(String name) throws IOException {
		int rgb = "logo".equals(name) ? 0xFFCC80 : "inapp".equals(name) ? 0x81C784 : 0x64B5F6;
		int size = 16;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteBuffer header = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(png, "IHDR", header.array());
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
		deflater.write(raw.toByteArray());
		deflater.close();
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(typeBytes);
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static void sendJson(HttpExchange ex, String body) throws IOException {
		send(ex, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
