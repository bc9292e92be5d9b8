/*
 * Stand-in for the app's backend server, e-ticket part: runs the eticketAction statements over tables kept
 * in memory (seeded from the "eticket" section of the data file), makes the UnionPay order number and tn
 * (findUnionPayPayment; paying itself stays unpaid on the app side), draws a ticket's QR code (creatQrCode)
 * and keeps the message that would go out as an SMS to the receiver of a ticket (ticketSendTicketTOOther).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class TicketService {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final int PAGE = 10;

	/** A query statement: its columns ("OUT=FIELD" renames), whether the last parameter is a page number, its rows. */
	private record Query(String cols, boolean paged, Function<List<String>, Stream<Map<String, String>>> rows) {
	}

	private final Gson gson = new Gson();
	private final Map<String, Query> queries = new HashMap<>();
	private final Map<String, Consumer<List<String>>> changes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private Map<String, List<Map<String, String>>> db = new HashMap<>();
	private int seq;

	public TicketService(Map<String, Object> data) {
		data.forEach((name, rows) -> {
			if (rows instanceof List)
				for (Object o : (List<?>) rows) {
					Map<String, String> row = new LinkedHashMap<>();
					((Map<?, ?>) o).forEach((k, v) -> row.put(k.toString(), v == null ? "" : v.toString()));
					t(name).add(row);
				}
		});
		String kinds = "TYPEID TYPENAME URL_PIC REMARK_C ST_USEDATE ED_USEDATE CARD_NAME PRICE MAXNUM ST_DATE ED_DATE NUM SYSTEMDATE";
		String prices = "TYPEID ST_DATE NUMS UNIT_PRICE";
		String lines = "ORDERID CONF_NAME=CNF_NAME CNF_ID ORDER_FEES UNIT_TYPE GET_NUM URL_PIC TYPENAME ORDER_DATE TYPEID ORDER_STATE PAY_MINUTE";
		String tickets = "URL_PIC TICKITNO TYPENAME UNIT_TYPE CNF_ID CNF_NAME SHORTCNF_NAME CONF_ADDRESS CARD_NAME ST_USEDATE ED_USEDATE LINK_ID LINK_NAME LINK2_ID LINK2_NAME USED_NUM";
		query("电子票_获取活动", "CNF_ID CNF_NAME ACT_NAME CONF_LOGO CONF_ADDRESS STDATE_CONF EDDATE_CONF REMARK_CONF STDATE_SALE EDDATE_SALE PHONE CONFSTATE CONFREASON PAY_MINUTE", true,
				p -> t("events").stream().filter(e -> like(e.get("ACT_NAME"), p.get(0)) || like(e.get("CNF_NAME"), p.get(0))));
		query("电子票_获得票品", kinds, false, p -> where("kinds", "CNF_ID", p.get(0)).map(this::join));
		query("电子票_获得报价", prices, false, p -> t("prices").stream());
		query("电子票_获取票品详情", "TYPEID TYPENAME ST_USEDATE ED_USEDATE CNF_ID REMARK_C PRICE CARD_NAME PHONE NUM URL_PIC MAXNUM", false,
				p -> where("kinds", "TYPEID", p.get(0)).map(this::join));
		query("电子票_获取某票品报价", prices, false, p -> where("prices", "TYPEID", p.get(0)));
		query("电子票_购物车查询", "ORDERID CONF_ID=CNF_ID CONF_NAME=CNF_NAME UNIT_TYPE GET_NUM PAY_MINUTE ORDER_DATE URL_PIC TYPENAME TYPEID CARD_NAME=CARD_TYPE CARDNUM", true,
				p -> newest(where("cart", "MEMBER_ID", p.get(0))).map(this::join));
		query("电子票_获取购物车ID", "SHOPPING_ID=ORDERID", false, p -> newest(where("cart", "MEMBER_ID", p.get(0))).limit(1));
		query("电子票_获得插入订单的ID", "ORDERID", false, p -> newest(where("orders", "MEMBER_ID", p.get(0))).limit(1));
		query("电子票_获取订单", lines, true, p -> orderLines(p.get(0), o -> o.get("ORDER_STATE").equals(p.get(1)) && !history(o)));
		query("电子票_获取历史订单", lines, true, p -> orderLines(p.get(0), this::history));
		query("电子票_获取订单detail", "URL_PIC TICKITNO TYPENAME UNIT_TYPE STATE LINK_ID LINK_NAME LINK2_ID LINK2_NAME CNF_ID CONF_ADDRESS CONF_NAME=CNF_NAME CARD_NAME ST_USEDATE ED_USEDATE USED_NUM", false,
				p -> where("tickets", "ORDERID", p.get(0)).map(this::join));
		query("电子票_获取未使用的票", tickets, true, p -> tickets(k -> k.get("LINK2_ID").equals(p.get(0)) && k.get("STATE").equals("有效")));
		query("电子票_获取转赠出的票", tickets, true, p -> tickets(k -> k.get("LINK_ID").equals(p.get(0)) && !k.get("LINK2_ID").equals(p.get(0))));
		query("电子票_获取历史的票", tickets, true, p -> tickets(k -> k.get("LINK2_ID").equals(p.get(0)) && !k.get("STATE").equals("有效")));
		query("电子票_用户登录", "MEMBER_ID NAME PHONE", false, p -> where("members", "PHONE", p.get(0)));
		query("电子票_查看持票人", "TICKITNO LINK2_ID LINK2_NAME SHORTCNF_NAME", false, p -> where("tickets", "TICKITNO", p.get(0)).map(this::join));

		// 购物车: cnf_id, typeId, count, price, memberId, cardType, cardNum (the event is the ticket kind's)
		changes.put("电子票_插入购物车", p -> add("cart", "ORDERID", id("GW"), "TYPEID", p.get(1), "GET_NUM", check(p.get(1), p.get(2), p.get(5), p.get(6)),
				"UNIT_TYPE", money(p.get(3)), "MEMBER_ID", p.get(4), "CARD_TYPE", p.get(5), "CARDNUM", p.get(6), "ORDER_DATE", now()));
		changes.put("电子票_购物车删除", p -> t("cart").removeIf(c -> c.get("ORDERID").equals(p.get(0))));
		// 订单: amount, memberId; its lines go to the member's newest order: memberId, typeId, count, price, cardType, cardNum
		changes.put("电子票_插入订单", p -> add("orders", "ORDERID", id("DD"), "MEMBER_ID", p.get(1), "ORDER_FEES", money(p.get(0)),
				"ORDER_STATE", "未支付", "ORDER_DATE", now(), "PAY_WAY", ""));
		changes.put("电子票_插入订单list", p -> add("lines", "ORDERID", need(newest(where("orders", "MEMBER_ID", p.get(0))), "没有订单").get("ORDERID"),
				"TYPEID", p.get(1), "GET_NUM", check(p.get(1), p.get(2), p.get(4), p.get(5)), "UNIT_TYPE", money(p.get(3)), "CARD_TYPE", p.get(4), "CARDNUM", p.get(5)));
		changes.put("电子票_删除订单", p -> {
			Map<String, String> o = need(where("orders", "ORDERID", p.get(0)), "订单不存在");
			if (o.get("ORDER_STATE").equals("已支付"))
				throw new IllegalArgumentException("已支付的订单不能删除");
			t("orders").remove(o);
			t("lines").removeIf(l -> l.get("ORDERID").equals(p.get(0)));
		});
		// 支付: order_no, pay way, amount; the app reports the payment, the order turns paid and its tickets are issued
		changes.put("电子票_插入支付订单", p -> {
			Map<String, String> o = need(where("orders", "ORDERID", p.get(0)), "订单不存在");
			if (!o.get("ORDER_STATE").equals("未支付") || history(o))
				throw new IllegalArgumentException("订单已支付或已过期");
			if (Math.abs(Double.parseDouble(p.get(2)) - Double.parseDouble(o.get("ORDER_FEES"))) > 0.005)
				throw new IllegalArgumentException("支付金额与订单不符");
			add("payments", "ORDERID", p.get(0), "PAY_WAY", p.get(1), "AMOUNT", p.get(2), "PAY_DATE", now());
			settle();
		});
		changes.put("电子票_更新支付状态", p -> settle());
		changes.put("电子票_用户注册", p -> {
			if (where("members", "PHONE", p.get(1)).findAny().isEmpty())
				add("members", "MEMBER_ID", id("HY"), "NAME", p.get(0), "PHONE", p.get(1), "EMAIL", p.get(2), "PASSWORD", p.get(3), "USER_NO", p.get(4));
		});
		// 转赠: phone, cardType, cardNum, ticket_no; the receiver (registered before) becomes the holder
		changes.put("电子票_转赠他人", p -> {
			Map<String, String> m = need(where("members", "PHONE", p.get(0)), "该手机号未注册");
			Map<String, String> k = need(where("tickets", "TICKITNO", p.get(3)), "票号不存在");
			if (!join(k).get("STATE").equals("有效"))
				throw new IllegalArgumentException("该票已无效");
			check(k.get("TYPEID"), "1", p.get(1), p.get(2));
			add("transfers", "TICKITNO", p.get(3), "FROM_ID", k.get("LINK2_ID"), "TO_ID", m.get("MEMBER_ID"), "PHONE", p.get(0), "SEND_TIME", now(), "MESSAGE", "");
			k.putAll(Map.of("LINK2_ID", m.get("MEMBER_ID"), "LINK2_NAME", m.get("NAME"), "CARD_TYPE", p.get(1), "CARDNUM", p.get(2)));
		});
		changes.put("电子票_收回", p -> {
			Map<String, String> k = need(where("tickets", "TICKITNO", p.get(0)), "票号不存在");
			if (k.get("LINK_ID").equals(k.get("LINK2_ID")))
				throw new IllegalArgumentException("该票没有转赠");
			add("takebacks", "TICKITNO", p.get(0), "FROM_ID", k.get("LINK2_ID"), "BACK_TIME", now());
			k.putAll(Map.of("LINK2_ID", k.get("LINK_ID"), "LINK2_NAME", k.get("LINK_NAME")));
		});
	}

	public synchronized String handle(String path, Map<String, String> form) {
		switch (path.replaceFirst("^/", "")) {
		case "eticketAction":
			return action(form.get("myData"));
		case "findUnionPayPayment":
			return unionPay(dec(form.get("orderDescription")), form.get("orderAmount"));
		case "creatQrCode":
			return qrCode(dec(form.get("ticketNo")));
		case "ticketSendTicketTOOther":
			return message(form.get("phone"), dec(form.get("content")));
		default:
			return "";
		}
	}

	public synchronized byte[] file(String path) {
		return files.get(path.replaceFirst("^/", ""));
	}

	/** {"myType","dmlA":[[[name],[params]...]...]}: every statement runs once per parameter row, all or none; one result set per query. */
	private String action(String myData) {
		Map<String, List<Map<String, String>>> saved = new HashMap<>();
		db.forEach((k, v) -> {
			List<Map<String, String>> rows = new ArrayList<>();
			v.forEach(r -> rows.add(new LinkedHashMap<>(r)));
			saved.put(k, rows);
		});
		List<Object> data = new ArrayList<>();
		try {
			JsonObject req = JsonParser.parseString(myData.startsWith("{") ? myData : dec(myData)).getAsJsonObject();
			// myType (Constant.INTERFACETYPE1..3): "query" runs only queries, "dml" only changes, "dmlquery" both
			String type = req.get("myType").getAsString();
			if (!List.of("query", "dml", "dmlquery").contains(type))
				throw new IllegalArgumentException("myType:" + type);
			for (JsonElement st : req.getAsJsonArray("dmlA")) {
				JsonArray a = st.getAsJsonArray();
				String name = a.get(0).getAsJsonArray().get(0).getAsString();
				List<List<String>> params = new ArrayList<>();
				for (int i = 1; i < a.size(); i++)
					params.add(a.get(i).getAsJsonArray().asList().stream().map(v -> v.isJsonNull() ? "" : v.getAsString()).toList());
				if (params.isEmpty())
					params.add(List.of());
				Query q = queries.get(name);
				Consumer<List<String>> c = changes.get(name);
				if (q == null && c == null || type.equals(q != null ? "dml" : "query"))
					throw new IllegalArgumentException("不能执行的语句:" + name);
				if (q != null)
					data.add(result(q, params));
				else
					params.forEach(c);
			}
		} catch (RuntimeException e) {
			db = saved;
			return gson.toJson(Map.of("state", String.valueOf(e.getMessage()), "data", List.of()));
		}
		return gson.toJson(Map.of("state", "OK", "data", data));
	}

	private Map<String, Object> result(Query q, List<List<String>> params) {
		String[] cols = q.cols().split(" ");
		List<List<String>> rows = new ArrayList<>();
		for (List<String> p : params) {
			Stream<Map<String, String>> s = q.rows().apply(p);
			if (q.paged())
				s = s.skip((Math.max(1, Integer.parseInt(p.get(p.size() - 1))) - 1L) * PAGE).limit(PAGE);
			s.forEach(r -> rows.add(Arrays.stream(cols).map(c -> r.getOrDefault(c.substring(c.indexOf('=') + 1), "")).toList()));
		}
		return Map.of("nameA", Arrays.stream(cols).map(c -> c.replaceFirst("=.*", "")).toList(), "dataA", rows);
	}

	private void query(String name, String cols, boolean paged, Function<List<String>, Stream<Map<String, String>>> rows) {
		queries.put(name, new Query(cols, paged, rows));
	}

	/** Paid orders not yet settled: mark them paid and issue one ticket per ticket bought, held by the buyer. */
	private void settle() {
		for (Map<String, String> pay : t("payments")) {
			Map<String, String> o = where("orders", "ORDERID", pay.get("ORDERID")).findAny().orElse(null);
			if (o == null || o.get("ORDER_STATE").equals("已支付"))
				continue;
			o.putAll(Map.of("ORDER_STATE", "已支付", "PAY_WAY", pay.get("PAY_WAY")));
			String buyer = o.get("MEMBER_ID"), name = where("members", "MEMBER_ID", buyer).map(m -> m.get("NAME")).findAny().orElse("");
			where("lines", "ORDERID", o.get("ORDERID")).forEach(l -> {
				Map<String, String> kind = need(where("kinds", "TYPEID", l.get("TYPEID")), "票品不存在");
				int n = Integer.parseInt(l.get("GET_NUM"));
				kind.put("NUM", String.valueOf(Integer.parseInt(kind.getOrDefault("NUM", "0")) + n));
				for (int i = 0; i < n; i++)
					add("tickets", "TICKITNO", id("DZP"), "ORDERID", o.get("ORDERID"), "TYPEID", l.get("TYPEID"), "UNIT_TYPE", l.get("UNIT_TYPE"),
							"LINK_ID", buyer, "LINK_NAME", name, "LINK2_ID", buyer, "LINK2_NAME", name,
							"USED_NUM", kind.getOrDefault("USE_NUM", "1"), "CARD_TYPE", l.get("CARD_TYPE"), "CARDNUM", l.get("CARDNUM"));
			});
		}
	}

	/** Unpaid past the event's pay minutes, or paid with every ticket kind's use period over. */
	private boolean history(Map<String, String> o) {
		List<Map<String, String>> ls = where("lines", "ORDERID", o.get("ORDERID")).map(this::join).toList();
		if (o.get("ORDER_STATE").equals("已支付"))
			return ls.stream().allMatch(l -> l.get("ED_USEDATE").compareTo(now()) < 0);
		long minutes = ls.isEmpty() ? 0 : Long.parseLong(ls.get(0).get("PAY_MINUTE"));
		return LocalDateTime.parse(o.get("ORDER_DATE"), TIME).plusMinutes(minutes).isBefore(LocalDateTime.now());
	}

	private Stream<Map<String, String>> orderLines(String member, Predicate<Map<String, String>> which) {
		return newest(where("orders", "MEMBER_ID", member)).filter(which)
				.flatMap(o -> where("lines", "ORDERID", o.get("ORDERID")).map(l -> join(l, o)));
	}

	private Stream<Map<String, String>> tickets(Predicate<Map<String, String>> which) {
		return newest(t("tickets").stream()).map(this::join).filter(which);
	}

	/** The row with its ticket kind's and event's columns, the server time and (for tickets) the state. */
	@SafeVarargs
	private Map<String, String> join(Map<String, String>... rows) {
		Map<String, String> m = new HashMap<>();
		where("kinds", "TYPEID", rows[0].get("TYPEID")).forEach(k -> {
			where("events", "CNF_ID", k.get("CNF_ID")).forEach(m::putAll);
			m.putAll(k);
		});
		for (Map<String, String> r : rows)
			m.putAll(r);
		String now = now();
		m.put("SYSTEMDATE", now);
		m.put("STATE", "0".equals(m.get("USED_NUM")) ? "已使用" : m.getOrDefault("ED_USEDATE", "").compareTo(now) < 0 ? "已过期" : "有效");
		return m;
	}

	/** Checks a quantity against the kind's MAXNUM, and a bound ID card against the kind's card kinds and their RULE. */
	private String check(String typeId, String count, String cardType, String cardNum) {
		Map<String, String> kind = need(where("kinds", "TYPEID", typeId), "票品不存在");
		int n = Integer.parseInt(count);
		if (n < 1 || n > Integer.parseInt(kind.getOrDefault("MAXNUM", "100")))
			throw new IllegalArgumentException("购票数量有误");
		if (!cardType.isEmpty() && (!Arrays.asList(kind.get("CARD_NAME").split(",")).contains(cardType)
				|| !where("cardKinds", "CARD_NAME", cardType).allMatch(c -> cardNum.matches(c.get("RULE")))))
			throw new IllegalArgumentException("证件号码错误");
		return count;
	}

	private String unionPay(String description, String amount) {
		try {
			if (!(Double.parseDouble(amount) > 0))
				throw new NumberFormatException(amount);
		} catch (RuntimeException e) {
			return gson.toJson(Map.of("code", "01", "data", Map.of()));
		}
		String no = id("YL"), tn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%07d", ++seq);
		add("unionpay", "ORDERNUMBER", no, "TN", tn, "DESCRIPTION", description, "AMOUNT", amount, "STATE", "未支付", "ORDER_DATE", now());
		return gson.toJson(Map.of("code", "00", "data", Map.of("respCode", "00", "tn", tn, "orderNumber", no)));
	}

	/** The relative path of a PNG QR code of a valid ticket's number, "" for any other ticket. */
	private String qrCode(String ticketNo) {
		Map<String, String> k = where("tickets", "TICKITNO", ticketNo).findAny().orElse(null);
		if (k == null || !join(k).get("STATE").equals("有效"))
			return "";
		String path = "qrcode/" + ticketNo + ".png";
		files.computeIfAbsent(path, p -> {
			try {
				BitMatrix m = new QRCodeWriter().encode(ticketNo, BarcodeFormat.QR_CODE, 240, 240);
				BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < m.getWidth(); x++)
					for (int y = 0; y < m.getHeight(); y++)
						img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return out.toByteArray();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return path;
	}

	/** Keeps the text on the newest transfer to that phone that has none yet; "" when there is no such transfer. */
	private String message(String phone, String content) {
		Map<String, String> tr = newest(where("transfers", "PHONE", phone)).filter(r -> r.get("MESSAGE").isEmpty()).findFirst().orElse(null);
		if (tr == null)
			return "";
		tr.putAll(Map.of("MESSAGE", content, "MESSAGE_TIME", now()));
		return "OK";
	}

	private List<Map<String, String>> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private Stream<Map<String, String>> where(String table, String key, String value) {
		return t(table).stream().filter(r -> value != null && value.equals(r.get(key)));
	}

	private static Stream<Map<String, String>> newest(Stream<Map<String, String>> rows) {
		List<Map<String, String>> l = new ArrayList<>(rows.toList());
		Collections.reverse(l);
		return l.stream();
	}

	private static Map<String, String> need(Stream<Map<String, String>> rows, String error) {
		return rows.findFirst().orElseThrow(() -> new IllegalArgumentException(error));
	}

	private Map<String, String> add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		t(table).add(row);
		return row;
	}

	private String id(String prefix) {
		return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%05d", ++seq);
	}

	private static String money(String amount) {
		Double.parseDouble(amount);
		return amount;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static boolean like(String value, String pattern) {
		return value != null && value.matches("(?s)" + Arrays.stream(pattern.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*")));
	}

	private static String dec(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
