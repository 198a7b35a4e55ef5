// Stand-in for the host app's archive object: named, typed fields; a missing or other-typed field reads as 0 / false / null.
package com.dianping.archive;

import java.util.HashMap;

public class DPObject {
	private final String name;
	private final HashMap<String, Object> fields;

	public DPObject() {
		this(null);
	}

	public DPObject(String name) {
		this(name, new HashMap<String, Object>());
	}

	private DPObject(String name, HashMap<String, Object> fields) {
		this.name = name;
		this.fields = fields;
	}

	public Editor edit() {
		return new Editor();
	}

	private <T> T get(String key, Class<T> type) {
		Object value = fields.get(key);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public int getInt(String key) {
		Integer value = get(key, Integer.class);
		return value == null ? 0 : value;
	}

	public boolean getBoolean(String key) {
		Boolean value = get(key, Boolean.class);
		return value != null && value;
	}

	public String getString(String key) {
		return get(key, String.class);
	}

	public DPObject[] getArray(String key) {
		return get(key, DPObject[].class);
	}

	public int[] getIntArray(String key) {
		return get(key, int[].class);
	}

	public String[] getStringArray(String key) {
		return get(key, String[].class);
	}

	/** Collects changes on a copy; generate() gives the new object and leaves the old one as it was. */
	public class Editor {
		private final HashMap<String, Object> values = new HashMap<String, Object>(fields);

		private Editor put(String key, Object value) {
			values.put(key, value);
			return this;
		}

		public Editor putInt(String key, int value) {
			return put(key, value);
		}

		public Editor putBoolean(String key, boolean value) {
			return put(key, value);
		}

		public Editor putString(String key, String value) {
			return put(key, value);
		}

		public Editor putArray(String key, DPObject[] value) {
			return put(key, value);
		}

		public Editor putIntArray(String key, int[] value) {
			return put(key, value);
		}

		public Editor putStringArray(String key, String[] value) {
			return put(key, value);
		}

		public DPObject generate() {
			return new DPObject(name, values);
		}
	}
}
