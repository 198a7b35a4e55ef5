// Replacement for the product list server, which can't be had here. It reads the JSON catalog shipped
// in stubs/ (the system property "catalog" may name another file) and computes each answer from the
// request: the city's products narrowed by category, region, photo location (where the category has
// photo locations) and the side panel's tags and switches, sorted and paged, with the filter lists
// marking the request's choices (Type 1). The catalog is read for each request, so a changed file counts.
package com.dianping.dataservice.mapi;

import android.net.Uri;

import com.dianping.archive.DPObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

final class ListServer {
	static final String LIST_PATH = "weddingproductlist.bin";
	static final int PAGE_SIZE = 10;

	private ListServer() {
	}

	/** The answer to the request at this URL, or null when none can be made (unknown request, bad parameter). */
	static DPObject answer(String url) {
		Uri uri = Uri.parse(url);
		if (!LIST_PATH.equals(uri.getPath())) {
			return null;
		}
		try {
			return list(uri, readCatalog());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static DPObject list(Uri uri, DPObject catalog) {
		int cityId = Integer.parseInt(uri.getQueryParameter("cityid"));
		int page = Integer.parseInt(uri.getQueryParameter("page"));
		if (page < 1) {
			throw new NumberFormatException("page " + page);
		}
		int categoryId = Integer.parseInt(param(uri, "categoryid", "0"));
		String parentId = uri.getQueryParameter("parentcategoryid");
		String regionId = param(uri, "regionid", "0");
		String sortId = param(uri, "sortid", "0");
		String photoLoc = uri.getQueryParameter("photoloc");
		HashMap<String, String> choices = parseParameters(uri.getQueryParameter("parameters"));

		HashMap<Integer, DPObject> categories = new HashMap<Integer, DPObject>();
		for (DPObject category : catalog.getArray("CategoryList")) {
			categories.put(category.getInt("ID"), category);
		}
		DPObject category = categories.get(categoryId);
		DPObject sort = find(catalog.getArray("SortList"), sortId);
		String error = null;
		if (category == null || (parentId != null && Integer.parseInt(parentId) != category.getInt("ParentID"))) {
			error = "没有找到该分类";
		} else if (find(catalog.getArray("RegionList"), regionId) == null) {
			error = "没有找到该区域";
		} else if (sort == null) {
			error = "不支持该排序";
		}
		int topId = category == null ? -1 : category.getInt("ParentID") == 0 ? categoryId : category.getInt("ParentID");

		int coverStyle = category == null ? 0 : category.getInt("CoverStyleType");
		DPObject.Editor answer = new DPObject("WeddingProductList").edit()
				.putInt("CoverStyleType", coverStyle == 0 ? 1 : coverStyle)
				.putArray("RegionList", markById(catalog.getArray("RegionList"), regionId))
				.putArray("CategoryList", markById(catalog.getArray("CategoryList"), String.valueOf(categoryId)))
				.putArray("SortList", markById(catalog.getArray("SortList"), sortId));

		// The side panel's dropdowns (first option chosen unless the parameters name another) and switches.
		ArrayList<DPObject> groups = new ArrayList<DPObject>();
		ArrayList<String> wantedTags = new ArrayList<String>();
		for (DPObject group : applying(catalog.getArray("TagGroupList"), topId)) {
			DPObject[] options = group.getArray("TagList");
			String chosen = choices.get(String.valueOf(group.getInt("ID")));
			int index = 0;
			for (int i = 0; chosen != null && i < options.length; i++) {
				if (chosen.equals(options[i].getString("Name"))) {
					index = i;
				}
			}
			DPObject[] marked = new DPObject[options.length];
			for (int i = 0; i < options.length; i++) {
				marked[i] = options[i].edit().putInt("Type", i == index ? 1 : 0).generate();
			}
			if (index > 0) {
				wantedTags.add(options[index].getString("Name"));
			}
			groups.add(group.edit().putArray("TagList", marked).generate());
		}
		ArrayList<DPObject> switches = new ArrayList<DPObject>();
		ArrayList<String> wantedSwitches = new ArrayList<String>();
		for (DPObject tag : applying(catalog.getArray("FilterTagGroupList"), topId)) {
			boolean on = "1".equals(choices.get(tag.getString("ID")));
			if (on) {
				wantedSwitches.add(tag.getString("ID"));
			}
			switches.add(tag.edit().putInt("Type", on ? 1 : 0).generate());
		}
		answer.putArray("TagGroupList", groups.toArray(new DPObject[0]))
				.putArray("FilterTagGroupList", switches.toArray(new DPObject[0]));

		String[] places = category == null ? null : category.getStringArray("PhotoLocList");
		if (places != null) {
			DPObject[] photoLocs = new DPObject[places.length];
			for (int i = 0; i < places.length; i++) {
				photoLocs[i] = new DPObject("PhotoLoc").edit().putString("Name", places[i])
						.putInt("Type", places[i].equals(photoLoc) ? 1 : 0).generate();
			}
			answer.putArray("PhotoLocList", photoLocs);
		}
		if (error != null) {
			return answer.putString("ErrorMsg", error).putArray("List", new DPObject[0]).generate();
		}

		ArrayList<DPObject> found = new ArrayList<DPObject>();
		for (DPObject product : catalog.getArray("Products")) {
			DPObject own = categories.get(product.getInt("CategoryID"));
			if (product.getInt("CityID") == cityId
					&& (categoryId == 0 || product.getInt("CategoryID") == categoryId
							|| (own != null && own.getInt("ParentID") == categoryId))
					&& ("0".equals(regionId) || regionId.equals(product.getString("RegionID")))
					&& (places == null || photoLoc == null || photoLoc.equals(product.getString("PhotoLoc")))
					&& holdsAll(product.getStringArray("Tags"), wantedTags)
					&& holdsAll(product.getStringArray("Switches"), wantedSwitches)) {
				found.add(product);
			}
		}
		final String key = sort.getString("Key");
		if (key != null) {
			final int direction = sort.getBoolean("Desc") ? -1 : 1;
			Collections.sort(found, new Comparator<DPObject>() {
				@Override
				public int compare(DPObject a, DPObject b) {
					return direction * Integer.compare(a.getInt(key), b.getInt(key));
				}
			});
		}
		int from = Math.min((page - 1) * PAGE_SIZE, found.size());
		int to = Math.min(from + PAGE_SIZE, found.size());
		return answer.putArray("List", found.subList(from, to).toArray(new DPObject[0]))
				.putBoolean("IsEnd", to == found.size()).generate();
	}

	private static String param(Uri uri, String name, String missing) {
		String value = uri.getQueryParameter(name);
		return value == null ? missing : value;
	}

	/** "5:A;;x:1" gives 5 → A and x → 1: a dropdown's chosen option name, a switch's state. */
	private static HashMap<String, String> parseParameters(String parameters) {
		HashMap<String, String> choices = new HashMap<String, String>();
		for (String part : parameters == null ? new String[0] : parameters.split(";")) {
			int colon = part.indexOf(':');
			if (colon > 0) {
				choices.put(part.substring(0, colon), part.substring(colon + 1));
			}
		}
		return choices;
	}

	/** The ID of an entry read as a string, whether the catalog gives it as a string or a number. */
	private static String id(DPObject item) {
		return item.getString("ID") != null ? item.getString("ID") : String.valueOf(item.getInt("ID"));
	}

	private static DPObject find(DPObject[] items, String id) {
		for (DPObject item : items) {
			if (id.equals(id(item))) {
				return item;
			}
		}
		return null;
	}

	private static DPObject[] markById(DPObject[] items, String id) {
		DPObject[] marked = new DPObject[items.length];
		for (int i = 0; i < items.length; i++) {
			marked[i] = items[i].edit().putInt("Type", id.equals(id(items[i])) ? 1 : 0).generate();
		}
		return marked;
	}

	/** The entries whose CategoryIDs hold this top category. */
	private static ArrayList<DPObject> applying(DPObject[] items, int topCategoryId) {
		ArrayList<DPObject> result = new ArrayList<DPObject>();
		for (DPObject item : items) {
			int[] categoryIds = item.getIntArray("CategoryIDs");
			for (int i = 0; categoryIds != null && i < categoryIds.length; i++) {
				if (categoryIds[i] == topCategoryId) {
					result.add(item);
					break;
				}
			}
		}
		return result;
	}

	private static boolean holdsAll(String[] held, ArrayList<String> wanted) {
		return wanted.isEmpty() || (held != null && Arrays.asList(held).containsAll(wanted));
	}

	private static DPObject readCatalog() {
		String file = System.getProperty("catalog");
		try {
			InputStream in = file != null ? new FileInputStream(file)
					: ListServer.class.getResourceAsStream("/wedding-catalog.json");
			try {
				return (DPObject) value(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			} finally {
				in.close();
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("catalog unreadable: " + (file != null ? file : "wedding-catalog.json"), e);
		}
	}

	/** JSON objects become DPObjects; arrays of objects, ints or strings become DPObject[], int[] or String[]. */
	private static Object value(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			DPObject.Editor editor = new DPObject().edit();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = value(object.get(key));
				if (value instanceof Integer) {
					editor.putInt(key, (Integer) value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else if (value instanceof String) {
					editor.putString(key, (String) value);
				} else if (value instanceof int[]) {
					editor.putIntArray(key, (int[]) value);
				} else if (value instanceof String[]) {
					editor.putStringArray(key, (String[]) value);
				} else if (value instanceof DPObject[]) {
					editor.putArray(key, (DPObject[]) value);
				}
			}
			return editor.generate();
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			Object first = array.length() == 0 ? null : array.get(0);
			Object result = first instanceof Integer ? new int[array.length()]
					: first instanceof String ? new String[array.length()] : new DPObject[array.length()];
			for (int i = 0; i < array.length(); i++) {
				java.lang.reflect.Array.set(result, i, value(array.get(i)));
			}
			return result;
		}
		return json;
	}
}
