// Replacement for the app's backend, which is not here: a small HTTP server on loopback
// (the JDK's com.sun.net.httpserver, Gson). Its state is kept in memory, starting from data.json
// beside this file. A call is a POST of JSON to /CustomerClientApi/<Method>, answered by the
// method of that name below in the shape the app reads: code, msg, Data. "{server}" in the data
// stands for this server's own address. It also serves the update file and the images.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Server {
	public static final File HOME = new File("stubs/server");
	public final JsonObject db;
	public final Map<String, byte[]> files = new HashMap<>();
	private final HttpServer http;
	private final String url;

	/**
	 * Starts a server with fresh data on a free loopback port and points the app at it.
	 */
	public static Server start() throws IOException {
		Server s = new Server();
		System.setProperty("server.url", s.url);
		return s;
	}

	private Server() throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME, "data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::serve);
		http.start();
	}

	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		try {
			if (path.startsWith("/CustomerClientApi/Upload/")) {
				body = new Gson().toJson(upload(path, ex)).replace("{server}", url).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/CustomerClientApi/")) {
				JsonElement req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
				Method m = getClass().getMethod(path.substring(path.lastIndexOf('/') + 1), JsonObject.class);
				JsonObject q = req.isJsonObject() ? req.getAsJsonObject() : new JsonObject();
				Object reply;
				synchronized (this) {
					reply = m.invoke(this, q);
				}
				body = new com.google.gson.GsonBuilder().serializeNulls().create().toJson(reply).replace("{server}", url).getBytes(StandardCharsets.UTF_8);
			} else if (files.containsKey(path)) {
				body = files.get(path);
			} else {
				File f = new File(HOME, path);
				if (path.contains("..") || !f.isFile()) {
					throw new NoSuchMethodException(path);
				}
				body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).replace("{server}", url)
						.getBytes(StandardCharsets.ISO_8859_1);
			}
		} catch (NoSuchMethodException e) {
			status = 404;
			body = new byte[0];
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = new byte[0];
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Keeps the file of a multipart upload and answers its address as "ImageUrl": a full URL,
	 * or the path alone for a driving licence.
	 */
	private JsonObject upload(String path, HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] all = ex.getRequestBody().readAllBytes();
		String text = new String(all, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.lastIndexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		String name = "/uploads/" + (files.size() + 1) + ".jpg";
		synchronized (this) {
			files.put(name, java.util.Arrays.copyOfRange(all, start, end));
		}
		JsonObject o = reply(200, null);
		o.addProperty("ImageUrl", path.endsWith("UploadDriverlicense") ? name : "{server}" + name);
		return o;
	}

	// ---- reply shapes and state helpers ----

	static JsonObject reply(int code, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", code == 200 ? "成功" : "失败");
		o.add("Data", data);
		return o;
	}

	static JsonObject ok(JsonElement data) {
		return reply(200, data);
	}

	static String str(JsonObject q, String key) {
		return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : "";
	}

	private int serial = 100;

	/** A new id with the prefix, one that no row has held, for the tables rows are removed from. */
	private String newId(String prefix) {
		return prefix + ++serial;
	}

	public JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/**
	 * The first row of the table whose key holds the value, or null.
	 */
	public JsonObject find(String table, String key, String value) {
		for (JsonElement e : table(table)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonArray where(String table, String key, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : table(table)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	// ---- the calls ----

	public Object ShopList(JsonObject q) {
		return ok(table("shops"));
	}

	public Object BindClient(JsonObject q) {
		JsonObject user = find("users", "UserId", str(q, "CustId"));
		if (user == null) {
			return reply(4102, null);
		}
		user.addProperty("ClientId", str(q, "ClientId"));
		return ok(null);
	}

	public Object AddTrack(JsonObject q) {
		table("tracks").add(q);
		return ok(null);
	}

	public Object getTopService(JsonObject q) {
		JsonArray top = new JsonArray();
		for (JsonElement e : where("services", "ShopId", str(q, "ShopId"))) {
			if (e.getAsJsonObject().get("IsTop").getAsInt() == 1) {
				top.add(e);
			}
		}
		return ok(top);
	}

	public Object getAllService(JsonObject q) {
		return ok(where("services", "ShopId", str(q, "ShopId")));
	}

	/**
	 * Cars in work are the shop's work orders in state 2, cars waiting those in state 1; each
	 * waiting car adds 15 minutes.
	 */
	public Object GetWaitCat(JsonObject q) {
		int play = 0, wait = 0;
		for (JsonElement e : where("orders", "ShopId", str(q, "ShopId"))) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("OrderType").getAsInt() == 2 && o.get("OrderStatus").getAsInt() == 2) {
				play++;
			} else if (o.get("OrderType").getAsInt() == 2 && o.get("OrderStatus").getAsInt() == 1) {
				wait++;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("PlayCar", "" + play);
		data.addProperty("WaitCar", "" + wait);
		data.addProperty("WaitMinutes", wait * 15);
		return ok(data);
	}

	/**
	 * The user's latest order still under way (state 1 to 4, not cancelled), or an empty type.
	 */
	public Object GetOrderState(JsonObject q) {
		JsonObject data = new JsonObject();
		data.addProperty("OrderType", "");
		data.addProperty("State", 0);
		for (JsonElement e : where("orders", "CustId", str(q, "CustId"))) {
			JsonObject o = e.getAsJsonObject();
			int status = o.get("OrderStatus").getAsInt();
			if (status >= 1 && status <= 4 && !(o.get("OrderType").getAsInt() == 1 && status == 2)) {
				data.addProperty("OrderType", o.get("OrderType").getAsString());
				data.addProperty("State", status);
			}
		}
		return ok(data);
	}

	public Object getHotActivity(JsonObject q) {
		JsonObject event = find("events", "ShopId", str(q, "ShopId"));
		if (event == null) {
			event = new JsonObject();
			event.addProperty("MsgTitle", "");
			event.addProperty("MsgContent", "");
			event.addProperty("MsgTime", "");
			event.addProperty("ShopEventUrl", "");
		}
		return ok(event);
	}

	// ---- users and their codes ----

	private final java.util.Random random = new java.util.Random();

	/** Makes a new SMS code for the phone and keeps it; the SMS is printed here, the reply holds no code. */
	private Object code(String phone) {
		if (!phone.matches("1\\d{10}")) {
			return reply(400, null);
		}
		String code = String.format("%04d", random.nextInt(10000));
		JsonObject row = find("codes", "Phone", phone);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("Phone", phone);
			table("codes").add(row);
		}
		row.addProperty("Code", code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok(null);
	}

	private boolean codeHolds(String phone, String code) {
		JsonObject row = find("codes", "Phone", phone);
		return row != null && str(row, "Code").equals(code);
	}

	/** The user of the phone, made on first use. */
	private JsonObject user(String phone) {
		JsonObject user = find("users", "UserTel", phone);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("UserId", "U" + (table("users").size() + 100));
			user.addProperty("UserTel", phone);
			user.addProperty("Nickname", "车主" + phone.substring(7));
			user.addProperty("UserAvatar", "{server}/files/avatar.png");
			user.addProperty("IsModifyPhone", "0");
			user.addProperty("Birthday", "");
			user.addProperty("Sex", 2);
			user.addProperty("Coin", "0");
			user.addProperty("IsPush", 1);
			table("users").add(user);
		}
		return user;
	}

	private JsonObject userData(JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("UserId", str(user, "UserId"));
		return ok(data);
	}

	public Object GetVerificationCodeLoad(JsonObject q) {
		return code(str(q, "Phone"));
	}

	public Object GetRetCode(JsonObject q) {
		return code(str(q, "phone"));
	}

	public Object GetAuthCode(JsonObject q) {
		return code(str(q, "Phone"));
	}

	public Object VerificationCodeLoad(JsonObject q) {
		if (!codeHolds(str(q, "Phone"), str(q, "Code"))) {
			return reply(4002, null);
		}
		return userData(user(str(q, "Phone")));
	}

	public Object WeChatRegister(JsonObject q) {
		if (!codeHolds(str(q, "UserTel"), str(q, "AuthCode"))) {
			return reply(4002, null);
		}
		JsonObject user = user(str(q, "UserTel"));
		user.addProperty("OpenId", str(q, "OpenId"));
		return userData(user);
	}

	public Object ForgotPassword(JsonObject q) {
		JsonObject user = find("users", "UserTel", str(q, "UserTel"));
		if (user == null) {
			return reply(4001, null);
		}
		if (!codeHolds(str(q, "UserTel"), str(q, "AuthCode"))) {
			return reply(4002, null);
		}
		user.addProperty("Password", str(q, "NewPassword"));
		return ok(null);
	}

	public Object AccountInfo(JsonObject q) {
		JsonObject user = find("users", "UserId", str(q, "UserId"));
		if (user == null) {
			return reply(4102, null);
		}
		JsonObject data = user.deepCopy();
		data.remove("Password");
		data.addProperty("CardCount", "" + where("cards", "UserId", str(q, "UserId")).size());
		return ok(data);
	}

	public Object GetPushStatus(JsonObject q) {
		JsonObject user = find("users", "UserId", str(q, "CustId"));
		JsonObject data = new JsonObject();
		data.addProperty("IsPush", user == null ? 0 : user.get("IsPush").getAsInt());
		return ok(data);
	}

	public Object ChangePushStatus(JsonObject q) {
		JsonObject user = find("users", "UserId", str(q, "CustId"));
		if (user == null) {
			return reply(4102, null);
		}
		user.addProperty("IsPush", q.get("IsPush").getAsInt());
		return ok(null);
	}

	public Object getSendAdvice(JsonObject q) {
		if (str(q, "Content").isEmpty()) {
			return reply(400, null);
		}
		table("advices").add(q);
		return ok(null);
	}

	/** Sets one of the user's values; an unknown user is refused. */
	private Object setUser(String userId, String key, JsonElement value) {
		JsonObject user = find("users", "UserId", userId);
		if (user == null) {
			return reply(4102, null);
		}
		user.add(key, value);
		JsonObject data = new JsonObject();
		data.add(key, value);
		return ok(data);
	}

	public Object ChangeAvatar(JsonObject q) {
		return setUser(str(q, "UserId"), "UserAvatar", q.get("UserAvatar"));
	}

	public Object ChangeNickname(JsonObject q) {
		return setUser(str(q, "UserId"), "Nickname", q.get("Nickname"));
	}

	public Object EditUserSex(JsonObject q) {
		return setUser(str(q, "UserId"), "Sex", new com.google.gson.JsonPrimitive(q.get("Sex").getAsInt()));
	}

	public Object EditUserBirthday(JsonObject q) {
		return setUser(str(q, "UserId"), "Birthday", q.get("Birthday"));
	}

	public Object ChangeTelNum(JsonObject q) {
		JsonObject user = find("users", "UserTel", str(q, "OldPhone"));
		if (user == null) {
			return reply(4001, null);
		}
		if (!codeHolds(str(q, "NewPhone"), str(q, "Code"))) {
			return reply(4002, null);
		}
		if (find("users", "UserTel", str(q, "NewPhone")) != null) {
			return reply(401, null);
		}
		user.addProperty("UserTel", str(q, "NewPhone"));
		user.addProperty("IsModifyPhone", "1");
		return ok(null);
	}

	// ---- addresses ----

	private static final String[] ADDRESS_KEYS = { "Contactor", "Address", "Phone", "PostCode", "ProvinceId", "CityId", "AreaId" };

	public Object getAddress(JsonObject q) {
		return ok(where("addresses", "UserId", str(q, "UserId")));
	}

	/** Copies the address values, and the names of the ids from the region data, into the row. */
	private void fillAddress(JsonObject row, JsonObject q) {
		for (String key : ADDRESS_KEYS) {
			row.addProperty(key, str(q, key));
		}
		row.addProperty("RealName", str(q, "Contactor"));
		row.addProperty("Province", str(db.getAsJsonObject("regions"), str(q, "ProvinceId")));
		row.addProperty("City", str(db.getAsJsonObject("regions"), str(q, "CityId")));
		row.addProperty("Area", str(db.getAsJsonObject("regions"), str(q, "AreaId")));
	}

	public Object getAddAddress(JsonObject q) {
		if (find("users", "UserId", str(q, "UserId")) == null) {
			return reply(4102, null);
		}
		JsonObject row = new JsonObject();
		row.addProperty("UserAddressId", newId("A"));
		row.addProperty("UserId", str(q, "UserId"));
		row.addProperty("IsDefault", where("addresses", "UserId", str(q, "UserId")).size() == 0 ? "1" : "0");
		fillAddress(row, q);
		table("addresses").add(row);
		return ok(null);
	}

	public Object getEditAddress(JsonObject q) {
		JsonObject row = find("addresses", "UserAddressId", str(q, "UserAddressId"));
		if (row == null) {
			return reply(4103, null);
		}
		fillAddress(row, q);
		return ok(null);
	}

	public Object getDelAddress(JsonObject q) {
		JsonObject row = find("addresses", "UserAddressId", str(q, "UserAddressId"));
		if (row == null) {
			return reply(4103, null);
		}
		if (str(row, "IsDefault").equals("1")) {
			return reply(407, null);
		}
		table("addresses").remove(row);
		return ok(null);
	}

	public Object getSetDefaultAddress(JsonObject q) {
		JsonObject row = find("addresses", "UserAddressId", str(q, "UserAddressId"));
		if (row == null) {
			return reply(4103, null);
		}
		for (JsonElement e : where("addresses", "UserId", str(q, "UserId"))) {
			e.getAsJsonObject().addProperty("IsDefault", e == row ? "1" : "0");
		}
		return ok(null);
	}

	// ---- cars ----

	public Object getBrand(JsonObject q) {
		JsonObject o = ok(table("brands"));
		o.addProperty("count", table("brands").size());
		return o;
	}

	public Object getModels(JsonObject q) {
		JsonArray models = where("models", "BrandId", str(q, "BrandId"));
		JsonObject o = ok(models);
		o.addProperty("count", models.size());
		return o;
	}

	public Object getCarGarage(JsonObject q) {
		return ok(where("cars", "UserId", str(q, "UserId")));
	}

	/** Sets a car's values from the request and names its brand and model from their ids. */
	private void fillCar(JsonObject car, JsonObject q, String plateKey) {
		for (String key : new String[] { "CarBrandId", "CarTypeId", "EngineNumber", "CarColor", "LicenceUrl" }) {
			car.addProperty(key, str(q, key));
		}
		car.addProperty("CarNo", str(q, plateKey));
		JsonObject brand = find("brands", "BrandId", str(q, "CarBrandId"));
		JsonObject model = find("models", "CarTypeId", str(q, "CarTypeId"));
		car.addProperty("CarBrandName", brand == null ? "" : str(brand, "BrandName"));
		car.addProperty("CarType", model == null ? "" : str(model, "CarTypeName"));
		if (!str(q, "LicenceUrl").isEmpty()) {
			car.addProperty("Status", "0");
			car.addProperty("IsApprove", "2");
			car.addProperty("CreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		}
	}

	/**
	 * 4111: already in this garage; 4115: under review; 4100: held by another user; 200: free.
	 */
	public Object IsCarNoExist(JsonObject q) {
		for (JsonElement e : where("cars", "CarNo", str(q, "CarNO"))) {
			JsonObject car = e.getAsJsonObject();
			if (str(car, "UserId").equals(str(q, "UserId"))) {
				return reply(4111, null);
			}
			if (str(car, "IsApprove").equals("2")) {
				return reply(4115, null);
			}
		}
		return reply(find("cars", "CarNo", str(q, "CarNO")) == null ? 200 : 4100, null);
	}

	public Object getAddCar(JsonObject q) {
		JsonObject car = new JsonObject();
		car.addProperty("CustomerCarId", newId("K"));
		car.addProperty("UserId", str(q, "UserId"));
		car.addProperty("isDefault", where("cars", "UserId", str(q, "UserId")).size() == 0 ? "1" : "0");
		car.addProperty("Status", "1");
		car.addProperty("IsApprove", "");
		car.addProperty("ApproveTime", "");
		car.addProperty("AuthCase", "");
		fillCar(car, q, "CarNO");
		table("cars").add(car);
		return ok(null);
	}

	public Object getEditCar(JsonObject q) {
		JsonObject car = find("cars", "CustomerCarId", str(q, "CustomerCarId"));
		if (car == null) {
			return reply(4101, null);
		}
		fillCar(car, q, "CarNo");
		return ok(null);
	}

	public Object getSetDefault(JsonObject q) {
		JsonObject car = find("cars", "CustomerCarId", str(q, "CustomerCarId"));
		if (car == null) {
			return reply(4101, null);
		}
		for (JsonElement e : where("cars", "UserId", str(q, "UserId"))) {
			e.getAsJsonObject().addProperty("isDefault", e == car ? "1" : "0");
		}
		return ok(null);
	}

	/** 406: the default car; 4105: a car with an order under way. */
	public Object getDelCar(JsonObject q) {
		JsonObject car = find("cars", "CustomerCarId", str(q, "CustomerCarId"));
		if (car == null) {
			return reply(4101, null);
		}
		if (str(car, "isDefault").equals("1")) {
			return reply(406, null);
		}
		for (JsonElement e : where("orders", "CarId", str(car, "CustomerCarId"))) {
			int status = e.getAsJsonObject().get("OrderStatus").getAsInt();
			if (status >= 1 && status <= 4) {
				return reply(4105, null);
			}
		}
		table("cars").remove(car);
		return ok(null);
	}

	public Object CarAuthProcess(JsonObject q) {
		JsonObject car = find("cars", "CustomerCarId", str(q, "CarId"));
		if (car == null) {
			return reply(4101, null);
		}
		JsonObject data = new JsonObject();
		for (String key : new String[] { "CreateTime", "ApproveTime", "AuthCase", "CarNo" }) {
			data.addProperty(key, str(car, key));
		}
		data.addProperty("Status", str(car, "IsApprove"));
		return ok(data);
	}

	// ---- prices, bookings and payments ----

	private static String money(double value) {
		return String.format("%.2f", value);
	}

	private double price(JsonObject service) {
		return Double.parseDouble(str(service, "Price"));
	}

	/** The user's card at the shop, or null. */
	private JsonObject card(String userId, String shopId) {
		for (JsonElement e : where("cards", "UserId", userId)) {
			if (str(e.getAsJsonObject(), "ShopId").equals(shopId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject defaultCar(String userId) {
		for (JsonElement e : where("cars", "UserId", userId)) {
			if (str(e.getAsJsonObject(), "isDefault").equals("1")) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Members of the shop pay the member price, nine tenths of the price. */
	public Object getServicePrice(JsonObject q) {
		JsonObject service = find("services", "ServiceId", str(q, "ServiceId"));
		JsonObject user = find("users", "UserId", str(q, "UserId"));
		if (service == null) {
			return reply(4008, null);
		}
		JsonObject card = card(str(q, "UserId"), str(q, "ShopId"));
		JsonObject car = defaultCar(str(q, "UserId"));
		JsonObject data = new JsonObject();
		data.addProperty("Price", money(price(service)));
		data.addProperty("RealPrice", money(card == null ? price(service) : price(service) * 0.9));
		data.addProperty("IsMember", card == null ? "0" : "1");
		data.addProperty("MemberBlance", card == null ? "0" : str(card, "Blance"));
		data.addProperty("Coin", user == null ? "0" : str(user, "Coin"));
		data.addProperty("CarId", car == null ? " " : str(car, "CustomerCarId"));
		return ok(data);
	}

	public Object getServiceDetail(JsonObject q) {
		JsonObject service = find("services", "ServiceId", str(q, "ServiceId"));
		if (service == null) {
			return reply(4008, null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("ServiceInfo", service.has("ServiceInfo") ? str(service, "ServiceInfo") : str(service, "ServiceName"));
		data.addProperty("Cycle", str(service, "OperatorTime"));
		data.addProperty("SalePrice", str(service, "Price"));
		data.addProperty("ServiceDetailUrl", "files/service.html");
		data.addProperty("ServiceDetailImg", "/files/service.png");
		return ok(data);
	}

	/** A customer with no card at the shop gets an empty CardId and Balance. */
	public Object getCardBanlance(JsonObject q) {
		JsonObject card = card(str(q, "UserId"), str(q, "ShopId"));
		JsonObject user = find("users", "UserId", str(q, "UserId"));
		JsonObject data = new JsonObject();
		data.addProperty("Balance", card == null ? "" : str(card, "Blance"));
		data.addProperty("Coin", user == null ? "0" : str(user, "Coin"));
		data.addProperty("CardId", card == null ? "" : str(card, "CardId"));
		return ok(data);
	}

	/** The customer's unused coupons that hold at the shop (an empty ShopId holds anywhere). */
	public Object GetCustCouponList(JsonObject q) {
		JsonArray out = new JsonArray();
		for (JsonElement e : where("coupons", "CustId", str(q, "CustId"))) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "Used").equals("0") && (str(c, "ShopId").isEmpty() || str(c, "ShopId").equals(str(q, "ShopId")))) {
				JsonObject row = new JsonObject();
				row.addProperty("Id", str(c, "CustCouponId"));
				for (String key : new String[] { "CouponName", "DiscountValue", "DiscountCeiling", "DiscountType" }) {
					row.addProperty(key, str(c, key));
				}
				out.add(row);
			}
		}
		return ok(out);
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/**
	 * Makes a booking order. A card or coin payment is settled by UpdateAppointModel with no
	 * charge ("Bools" false); the other channels need a charge first.
	 */
	public Object getAppointmentOrder(JsonObject q) {
		JsonObject service = find("services", "ServiceId", str(q, "ServiceId"));
		if (service == null || find("users", "UserId", str(q, "UserId")) == null) {
			return reply(service == null ? 4008 : 4102, null);
		}
		JsonObject order = new JsonObject();
		order.addProperty("OrderId", "O" + (table("orders").size() + 1000));
		order.addProperty("CustId", str(q, "UserId"));
		order.addProperty("ShopId", str(q, "ShopId"));
		order.addProperty("CarId", str(q, "CarId"));
		order.addProperty("OrderType", 1);
		order.addProperty("OrderStatus", 1);
		order.addProperty("TradingState", 2);
		order.addProperty("PayType", str(q, "PayType"));
		order.addProperty("AppointmentTime", str(q, "AppointmentTime"));
		order.addProperty("PlaceTime", now());
		order.addProperty("OrderPrice", str(q, "RealPrice"));
		order.addProperty("SalePrice", str(service, "Price"));
		order.addProperty("ServiceId", str(service, "ServiceId"));
		order.addProperty("ServiceName", str(service, "ServiceName"));
		table("orders").add(order);
		JsonObject data = new JsonObject();
		data.addProperty("OrderId", str(order, "OrderId"));
		data.addProperty("Bools", str(q, "PayType").matches("2|14") ? "false" : "true");
		data.addProperty("PayType", str(q, "PayType"));
		return ok(data);
	}

	/** A record of money spent or added, for the records and the coin history. */
	private void record(String userId, String kind, JsonObject order, double amount) {
		JsonObject r = new JsonObject();
		r.addProperty("PayType", order == null ? "" : str(order, "PayType"));
		r.addProperty("UserId", userId);
		r.addProperty("Kind", kind);
		r.addProperty("ServiceName", order == null ? "" : str(order, "ServiceName"));
		JsonObject shop = order == null ? null : find("shops", "ShopId", str(order, "ShopId"));
		r.addProperty("ShopName", shop == null ? "" : str(shop, "ShopName"));
		r.addProperty("Money", money(amount));
		r.addProperty("CreateTime", now());
		table("records").add(r);
	}

	/**
	 * Settles an order: the amount left after the coupons is taken from the card (PayType 2) or
	 * the coins (14); other channels were paid by their charge. 806: the card or coins do not
	 * cover it.
	 */
	public Object UpdateAppointModel(JsonObject q) {
		JsonObject order = find("orders", "OrderId", str(q, "Id"));
		if (order == null) {
			return reply(4011, null);
		}
		double due = Double.parseDouble(str(order, "OrderPrice"));
		if (q.has("CustCoupon")) {
			for (JsonElement e : q.getAsJsonArray("CustCoupon")) {
				JsonObject used = find("coupons", "CustCouponId", str(e.getAsJsonObject(), "CustCouponId"));
				if (used != null) {
					used.addProperty("Used", "1");
					due -= Double.parseDouble(str(e.getAsJsonObject(), "DiscountMoney"));
				}
			}
		}
		due = Math.max(0, due);
		String userId = str(order, "CustId");
		String payType = str(q, "PayType");
		if (payType.equals("2")) {
			JsonObject card = card(userId, str(order, "ShopId"));
			if (card == null || Double.parseDouble(str(card, "Blance")) < due) {
				return reply(806, null);
			}
			card.addProperty("Blance", money(Double.parseDouble(str(card, "Blance")) - due));
		} else if (payType.equals("14")) {
			JsonObject user = find("users", "UserId", userId);
			if (Double.parseDouble(str(user, "Coin")) < due) {
				return reply(806, null);
			}
			user.addProperty("Coin", money(Double.parseDouble(str(user, "Coin")) - due));
			record(userId, "coin-", order, due);
		}
		order.addProperty("PayType", payType);
		order.addProperty("PaidMoney", money(due));
		order.addProperty("TradingState", 1);
		record(userId, "pay", order, due);
		return ok(null);
	}

	/** A charge for the payment component, in the shape it reads. */
	public Object getPayInfo(JsonObject q) {
		JsonObject charge = new JsonObject();
		charge.addProperty("id", "ch_" + (table("charges").size() + 1));
		charge.addProperty("object", "charge");
		charge.addProperty("order_no", str(q, "Id"));
		charge.addProperty("amount", q.get("amount").getAsDouble());
		charge.addProperty("channel", str(q, "channel"));
		charge.addProperty("currency", str(q, "currency"));
		charge.addProperty("subject", str(q, "subject"));
		charge.addProperty("body", str(q, "body"));
		charge.add("credential", new JsonObject());
		table("charges").add(charge);
		return ok(charge);
	}

	public Object DelayAppointmentv(JsonObject q) {
		JsonObject order = find("orders", "OrderId", str(q, "AppointId"));
		if (order == null) {
			return reply(4011, null);
		}
		order.addProperty("AppointmentTime", str(q, "AppointmentDate"));
		order.addProperty("OrderStatus", 4);
		JsonObject o = ok(null);
		o.addProperty("msg", "Success");
		return o;
	}

	// ---- orders, reviews and complaints ----

	private static int integer(JsonObject q, String key) {
		return q.has(key) ? q.get(key).getAsInt() : 0;
	}

	/** A page of the user's orders, newest first; 4011 when the user has none. */
	public Object OrderList(JsonObject q) {
		JsonArray all = where("orders", "CustId", str(q, "UserId"));
		if (all.size() == 0) {
			return reply(4011, new JsonArray());
		}
		JsonArray rows = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i).getAsJsonObject();
			JsonObject row = new JsonObject();
			for (String key : new String[] { "OrderId", "OrderPrice", "PlaceTime", "ServiceName" }) {
				row.addProperty(key, str(o, key));
			}
			row.addProperty("OrderStatus", integer(o, "OrderStatus"));
			row.addProperty("OrderType", integer(o, "OrderType"));
			row.addProperty("PayStatus", integer(o, "TradingState"));
			rows.add(row);
		}
		return ok(page(rows, q));
	}

	private JsonArray images(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	public Object OrderDetail(JsonObject q) {
		JsonObject o = find("orders", "OrderId", str(q, "OrderId"));
		if (o == null) {
			return reply(4011, null);
		}
		JsonObject shop = find("shops", "ShopId", str(o, "ShopId"));
		JsonObject card = card(str(o, "CustId"), str(o, "ShopId"));
		JsonObject data = new JsonObject();
		data.addProperty("ShopId", str(o, "ShopId"));
		data.addProperty("ShopName", shop == null ? "" : str(shop, "ShopName"));
		data.addProperty("ServiceName", str(o, "ServiceName"));
		data.addProperty("OrderPrice", str(o, "OrderPrice"));
		data.addProperty("SalePrice", str(o, "SalePrice"));
		data.addProperty("AppointmentDate", str(o, "AppointmentTime"));
		data.add("ConstructionTime", o.has("ConstructionTime") ? o.get("ConstructionTime") : com.google.gson.JsonNull.INSTANCE);
		data.addProperty("PayType", str(o, "PayType").isEmpty() ? 0 : Integer.parseInt(str(o, "PayType")));
		data.addProperty("TradingState", integer(o, "TradingState"));
		data.addProperty("OrderStatus", integer(o, "OrderStatus"));
		data.addProperty("CardId", card == null ? "" : str(card, "CardId"));
		data.addProperty("IsCoinPay", shop == null ? "0" : str(shop, "IsCoinPay"));
		data.add("WorkDuration", o.has("WorkDuration") ? o.get("WorkDuration") : com.google.gson.JsonNull.INSTANCE);
		JsonArray products = new JsonArray();
		if (o.has("Products")) {
			products = o.getAsJsonArray("Products");
		} else {
			JsonObject p = new JsonObject();
			p.addProperty("PaidMoney", str(o, "OrderPrice"));
			p.addProperty("SalePice", str(o, "SalePrice"));
			p.addProperty("ServiceId", str(o, "ServiceId"));
			p.addProperty("ServiceName", str(o, "ServiceName"));
			p.addProperty("OrderDetailId", str(o, "OrderId") + "-1");
			p.addProperty("ProType", "1");
			products.add(p);
		}
		data.add("ProductsList", products);
		data.add("ThumbnailBefore", images(o, "BeforeWorkImg"));
		data.add("ThumbnailAfter", images(o, "AfterWorkImg"));
		data.add("BeforeWorkImg", images(o, "BeforeWorkImg"));
		data.add("AfterWorkImg", images(o, "AfterWorkImg"));
		return ok(data);
	}

	public Object isComplain(JsonObject q) {
		JsonObject o = reply(200, new com.google.gson.JsonPrimitive(find("complaints", "OrderId", str(q, "OrderId")) != null ? "true" : "false"));
		o.addProperty("msg", "success");
		return o;
	}

	/** The shop's tags grouped by the stars they go with, one to five. */
	public Object GetShopTags(JsonObject q) {
		JsonArray groups = new JsonArray();
		for (int star = 1; star <= 5; star++) {
			JsonObject group = new JsonObject();
			group.addProperty("StarNum", star);
			group.add("List", where("tags", "Star", "" + star));
			groups.add(group);
		}
		return ok(groups);
	}

	/** Keeps the review on the order and the shop; the order then shows as reviewed. */
	public Object RemarkOrder(JsonObject q) {
		JsonObject o = find("orders", "OrderId", str(q, "OrderId"));
		if (o == null) {
			return reply(4011, null);
		}
		JsonObject review = new JsonObject();
		review.addProperty("ShopId", str(o, "ShopId"));
		review.addProperty("OrderId", str(o, "OrderId"));
		JsonObject user = find("users", "UserId", str(o, "CustId"));
		review.addProperty("NickName", user == null ? "" : str(user, "Nickname"));
		review.addProperty("StarNum", integer(q, "Star"));
		review.addProperty("Content", str(q, "Content"));
		review.addProperty("CreateTime", now());
		JsonArray tags = new JsonArray();
		for (String id : str(q, "Label").split(",")) {
			JsonObject tag = find("tags", "Id", id);
			if (tag != null) {
				tags.add(str(tag, "Content"));
			}
		}
		review.add("TagsContent", tags);
		table("reviews").add(review);
		o.addProperty("OrderStatus", 5);
		JsonObject r = ok(null);
		r.addProperty("msg", "success");
		return r;
	}

	public Object GetFeedbackTags(JsonObject q) {
		JsonObject r = ok(table("feedbackTags"));
		r.addProperty("msg", "success");
		return r;
	}

	public Object Complain(JsonObject q) {
		if (find("orders", "OrderId", str(q, "OrderId")) == null) {
			return reply(4011, null);
		}
		JsonObject c = q.deepCopy();
		c.addProperty("FeebackTime", now());
		c.addProperty("CreateTimeString", "");
		c.addProperty("Content", "");
		c.addProperty("IsAccept", "0");
		table("complaints").add(c);
		JsonObject r = ok(null);
		r.addProperty("msg", "success");
		return r;
	}

	public Object GetComplainDetail(JsonObject q) {
		JsonObject c = find("complaints", "OrderId", str(q, "OrderId"));
		if (c == null) {
			return reply(403, null);
		}
		JsonObject data = new JsonObject();
		for (String key : new String[] { "FeebackTime", "CreateTimeString", "FeedContent", "Content", "IsAccept" }) {
			data.addProperty(key, str(c, key));
		}
		java.util.List<String> reasons = new java.util.ArrayList<>();
		for (String id : str(c, "TagsId").split(";")) {
			JsonObject tag = find("feedbackTags", "Id", id);
			if (tag != null) {
				reasons.add(str(tag, "Content"));
			}
		}
		data.addProperty("TagsId", String.join("、", reasons));
		return ok(data);
	}

	// ---- shop details, reviews, notices, products ----

	private JsonArray page(JsonArray all, JsonObject q) {
		int size = Math.max(1, integer(q, "PageSize"));
		int from = (Math.max(1, integer(q, "PageIndex")) - 1) * size;
		JsonArray out = new JsonArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	public Object ShopData(JsonObject q) {
		JsonObject shop = find("shops", "ShopId", str(q, "ShopId"));
		if (shop == null) {
			return reply(4201, null);
		}
		JsonObject data = shop.deepCopy();
		data.addProperty("ShopCommentCount", "" + where("reviews", "ShopId", str(q, "ShopId")).size());
		return ok(data);
	}

	public Object GetCardType(JsonObject q) {
		return ok(where("cardTypes", "ShopId", str(q, "ShopId")));
	}

	/** The count and average stars of the shop's reviews; this reply names its status "Code". */
	public Object GetShopCommentSummary(JsonObject q) {
		JsonArray reviews = where("reviews", "ShopId", str(q, "ShopId"));
		double sum = 0;
		for (JsonElement e : reviews) {
			sum += e.getAsJsonObject().get("StarNum").getAsInt();
		}
		JsonObject data = new JsonObject();
		data.addProperty("CommentsCount", "" + reviews.size());
		data.addProperty("AvgScore", reviews.size() == 0 ? 0 : Math.round(sum / reviews.size() * 10) / 10.0);
		JsonObject o = new JsonObject();
		o.addProperty("Code", 200);
		o.add("Data", data);
		return o;
	}

	/** Level 1: all reviews, 2: good (4, 5 stars), 3: middling (3), 4: bad (1, 2); newest first. */
	public Object ShopCommentList(JsonObject q) {
		JsonArray reviews = where("reviews", "ShopId", str(q, "ShopId"));
		JsonArray chosen = new JsonArray();
		for (int i = reviews.size() - 1; i >= 0; i--) {
			int star = reviews.get(i).getAsJsonObject().get("StarNum").getAsInt();
			int level = integer(q, "Level");
			if (level <= 1 || level == 2 && star >= 4 || level == 3 && star == 3 || level == 4 && star <= 2) {
				chosen.add(reviews.get(i));
			}
		}
		return ok(page(chosen, q));
	}

	public Object ShopNotice(JsonObject q) {
		return ok(page(where("notices", "ShopId", str(q, "ShopId")), q));
	}

	public Object GoodsList(JsonObject q) {
		return ok(page(table("products"), q));
	}

	// ---- member cards, recharges, coupons, records and coins ----

	public Object findUser(JsonObject q) {
		if (find("users", "UserId", str(q, "UserId")) == null) {
			return reply(4102, null);
		}
		return reply(card(str(q, "UserId"), str(q, "ShopId")) != null ? 4006 : 200, null);
	}

	/** What a card type holds, for the card's details. */
	public Object BuyCombo(JsonObject q) {
		JsonObject content = find("cardContents", "CardTypeId", str(q, "CardTypeId"));
		return content == null ? reply(4104, null) : ok(content);
	}

	/** A card bought but not yet paid; UpdateVipState gives it to the user. */
	public Object getOpenCard(JsonObject q) {
		JsonObject type = find("cardTypes", "CardTypeId", str(q, "CardId"));
		if (type == null || find("users", "UserId", str(q, "UserId")) == null) {
			return reply(type == null ? 4104 : 4102, null);
		}
		JsonObject pending = q.deepCopy();
		pending.addProperty("Id", newId("V"));
		pending.addProperty("Amount", str(type, "ChargeAmt"));
		pending.addProperty("Give", "0");
		table("pending").add(pending);
		return ok(new com.google.gson.JsonPrimitive(str(pending, "Id")));
	}

	public Object UpdateVipState(JsonObject q) {
		JsonObject pending = find("pending", "Id", str(q, "Id"));
		if (pending == null) {
			return reply(4104, null);
		}
		JsonObject type = find("cardTypes", "CardTypeId", str(pending, "CardId"));
		JsonObject shop = find("shops", "ShopId", str(pending, "ShopId"));
		JsonObject card = new JsonObject();
		card.addProperty("CardId", "C" + (table("cards").size() + 1));
		card.addProperty("UserId", str(pending, "UserId"));
		card.addProperty("ShopId", str(pending, "ShopId"));
		card.addProperty("CardTypeId", str(type, "CardTypeId"));
		card.addProperty("CardName", str(type, "CardTypeName"));
		card.addProperty("Brand", shop == null ? "" : str(shop, "ShopName"));
		card.addProperty("Blance", money(Double.parseDouble(str(pending, "Amount"))));
		table("cards").add(card);
		table("pending").remove(pending);
		return ok(null);
	}

	public Object getUserCardList(JsonObject q) {
		return ok(where("cards", "UserId", str(q, "UserId")));
	}

	/** The recharge tiers of the card's type. */
	public Object getChargePrice(JsonObject q) {
		JsonObject card = find("cards", "CardId", str(q, "CardId"));
		if (card == null) {
			return reply(4104, null);
		}
		return ok(where("chargeTiers", "CardTypeId", str(card, "CardTypeId")));
	}

	public Object getCardRecharge(JsonObject q) {
		JsonObject tier = find("chargeTiers", "RsId", str(q, "RechargeSetId"));
		if (tier == null || find("cards", "CardId", str(q, "CardId")) == null) {
			return reply(4007, null);
		}
		JsonObject pending = q.deepCopy();
		pending.addProperty("Id", newId("R"));
		pending.addProperty("Amount", str(tier, "RsRechargeAmt"));
		pending.addProperty("Give", str(tier, "RsGiveAmt"));
		table("pending").add(pending);
		return ok(new com.google.gson.JsonPrimitive(str(pending, "Id")));
	}

	/** A paid recharge: the card gains the amount and the bonus. */
	public Object UpdateMemberRecord(JsonObject q) {
		JsonObject pending = find("pending", "Id", str(q, "Id"));
		if (pending == null) {
			return reply(4007, null);
		}
		JsonObject card = find("cards", "CardId", str(pending, "CardId"));
		double added = Double.parseDouble(str(pending, "Amount")) + Double.parseDouble(str(pending, "Give"));
		card.addProperty("Blance", money(Double.parseDouble(str(card, "Blance")) + added));
		JsonObject order = new JsonObject();
		order.addProperty("ServiceName", "会员卡充值");
		order.addProperty("ShopId", str(card, "ShopId"));
		record(str(card, "UserId"), "recharge", order, added);
		table("pending").remove(pending);
		return ok(null);
	}

	public Object GetCustCouponAllList(JsonObject q) {
		JsonArray all = new JsonArray();
		for (JsonElement e : where("coupons", "CustId", str(q, "CustId"))) {
			JsonObject c = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			for (String key : new String[] { "UseDate", "CouponName", "ProductName", "CouponId", "CustCouponId", "MarkName" }) {
				row.addProperty(key, str(c, key));
			}
			row.addProperty("DisCountCeiling", str(c, "DiscountCeiling"));
			row.addProperty("DisCountType", str(c, "DiscountType"));
			row.addProperty("DisCountValue", str(c, "DiscountValue"));
			all.add(row);
		}
		return ok(page(all, q));
	}

	/** The user's spending and recharges by month, newest first: 1 paid otherwise, 2 by card. */
	public Object UsageRecord(JsonObject q) {
		JsonArray out = new JsonArray();
		JsonArray records = where("records", "UserId", str(q, "UserId"));
		for (int i = records.size() - 1; i >= 0; i--) {
			JsonObject r = records.get(i).getAsJsonObject();
			if (str(r, "Kind").startsWith("coin")) {
				continue;
			}
			boolean recharge = str(r, "Kind").equals("recharge");
			JsonObject row = new JsonObject();
			row.addProperty("CardName", "");
			row.addProperty("UsageDetail", str(r, "ShopName") + " " + str(r, "ServiceName"));
			row.addProperty("UsagePrice", (recharge ? "+" : "-") + str(r, "Money"));
			row.addProperty("UsageType", recharge || str(r, "PayType").equals("2") ? 2 : 1);
			row.addProperty("UsageDate", str(r, "CreateTime"));
			row.addProperty("UsageDateShort", str(r, "CreateTime").substring(0, 7));
			out.add(row);
		}
		return ok(out);
	}

	/** The user's coin history: 1 coins gained, 3 coins spent. */
	public Object GetBalanceListByCustId(JsonObject q) {
		JsonArray out = new JsonArray();
		for (JsonElement e : where("records", "UserId", str(q, "UserId"))) {
			JsonObject r = e.getAsJsonObject();
			if (!str(r, "Kind").startsWith("coin")) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("ServiceName", str(r, "ServiceName"));
			row.addProperty("ShopName", str(r, "ShopName"));
			row.addProperty("Balance", str(r, "Money"));
			row.addProperty("CreateTime", str(r, "CreateTime"));
			row.addProperty("Type", str(r, "Kind").equals("coin+") ? "1" : "3");
			out.add(row);
		}
		return ok(page(out, q));
	}

	/** The charge request the older card screen posts by itself. */
	public Object GetPayInfo(JsonObject q) {
		return getPayInfo(q);
	}

	// ---- messages ----

	public Object GetPushRecord(JsonObject q) {
		return ok(where("pushes", "CustId", str(q, "CustId")));
	}

	public Object DelPushMsg(JsonObject q) {
		JsonObject push = find("pushes", "Id", str(q, "Id"));
		if (push == null) {
			return reply(403, null);
		}
		table("pushes").remove(push);
		return ok(null);
	}

	public Object DelPushMessages(JsonObject q) {
		for (JsonElement e : q.getAsJsonArray("List")) {
			JsonObject push = find("pushes", "Id", str(e.getAsJsonObject(), "Id"));
			if (push != null) {
				table("pushes").remove(push);
			}
		}
		return ok(null);
	}

	/** The message centre: the messages sent to the user (to everyone for an empty id), as "data". */
	public Object getMessageList(JsonObject q) {
		JsonArray out = new JsonArray();
		for (JsonElement e : where("pushes", "CustId", str(q, "UserId"))) {
			JsonObject row = new JsonObject();
			row.addProperty("MsgTitle", str(e.getAsJsonObject(), "Title"));
			row.addProperty("MsgConent", str(e.getAsJsonObject(), "Content"));
			out.add(row);
		}
		JsonObject o = reply(200, null);
		o.add("data", out);
		return o;
	}
}
