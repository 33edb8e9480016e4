/*
 * Classifies a scanned string by a case-insensitive prefix as plain text, phone, SMS, email, Wi-Fi
 * or contact. All parsing happens once in the constructor, which fills the typed fields and a list
 * of display lines; handleText() later reads those fields to dial, send a message, compose mail,
 * join Wi-Fi, insert a contact or copy plain text. MATMSG, WIFI and MECARD payloads share the
 * KEY:value; grammar of parseFields. mailto and sms use URL-style queries, and vCard is unfolded
 * and read line by line.
 */
package com.alletec.ppk365.Scan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;

import com.alletec.ppk365.utils.Methods;
import com.alletec.ppk365.utils.Validate;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 扫描得到的非网址文本：判断它的种类（文本、电话、短信、邮件、Wi-Fi、名片），解析出各项内容，
 * handleText() 执行该种类对应的操作（复制、拨号、发短信、写邮件、连接 Wi-Fi、添加联系人）。
 */
@SuppressWarnings("deprecation")
public class TextHandler {
	/**
	 * These codes double as indexes into TYPE_NAMES, so both must stay in the same order.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_TEL = 1;
	private static final int TYPE_SMS = 2;
	private static final int TYPE_EMAIL = 3;
	private static final int TYPE_WIFI = 4;
	private static final int TYPE_CONTACT = 5;

	private static final String[] TYPE_NAMES = { "文本", "电话号码", "短信", "电子邮件",
			"Wi-Fi网络", "名片" };

	private final Context context;
	private final String text;
	private final int type;
	/** 界面上逐行显示的各项内容 */
	private final List<String> fields = new ArrayList<String>();

	// 电话、短信
	private String number = "";
	private String body = "";
	// 邮件
	private String to = "";
	private String subject = "";
	// Wi-Fi
	private String ssid = "";
	private String password = "";
	private String security = "";
	private boolean hiddenSsid;
	// 名片
	private String name = "";
	private String company = "";
	private String address = "";
	private final List<String> phones = new ArrayList<String>();
	private final List<String> emails = new ArrayList<String>();

	public TextHandler(Context context, String text) {
		this.context = context;
		this.text = text == null ? "" : text;
		// Prefix tests and parsing use the trimmed copy, but the plain-text display line and the
		// copy action use the untrimmed text.
		String content = this.text.trim();
		if (startsWith(content, "tel:")) {
			type = TYPE_TEL;
			// The number is trimmed after the prefix is removed, for example "tel: 123" gives
			// "123".
			number = content.substring(4).trim();
			fields.add("电话号码：" + number);
		} else if (startsWith(content, "smsto:") || startsWith(content, "sms:")) {
			type = TYPE_SMS;
			// Both prefixes are cut at the first colon, so "smsto:123:hi" passes "123:hi" to
			// parseSms.
			parseSms(content.substring(content.indexOf(':') + 1));
			fields.add("号码：" + number);
			fields.add("内容：" + body);
		} else if (startsWith(content, "mailto:") || startsWith(content, "MATMSG:")) {
			type = TYPE_EMAIL;
			if (startsWith(content, "mailto:")) {
				parseMailto(content.substring(7));
			} else {
				// "MATMSG:" is also 7 characters long, so the same cut works for both prefixes; a
				// missing TO, SUB or BODY key becomes an empty string through first().
				Map<String, List<String>> map = parseFields(content.substring(7));
				to = first(map, "TO");
				subject = first(map, "SUB");
				body = first(map, "BODY");
			}
			fields.add("收件人：" + to);
			fields.add("主题：" + subject);
			fields.add("内容：" + body);
		} else if (startsWith(content, "WIFI:")) {
			type = TYPE_WIFI;
			Map<String, List<String>> map = parseFields(content.substring(5));
			ssid = first(map, "S");
			password = first(map, "P");
			security = first(map, "T");
			// Only the literal value true, in any case, marks the network as hidden.
			hiddenSsid = "true".equalsIgnoreCase(first(map, "H"));
			// Without a T: key the security is inferred: "WIFI:S:Home;P:abc;;" gives WPA, and an
			// empty password gives nopass.
			if (security.length() == 0) {
				security = password.length() == 0 ? "nopass" : "WPA";
			}
			fields.add("网络名称：" + ssid);
			fields.add("密码：" + password);
			fields.add("加密方式：" + ("nopass".equalsIgnoreCase(security) ? "无" : security));
		} else if (startsWith(content, "BEGIN:VCARD") || startsWith(content, "MECARD:")) {
			type = TYPE_CONTACT;
			if (startsWith(content, "MECARD:")) {
				parseMecard(content.substring(7));
			} else {
				parseVcard(content);
			}
			if (name.length() > 0) {
				fields.add("姓名：" + name);
			}
			for (String phone : phones) {
				fields.add("电话：" + phone);
			}
			for (String email : emails) {
				fields.add("邮箱：" + email);
			}
			if (company.length() > 0) {
				fields.add("公司：" + company);
			}
			if (address.length() > 0) {
				fields.add("地址：" + address);
			}
			// A card with no name, phone, email, company or address falls back to the raw text, so
			// every type ends with at least one display line.
			if (fields.isEmpty()) {
				fields.add(this.text);
			}
		} else {
			type = TYPE_TEXT;
			fields.add(this.text);
		}
	}

