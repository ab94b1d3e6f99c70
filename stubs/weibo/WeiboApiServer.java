/*
 * Stand-in for the Weibo open API, which can't be reached here: a small HTTP server on 127.0.0.1
 * serving the two calls WeiboService makes, 2/friendships/friends.json (a user's friends, paged by
 * cursor) and 2/suggestions/users/hot.json (the hot users of a category), from the users it holds.
 * Both check the access token. WeiboService reads its address from the system property
 * weibo.api.host once, so a run sets that property to http://127.0.0.1:PORT before the app starts
 * and gives the server the same port.
 */
package weibo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboApiServer {

	/** Friends returned on one page. */
	public static final int PAGE_SIZE = 50;

	private final HttpServer mServer;
	/** access token → uid of the account it was issued to. */
	private final Map<String, String> mTokens = new HashMap<String, String>();
	/** uid → that user's friends, each {idstr, screen_name}. */
	private final Map<String, List<String[]>> mFriends = new HashMap<String, List<String[]>>();
	/** category → its hot users. */
	private final Map<String, List<String[]>> mHotUsers = new HashMap<String, List<String[]>>();
	/** The friends page at this cursor fails as a dropped network would; -1 for none. */
	private int mDroppedPage = -1;

	public WeiboApiServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/2/friendships/friends.json", ex -> answer(ex, true));
		mServer.createContext("/2/suggestions/users/hot.json", ex -> answer(ex, false));
		mServer.start();
	}

	public synchronized void addToken(String accessToken, String uid) {
		mTokens.put(accessToken, uid);
	}

	public synchronized void addFriend(String uid, String idstr, String screenName) {
		list(mFriends, uid).add(new String[] { idstr, screenName });
	}

	public synchronized void addHotUser(String category, String idstr, String screenName) {
		list(mHotUsers, category).add(new String[] { idstr, screenName });
	}

	/** From now on the friends page at this cursor fails (status 503); -1 serves every page again. */
	public synchronized void dropPage(int cursor) {
		mDroppedPage = cursor;
	}

	public void stop() {
		mServer.stop(0);
	}

	private static List<String[]> list(Map<String, List<String[]>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<String[]>());
		}
		return map.get(key);
	}

	private synchronized void answer(HttpExchange ex, boolean friends) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int status = 200;
		String body;
		try {
			String owner = mTokens.get(query.get("access_token"));
			if (owner == null) {
				status = 403;
				body = new JSONObject().put("error", "invalid_access_token").put("error_code", 21332).toString();
			} else if (friends && String.valueOf(mDroppedPage).equals(query.get("cursor"))) {
				status = 503;
				body = new JSONObject().put("error", "service_unavailable").toString();
			} else if (friends) {
				List<String[]> all = list(mFriends, query.get("uid"));
				int cursor = query.containsKey("cursor") ? Integer.parseInt(query.get("cursor")) : 0;
				int end = Math.min(all.size(), cursor + PAGE_SIZE);
				body = new JSONObject().put("users", users(all.subList(Math.min(cursor, end), end)))
						.put("next_cursor", end < all.size() ? end : 0).toString();
			} else {
				body = users(list(mHotUsers, query.get("category"))).toString();
			}
		} catch (JSONException | NumberFormatException e) {
			status = 400;
			body = "{\"error\":\"" + e.getMessage() + "\"}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONArray users(List<String[]> users) throws JSONException {
		JSONArray array = new JSONArray();
		for (String[] user : users) {
			array.put(new JSONObject().put("idstr", user[0]).put("screen_name", user[1]));
		}
		return array;
	}
}
