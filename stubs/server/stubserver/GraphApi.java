package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import vn.zenvenix.lib.SecurityUtils;

/**
 * Part of the server stand-in (see StubServer): the domain list (/domain, control=init&func=server)
 * and the graph API of vn.lanbevan.mobo.util.ApiClient (/graph/?control=..&func=..). Replies are
 * {"code", "data", "message"}; the otp and token are not checked.
 * <p>
 * Worked out from the request ("phone" = the number as typed, "device" = the request's device_id;
 * accounts of a device are those stored under its id plus those under "*"):
 * <ul>
 * <li>init/server: "1" + url_* of this server. init/ntp: "103", data.timestamps = now (s).</li>
 * <li>init/info: "1" with options{event,game,chat,me_button} all true, kick_user{kickDuration,
 * kickPoll}, login_option = loginOption, link, message, and device_id "identify-"&lt;device&gt;
 * encrypted with SecurityUtils.encrypt(otp + "null", id) (the key MoboSDK uses with placeholder
 * secrets). Keys in initDrop are left out ("options" → client code 7, "device_id" → code 8).</li>
 * <li>user/authorize_device, user/check_authorize_device: "500010" + the device's accounts (the one
 * with the request's access_token first), "500011" when it has none.</li>
 * <li>login/phone: "@id" → "500020" {mobo_id, token}; 08… → "100" {mobo_id, fullname} (active);
 * 07… → "500029" two accounts to pick from; 09… → "500020" (new, not active); other → "500021".
 * A login, guest, Facebook, Google or register success stores the account for the device.</li>
 * <li>login/guest: "500024" {fullname, mobo_id, phone} when the device has an account with a phone,
 * else "500020". login/trial_accounts: "700010" + the device's accounts.</li>
 * <li>login/facebook (login/google): token containing "nophone" → "500014" ("500026"); Facebook
 * token containing "wait" → "500015"; else "500013" ("500025") with the account.</li>
 * <li>account/register, account/register_facebook: 08… → "500016", 07… → "500017" {fullname,
 * mobo_id, access_token} of the number's account;
 * else "500019" {mobo_id, access_token, fullname}. account/check_phone: 08… → "500063", 07… →
 * "500062" {mobo_id, fullname}; else "500064" (free).</li>
 * <li>active/send_pin: 07… → "500032" {message, content, phone}, else "500030". active/check: 08… →
 * "500024" (active), else "500031". active/active: pin equal to GraphApi.pin → "500070", else
 * "500071".</li>
 * <li>user/info: "500102" with the account of the access_token (+ avatar, level). user/level and
 * user/load_info: level = GraphApi.level ("500070" for load_info). user/check_kick: "600010" (no
 * kick). device/check: "0". tracking/appsflyer: "500220". game/server_list: "1" + two servers.
 * Anything else: "1".</li>
 * </ul>
 * Tests steer it through the public static fields: codes ("control/func" → code answered instead,
 * data kept), failing ("control/func" → HTTP 500, a transport failure for the client), devices,
 * initDrop, loginOption, kickPoll, kickDuration, level, pin, events (init/info's options.event,
 * default true); reset() restores the defaults.
 */
public class GraphApi implements HttpHandler {
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	public static final Set<String> failing = ConcurrentHashMap.newKeySet();
	public static final Map<String, List<Account>> devices = new ConcurrentHashMap<String, List<Account>>();

	/** Puts the accounts on every device. */
	public static void onEveryDevice(Account... accounts) {
		devices.put("*", new CopyOnWriteArrayList<Account>(Arrays.asList(accounts)));
	}
	public static final Set<String> initDrop = ConcurrentHashMap.newKeySet();
	public static volatile boolean loginOption;
	public static volatile boolean events = true;
	public static volatile boolean kickPoll;
	public static volatile int kickDuration = 60;
	public static volatile String level = "2";
	public static volatile String pin = "123456";

	private static final Gson GSON = new Gson();

	/** An account as the server holds it; the field names are the JSON keys the models read. */
	public static class Account {
		public String mobo_id, access_token, token, fullname, email = "", phone = "", temporary = "0", level;
		public boolean is_active;

		public Account(String moboId, String fullname, String phone, boolean active) {
			this.mobo_id = moboId;
			this.access_token = this.token = "token-" + moboId;
			this.fullname = fullname;
			this.phone = phone;
			this.is_active = active;
		}
	}