	/** 0 文本，1 电话，2 短信，3 邮件，4 Wi-Fi，5 名片（MainActivity.SwitchIcon 的参数） */
	public int getType() {
		return type;
	}

	public String getTypeName() {
		// Safe as an index only because the constructor assigns one of the six codes 0 to 5.
		return TYPE_NAMES[type];
	}

	public List<String> getFields() {
		return fields;
	}

	/**
	 * 执行该种类的操作。
	 */
	public void handleText() {
		switch (type) {
		case TYPE_TEL:
			Methods.tel(context, number);
			break;
		case TYPE_SMS:
			Methods.sendSms(context, number, body);
			break;
		case TYPE_EMAIL:
			Methods.sendEMailNoFile(context, to, subject, body);
			break;
		case TYPE_WIFI:
			joinWifi();
			break;
		case TYPE_CONTACT:
			addContact();
			break;
		default:
			// Reached only by TYPE_TEXT, because every other code has its own case.
			Methods.copy(text, context);
			Validate.Toast(context, "复制成功");
			break;
		}
	}

	private void joinWifi() {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// An empty SSID cannot be configured, so it fails early with the same toast as a failed
		// add.
		if (wifiManager == null || ssid.length() == 0) {
			Validate.Toast(context, "添加Wi-Fi网络失败");
			return;
		}
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects an ASCII SSID wrapped in double quotes, and the quoted form is
		// also what the loop below compares against saved networks.
		config.SSID = quoted(ssid);
		config.hiddenSSID = hiddenSsid;
		String securityType = security.toUpperCase(Locale.US);
		if ("WEP".equals(securityType)) {
			// WEP keys of 10, 26 or 58 hex digits are passed raw. Any other key is quoted so that
			// it is taken as an ASCII key; for example "abcde" becomes "\"abcde\"".
			config.wepKeys[0] = isHex(password, 10, 26, 58) ? password : quoted(password);
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (!"NOPASS".equals(securityType) && password.length() > 0) {
			config.preSharedKey = isHex(password, 64) ? password : quoted(password);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			// An open network, or a non-WEP network with no password, gets no key management.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		// 同名的旧配置先删掉，用二维码里的密码重新添加
		List<WifiConfiguration> existing = wifiManager.getConfiguredNetworks();
		// A null list means no saved network is removed.
		if (existing != null) {
			for (WifiConfiguration c : existing) {
				if (config.SSID.equals(c.SSID)) {
					wifiManager.removeNetwork(c.networkId);
				}
			}
		}
		int networkId = wifiManager.addNetwork(config);
		// addNetwork returns a negative id when it fails. Passing true to enableNetwork disables
		// the other networks so this one is tried, and the configuration is saved only when both
		// steps succeed.
		if (networkId >= 0 && wifiManager.enableNetwork(networkId, true)) {
			wifiManager.saveConfiguration();
			Validate.Toast(context, "正在连接Wi-Fi网络：" + ssid);
		} else {
			Validate.Toast(context, "添加Wi-Fi网络失败");
		}
	}

	private void addContact() {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		if (name.length() > 0) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		}
		String[] phoneKeys = { ContactsContract.Intents.Insert.PHONE,
				ContactsContract.Intents.Insert.SECONDARY_PHONE,
				ContactsContract.Intents.Insert.TERTIARY_PHONE };
		// The insert intent has three phone slots and three email slots, so only the first three
		// of each are passed.
		for (int i = 0; i < phones.size() && i < phoneKeys.length; i++) {
			intent.putExtra(phoneKeys[i], phones.get(i));
		}
		String[] emailKeys = { ContactsContract.Intents.Insert.EMAIL,
				ContactsContract.Intents.Insert.SECONDARY_EMAIL,
				ContactsContract.Intents.Insert.TERTIARY_EMAIL };
		for (int i = 0; i < emails.size() && i < emailKeys.length; i++) {
			intent.putExtra(emailKeys[i], emails.get(i));
		}
		if (company.length() > 0) {
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
		}
		if (address.length() > 0) {
			intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Devices with no app that handles the insert action get a toast instead of a crash.
			Validate.Toast(context, "没有可以添加联系人的应用");
		}
	}

	/** "smsto:号码:内容"、"sms:号码:内容"、"sms:号码?body=内容" */
	private void parseSms(String rest) {
		// A '?' selects the query form: "123?body=hi%20there" gives number "123" and body "hi
		// there". Otherwise the first colon splits the string, so "123:hi:x" gives "123" and
		// "hi:x", and only the query form is URL-decoded.
		int query = rest.indexOf('?');
		if (query >= 0) {
			number = decode(rest.substring(0, query));
			body = queryParameter(rest.substring(query + 1), "body");
		} else {
			int colon = rest.indexOf(':');
			number = colon >= 0 ? rest.substring(0, colon) : rest;
			body = colon >= 0 ? rest.substring(colon + 1) : "";
		}
		number = number.trim();
	}

	/** "mailto:地址?subject=主题&body=内容" */
	private void parseMailto(String rest) {
		int query = rest.indexOf('?');
		if (query >= 0) {
			to = decode(rest.substring(0, query));
			subject = queryParameter(rest.substring(query + 1), "subject");
			body = queryParameter(rest.substring(query + 1), "body");
		} else {
			to = decode(rest);
		}
		to = to.trim();
	}

	/** "N:姓,名;TEL:...;EMAIL:...;ORG:...;ADR:...;;" */
	private void parseMecard(String rest) {
		Map<String, List<String>> map = parseFields(rest);
		name = first(map, "N");
		// "N:Doe,John" becomes "John Doe", and a name without a comma is kept as it is.
		int comma = name.indexOf(',');
		if (comma >= 0) {
			name = (name.substring(comma + 1) + " " + name.substring(0, comma)).trim();
		}
		// Every TEL and EMAIL value is kept in order, and addValue drops the blank ones.
		addAll(phones, map.get("TEL"));
		addAll(emails, map.get("EMAIL"));
		company = first(map, "ORG");
		address = first(map, "ADR");
	}

	/**
	 * vCard：FN（没有时用 N）、TEL、EMAIL、ORG、ADR；支持折行和 QUOTED-PRINTABLE 编码。
	 */
	private void parseVcard(String content) {
		// The first pass unfolds lines. A line starting with a space or tab is appended to the
		// previous one without that character, for example "NOTE:ab" plus " cd" gives "NOTE:abcd".
		// A quoted-printable line ending in '=' loses the '=' and absorbs the next line.
		String[] raw = content.split("\r\n|\r|\n");
		List<String> lines = new ArrayList<String>();
		for (String line : raw) {
			int last = lines.size() - 1;
			if (last >= 0 && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
				lines.set(last, lines.get(last) + line.substring(1));
			} else if (last >= 0 && lines.get(last).endsWith("=")
					&& lines.get(last).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE")) {
				String prev = lines.get(last);
				lines.set(last, prev.substring(0, prev.length() - 1) + line);
			} else {
				lines.add(line);
			}
		}
		String nameFromN = "";
		for (String line : lines) {
			int colon = line.indexOf(':');
			// A line with no colon, or one that starts with a colon, has no property name and is
			// skipped.
			if (colon <= 0) {
				continue;
			}
			// The text before the colon holds the property name and its ;-separated parameters,
			// and a group prefix such as "item1.TEL" is reduced to "TEL".
			String[] params = line.substring(0, colon).split(";");
			String property = params[0].toUpperCase(Locale.US);
			int dot = property.lastIndexOf('.');
			if (dot >= 0) {
				property = property.substring(dot + 1);
			}
			String value = line.substring(colon + 1);
			boolean quotedPrintable = false;
			String charset = "UTF-8";
			for (int i = 1; i < params.length; i++) {
				String p = params[i].toUpperCase(Locale.US);
				if (p.equals("QUOTED-PRINTABLE") || p.equals("ENCODING=QUOTED-PRINTABLE")) {
					quotedPrintable = true;
				} else if (p.startsWith("CHARSET=")) {
					// The charset value keeps its original case. It is used only by
					// quoted-printable decoding, which falls back to UTF-8.
					charset = params[i].substring(8);
				}
			}
			if (quotedPrintable) {
				value = decodeQuotedPrintable(value, charset);
			}
			// A later FN overwrites an earlier one, while TEL and EMAIL values accumulate, and the
			// name built from N is used only if no FN was found.
			if ("FN".equals(property)) {
				name = unescapeVcard(value).trim();
			} else if ("N".equals(property)) {
				// The -1 limit keeps empty parts, so "Doe;John;;;" yields family "Doe" and given
				// "John", giving "John Doe".
				String[] parts = value.split(";", -1);
				String family = parts.length > 0 ? unescapeVcard(parts[0]) : "";
				String given = parts.length > 1 ? unescapeVcard(parts[1]) : "";
				nameFromN = (given + " " + family).trim();
			} else if ("TEL".equals(property)) {
				addValue(phones, unescapeVcard(value));
			} else if ("EMAIL".equals(property)) {
				addValue(emails, unescapeVcard(value));
			} else if ("ORG".equals(property)) {
				// For ORG and ADR the last occurrence wins.
				company = joinParts(value);
			} else if ("ADR".equals(property)) {
				address = joinParts(value);
			}
		}
		if (name.length() == 0) {
			name = nameFromN;
		}
	}

	/**
	 * "KEY:值;KEY:值;;" 形式的字段（MECARD、MATMSG、WIFI），值里的 \; \: \, \\ 为转义字符。
	 * 键统一为大写；同一个键可以出现多次。
	 */
	private static Map<String, List<String>> parseFields(String rest) {
		// For example "S:My\;Net;P:pw;;" gives S as "My;Net" and P as "pw", stopping at ";;". The
		// loop also stops when no further colon exists, and an empty key's value is discarded.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		int i = 0;
		int length = rest.length();
		while (i < length) {
			int colon = rest.indexOf(':', i);
			if (colon < 0) {
				break;
			}
			String key = rest.substring(i, colon).trim().toUpperCase(Locale.US);
			StringBuilder value = new StringBuilder();
			int j = colon + 1;
			while (j < length && rest.charAt(j) != ';') {
				char c = rest.charAt(j);
				// A backslash makes the next character literal, even ';'. A backslash that is the
				// last character is kept as-is.
				if (c == '\\' && j + 1 < length) {
					j++;
					c = rest.charAt(j);
				}
				value.append(c);
				j++;
			}
			if (key.length() > 0) {
				List<String> values = map.get(key);
				if (values == null) {
					values = new ArrayList<String>();
					map.put(key, values);
				}
				values.add(value.toString());
			}
			// Steps past the ';' that ended the value. One extra ';' right after it is the ";;"
			// terminator.
			i = j + 1;
			// ";;" 表示结束
			if (i < length && rest.charAt(i) == ';') {
				break;
			}
		}
		return map;
	}

	private static String first(Map<String, List<String>> map, String key) {
		List<String> values = map.get(key);
		// Returns the first value trimmed, or "" when the key is absent.
		return values == null || values.isEmpty() ? "" : values.get(0).trim();
	}

	private static void addAll(List<String> list, List<String> values) {
		if (values != null) {
			for (String value : values) {
				addValue(list, value);
			}
		}
	}

	private static void addValue(List<String> list, String value) {
		// Values are trimmed, and blank ones are never added.
		value = value.trim();
		if (value.length() > 0) {
			list.add(value);
		}
	}

	/** vCard 里用 ; 分隔的各部分（地址、单位），去掉空的部分后用空格连接 */
	private static String joinParts(String value) {
		StringBuilder sb = new StringBuilder();
		// For example "ADR:;;1 Main St;Town;;" yields "1 Main St Town", because empty parts are
		// skipped.
		for (String part : value.split(";")) {
			part = unescapeVcard(part).trim();
			if (part.length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private static String unescapeVcard(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				// "\n" or "\N" becomes a newline; any other escaped character is kept literally,
				// so "\," gives ",".
				sb.append(n == 'n' || n == 'N' ? '\n' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String decodeQuotedPrintable(String value, String charset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// "=XY" with two hex digits becomes the single byte 0xXY. A '=' not followed by two
			// hex digits is written as an ordinary character.
			if (c == '=' && i + 2 < value.length() && isHexDigit(value.charAt(i + 1))
					&& isHexDigit(value.charAt(i + 2))) {
				out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x80) {
				out.write(c);
			} else {
				// 未编码的非 ASCII 字符按 UTF-8 写入
				byte[] bytes = String.valueOf(c).getBytes(Charset.forName("UTF-8"));
				out.write(bytes, 0, bytes.length);
			}
		}
		try {
			// An unsupported charset name returns the undecoded text.
			return new String(out.toByteArray(), charset);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** 查询串里某个参数的值（参数名不分大小写），URL 解码 */
	private static String queryParameter(String query, String key) {
		// The first pair whose name matches wins, and pairs with no '=' or an empty name are
		// skipped.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(key)) {
				return decode(pair.substring(eq + 1));
			}
		}
		return "";
	}

	private static String decode(String s) {
		try {
			// URLDecoder also turns '+' into a space. A malformed % escape makes it throw
			// IllegalArgumentException, and then the raw string is returned.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static boolean startsWith(String s, String prefix) {
		// Compares case-insensitively and returns false when s is shorter than the prefix.
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	private static String quoted(String s) {
		return "\"" + s + "\"";
	}

	/**
	 * True only when the length equals one of the given lengths and every character is a hex
	 * digit; for example "0123456789" with lengths 10, 26 and 58 is true.
	 */
	private static boolean isHex(String s, int... lengths) {
		boolean lengthOk = false;
		for (int length : lengths) {
			if (s.length() == length) {
				lengthOk = true;
			}
		}
		if (!lengthOk) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!isHexDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isHexDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