	public static void reset() {
		codes.clear();
		failing.clear();
		devices.clear();
		initDrop.clear();
		loginOption = false;
		events = true;
		kickPoll = false;
		kickDuration = 60;
		level = "2";
		pin = "123456";
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.record(ex);
		String key = p.get("control") + "/" + p.get("func");
		if (failing.contains(key)) {
			StubServer.send(ex, 500, "");
			return;
		}
		Map<String, Object> reply = answer(key, p);
		if (codes.containsKey(key)) {
			reply.put("code", codes.get(key));
		}
		StubServer.send(ex, 200, GSON.toJson(reply));
	}

	private static Map<String, Object> answer(String key, Map<String, String> p) {
		String phone = p.containsKey("phone") ? p.get("phone") : "";
		String device = String.valueOf(p.get("device_id"));
		List<Account> own = accounts(device);
		switch (key) {
		case "init/server":
			Map<String, Object> urls = map("url_graph_mobo", StubServer.BASE + "/graph/",
					"url_service_mobo", StubServer.BASE + "/event", "url_log_sdk", StubServer.BASE + "/log",
					"url_payment_service", StubServer.BASE + "/payment/", "url_payment_mopay", StubServer.BASE + "/mopay/",
					"url_mobo_api", StubServer.BASE + "/api/", "url_mobo_media", StubServer.BASE + "/media/",
					"url_mobo_ftp", StubServer.BASE + "/ftp/", "url_mobo_sfs", StubServer.BASE + "/sfs/",
					"ck", StubServer.BASE + "/ck/");
			return reply("1", urls, "OK");
		case "init/ntp":
			return reply("103", map("timestamps", System.currentTimeMillis() / 1000), "OK");
		case "init/info":
			String id = device.startsWith("identify-") ? device : "identify-" + device;
			Map<String, Object> info = map("device_id", SecurityUtils.encrypt(p.get("otp") + "null", id),
					"options", map("event", events, "game", true, "chat", true, "me_button", true),
					"kick_user", map("duration", kickDuration, "status", kickPoll),
					"login_option", loginOption, "link", StubServer.BASE + "/update",
					"message", "Đã có phiên bản mới", "location", "VN", "is_multi", false,
					"country", map("icon", "", "phone", "84"));
			info.keySet().removeAll(initDrop);
			return reply("1", info, "OK");
		case "user/authorize_device":
		case "user/check_authorize_device":
			List<Account> list = new ArrayList<Account>(own);
			Account current = byToken(p.get("access_token"));
			if (current != null && list.remove(current)) {
				list.add(0, current);
			}
			return list.isEmpty() ? reply("500011", list, "Thiết bị chưa có tài khoản") : reply("500010", list, "OK");
		case "login/phone":
			if (phone.startsWith("@")) {
				Account picked = byId(phone.substring(1));
				return reply("500020", store(device, picked != null ? picked
						: new Account(phone.substring(1), "", "", false)), "OK");
			} else if (phone.startsWith("08")) {
				return reply("100", store(device, new Account(moboId(phone), "Người chơi " + phone, phone, true)), "OK");
			} else if (phone.startsWith("07")) {
				return reply("500029", Arrays.asList(
						map("icon", "", "phone", phone, "mobo_id", moboId(phone) + "1", "prefix", p.get("prefix")),
						map("icon", "", "phone", phone, "mobo_id", moboId(phone) + "2", "prefix", p.get("prefix"))), "OK");
			} else if (phone.startsWith("09")) {
				return reply("500020", store(device, new Account(moboId(phone), "", phone, false)), "OK");
			}
			return reply("500021", null, "Số điện thoại không hợp lệ");
		case "login/guest":
			for (Account a : own) {
				if (!a.phone.isEmpty()) {
					return reply("500024", a, "Thiết bị đã có tài khoản " + a.phone);
				}
			}
			Account guest = new Account("2" + Math.abs(device.hashCode()), "", "", false);
			guest.temporary = "1";
			return reply("500020", store(device, guest), "OK");
		case "login/trial_accounts":
			return reply("700010", own, "OK");
		case "login/facebook":
		case "login/google":
			String token = String.valueOf(p.get(key.equals("login/facebook") ? "facebook_token" : "google_token"));
			boolean facebook = key.equals("login/facebook");
			if (token.contains("nophone")) {
				return reply(facebook ? "500014" : "500026", null, "Cần số điện thoại");
			} else if (facebook && token.contains("wait")) {
				return reply("500015", null, "Đang xử lý");
			}
			Account social = new Account("3" + Math.abs(token.hashCode()), facebook ? "Facebook User" : "Google User", "", true);
			social.level = level;
			return reply(facebook ? "500013" : "500025", store(device, social), "OK");
		case "account/register":
		case "account/register_facebook":
			if (phone.startsWith("08") || phone.startsWith("07")) {
				return reply(phone.startsWith("08") ? "500016" : "500017", map("fullname", "Người chơi " + phone,
						"mobo_id", moboId(phone), "access_token", "token-" + moboId(phone)), "Số điện thoại đã được dùng");
			}
			return reply("500019", store(device, new Account(moboId(phone), "Người chơi " + phone, phone, false)), "OK");
		case "account/check_phone":
			if (phone.startsWith("08") || phone.startsWith("07")) {
				return reply(phone.startsWith("08") ? "500063" : "500062",
						map("mobo_id", moboId(phone), "fullname", "Người chơi " + phone), "Số điện thoại đã gắn với tài khoản khác");
			}
			return reply("500064", null, "OK");
		case "active/send_pin":
			if (phone.startsWith("07")) {
				return reply("500032", map("message", "Hãy tự kích hoạt", "content", "ACTIVE " + phone, "phone", "8088"), "Hãy tự kích hoạt");
			}
			return reply("500030", null, "Đã gửi mã kích hoạt");
		case "active/check":
			return phone.startsWith("08") ? reply("500024", null, "OK") : reply("500031", null, "Tài khoản chưa được kích hoạt");
		case "active/active":
			if (pin.equals(p.get("pin"))) {
				Account activated = byId(p.get("mobo_id"));
				if (activated != null) {
					activated.is_active = true;
				}
				return reply("500070", null, "OK");
			}
			return reply("500071", null, "Mã kích hoạt không đúng");
		case "user/info":
			Account user = byToken(p.get("access_token"));
			Map<String, Object> data = map("mobo_id", user == null ? "" : user.mobo_id, "fullname", user == null ? "" : user.fullname,
					"phone", user == null ? "" : user.phone, "email", "", "is_active", user != null && user.is_active,
					"avatar", StubServer.BASE + "/graph/avatar.png", "level", level);
			return reply(user == null ? "500103" : "500102", data, user == null ? "Phiên đăng nhập hết hạn" : "OK");
		case "user/level":
			return reply("1", map("level", level), "OK");
		case "user/load_info":
			Map<String, Object> loaded = own.isEmpty() ? map() : map("mobo_id", own.get(0).mobo_id, "fullname", own.get(0).fullname,
					"phone", own.get(0).phone, "is_active", own.get(0).is_active);
			loaded.put("level", level);
			return reply("500070", loaded, "OK");
		case "user/check_kick":
			return reply("600010", null, "Tài khoản đang đăng nhập ở thiết bị khác");
		case "device/check":
			return reply("0", null, "OK");
		case "tracking/appsflyer":
			return reply("500220", null, "OK");
		case "game/server_list":
			return reply("1", Arrays.asList(map("server_id", "1", "server_name", "Máy chủ 1"),
					map("server_id", "2", "server_name", "Máy chủ 2")), "OK");
		default:
			return reply("1", null, "OK");
		}
	}

	private static List<Account> accounts(String device) {
		List<Account> list = new ArrayList<Account>(devices.computeIfAbsent(device, k -> new CopyOnWriteArrayList<Account>()));
		if (devices.containsKey("*") && !"*".equals(device)) {
			list.addAll(devices.get("*"));
		}
		return list;
	}

	private static Account store(String device, Account account) {
		List<Account> list = devices.computeIfAbsent(device, k -> new CopyOnWriteArrayList<Account>());
		for (Account a : list) {
			if (a.mobo_id.equals(account.mobo_id)) {
				list.remove(a);
			}
		}
		list.add(account);
		return account;
	}

	private static Account byToken(String token) {
		for (List<Account> list : devices.values()) {
			for (Account a : list) {
				if (a.access_token.equals(token)) {
					return a;
				}
			}
		}
		return null;
	}

	private static Account byId(String moboId) {
		for (List<Account> list : devices.values()) {
			for (Account a : list) {
				if (a.mobo_id.equals(moboId)) {
					return a;
				}
			}
		}
		return null;
	}

	private static String moboId(String phone) {
		return "1" + phone.replaceAll("\\D", "");
	}

	private static Map<String, Object> reply(String code, Object data, String message) {
		return map("code", code, "data", data, "message", message);
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
