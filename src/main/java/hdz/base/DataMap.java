/*
 * A String-keyed map that hands every Map call to one backing map, chosen by a factory method or
 * constructor, and adds chainable setters, typed getters and loaders that fill it from query
 * strings, CSS-style declarations or a bean's public fields and getters. The typed getters read
 * the raw value with get and pass it, with a default, to ConvertHelp. The copy and case-changing
 * methods always build a new HashMap-backed DataMap, whatever map backs this one. dispose only
 * clears the entries.
 */
package hdz.base;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class DataMap implements Map<String, Object>, IDisposable, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set through setNodeName, which returns this so it can be chained after create.
	 */
	public String NodeName = "map";

	public static DataMap create() {
		return new DataMap();
	}

	public static DataMap create(String nodeName) {
		return new DataMap().setNodeName(nodeName);
	}

	public static DataMap createWithHashMap() {
		return new DataMap(new HashMap<String, Object>(10));
	}

	public static DataMap createWithTreeMap() {
		return new DataMap(new TreeMap<String, Object>());
	}

	public static DataMap createWithLinkedHashMap() {
		return new DataMap(new LinkedHashMap<String, Object>());
	}

	public static DataMap createWithConcurrentHashMap() {
		return new DataMap(new ConcurrentHashMap<String, Object>(10));
	}

	public static DataMap createWithConcurrentSkipListMap() {
		return new DataMap(new ConcurrentSkipListMap<String, Object>());
	}

	public DataMap() {
		theDataMap = new HashMap<String, Object>();
	}

	public DataMap(int initialCapacity) {
		theDataMap = new HashMap<String, Object>(initialCapacity);
	}

	/**
	 * The given map becomes the backing store without a copy, so changes made through either one
	 * show in both.
	 */
	public DataMap(Map<String, Object> dataMap) {
		theDataMap = dataMap;
	}

	public DataMap setNodeName(String nodeName) {
		NodeName = nodeName;
		return this;
	}

	public String getNodeName() {
		return NodeName;
	}

	@Override
	public void dispose() {
		clear();
	}

	public DataMap set(String key, Object v) {
		put(key, v);
		return this;
	}

	public DataMap delete(String key) {
		remove(key);
		return this;
	}

	/**
	 * The copy is shallow: values are shared and only the key-to-value links are new.
	 */
	public DataMap copy() {
		DataMap t = new DataMap();
		t.putAll(this);
		return t;
	}

	/**
	 * Keys that differ only in case collapse to one, and the entry iterated last wins; for example
	 * "a" and "A" leave a single "A" whose value depends on the backing map's order.
	 */
	public DataMap toUpperCaseKeys() {
		DataMap t = new DataMap();
		for (Map.Entry<String, Object> i : this.entrySet()) {
			t.put(i.getKey().toUpperCase(), i.getValue());
		}
		return t;
	}

	public DataMap toLowerCaseKeys() {
		DataMap t = new DataMap();
		for (Map.Entry<String, Object> i : this.entrySet()) {
			t.put(i.getKey().toLowerCase(), i.getValue());
		}
		return t;
	}

	/**
	 * Only non-null String values are carried over, so entries holding numbers, lists or null are
	 * not in the result.
	 */
	@SuppressWarnings("unchecked")
	public DataMap toUpperCaseValues() {
		DataMap t = new DataMap();
		for (Map.Entry<String, Object> i : this.entrySet()) {
			if (i.getValue() != null && i.getValue() instanceof String) {
				t.put(i.getKey(), i.getValue().toString().toUpperCase());
			}
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	public DataMap toLowerCaseValues() {
		DataMap t = new DataMap();
		for (Map.Entry<String, Object> i : this.entrySet()) {
			if (i.getValue() != null && i.getValue() instanceof String) {
				t.put(i.getKey(), i.getValue().toString().toLowerCase());
			}
		}
		return t;
	}

	public String getParameter(String key) {
		return getParameter(key, null);
	}

	public String getParameter(String key, String defValue) {
		Object o = get(key);
		if (o == null)
			return defValue;
		// A list value gives its first value, or defValue when it has none.
		if (o instanceof List<?>) {
			List<?> l = List.class.cast(o);
			return l.isEmpty() || l.get(0) == null ? defValue : l.get(0).toString();
		}
		return o.toString();
	}

	/**
	 * Returns null both when the key is missing and when the value is not an instance of type, so
	 * callers cannot tell the two cases apart.
	 */
	public <T> T getObject(String key, Class<T> type) {
		Object t = get(key);
		if (t != null && type.isAssignableFrom(t.getClass())) {
			return type.cast(t);
		}
		return null;
	}

	/**
	 * A single non-list value gives a one-element array, a list gives one string per element with
	 * null elements left as null, and a missing key gives null rather than an empty array.
	 */
	public String[] getParameterValues(String key) {
		Object o = get(key);
		if (o == null)
			return null;
		if (!(o instanceof List<?>))
			return new String[] { o.toString() };
		List<?> l = List.class.cast(o);
		String[] vals = new String[l.size()];
		for (int i = 0; i < l.size(); i++)
			vals[i] = l.get(i) == null ? null : l.get(i).toString();
		return vals;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		Object o = get(key);
		return ConvertHelp.objectToString(o, defaultValue);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Object o = get(key);
		return ConvertHelp.objectToInt32(o, defaultValue);
	}

	public boolean getBoolean(String key) {
		// The Boolean overload is called with false boxed, so ConvertHelp always receives a
		// non-null default from here.
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, Boolean defaultValue) {
		Object o = get(key);
		return ConvertHelp.objectToBoolean(o, defaultValue);
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double defaultValue) {
		Object o = get(key);
		return ConvertHelp.objectToDouble(o, defaultValue);
	}

	public long getLong(String key) {
		return getLong(key, 0l);
	}

	public long getLong(String key, long defaultValue) {
		Object o = get(key);
		return ConvertHelp.objectToLong(o, defaultValue);
	}

	public float getFloat(String key) {
		return getFloat(key, 0f);
	}

	public float getFloat(String key, float defaultValue) {
		Object o = get(key);
		return ConvertHelp.objectToFloat(o, defaultValue);
	}

	/**
	 * Entries from m overwrite any existing values under the same keys.
	 */
	public DataMap withStringXMap(Map<String, Object> m) {
		putAll(m);
		return this;
	}

	public DataMap withFormString(String formString) {
		if (formString == null) {
			return this;
		}
		// only the query part after '?' is parsed
		if (formString.indexOf('?') > 0) {
			formString = formString.substring(formString.indexOf('?') + 1);
		}
		// Later pairs overwrite earlier ones, so "a=1&a=2" leaves "a" mapped to "2".
		String[] strings = formString.split("&");
		for (String string : strings) {
			int pos = string.indexOf("=");
			// Requiring pos > 0 skips pairs with no '=' or an empty name, such as "flag" or "=x";
			// the name is trimmed but the value is only passed through Function.urlDecode.
			if (pos > 0) {
				String name = string.substring(0, pos);
				String value = Function.urlDecode(string.substring(pos + 1), "UTF-8");
				put(name.trim(), value);
			}
		}
		return this;
	}

	public DataMap withCssString(String cssString) {
		if (cssString == null) {
			return this;
		}
		// For "color: red;width:10px" the keys become "color" and "width" with values " red" and
		// "10px": names are trimmed and values keep their spaces.
		String[] strings = cssString.split(";");
		for (String string : strings) {
			int pos = string.indexOf(":");
			// Parts with no ':' or with ':' first, including the empty part after a trailing ';',
			// are skipped.
			if (pos > 0) {
				String name = string.substring(0, pos);
				String value = string.substring(pos + 1);
				put(name.trim(), value);
			}
		}
		return this;
	}

	/**
	 * Public non-static fields are read first, then every public non-static method without
	 * parameters whose name starts with "get"; null values are skipped. A getter key drops the
	 * prefix, so getName gives "Name" and getClass gives "Class". A getter value replaces a field value under the same key.
	 * Any reflection failure is rethrown as MessageException with 500.
	 */
	public DataMap withBeanItem(Object bean) {
		try {
			Field[] fields = bean.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (Modifier.isStatic(field.getModifiers()))
					continue;

				Object value = field.get(bean);
				if (value == null)
					continue;
				put(field.getName(), value);
			}

			Method[] methods = bean.getClass().getMethods();

			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (Modifier.isStatic(method.getModifiers()))
					continue;
				if (!method.getName().startsWith("get") || method.getParameterTypes().length > 0)
					continue;
				Object value = method.invoke(bean);
				if (value == null)
					continue;
				put(method.getName().substring(3), value);

			}
			return this;
		} catch (Exception e) {
			throw new MessageException(500, e);
		}
	}

	/**
	 * Each pair is prefixed with '&', so a map holding a=1 and b=2 gives "&a=1&b=2" in key-set
	 * order, and an empty map gives "". Values are read through getString, so a missing value is
	 * passed to urlEncode as null.
	 */
	public String toFormString()
	{
		StringBuilder sb = new StringBuilder();
		for (String key : keySet()) {
			sb.append("&" + key + "=" + Function.urlEncode(getString(key), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Every Map method below reads and writes only this field; a null map given to the Map
	 * constructor would make each of them throw NullPointerException.
	 */
	private volatile Map<String, Object> theDataMap = null;

	@Override
	public int size() {
		return theDataMap.size();
	}

	@Override
	public boolean isEmpty() {
		return theDataMap.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return theDataMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return theDataMap.containsValue(value);
	}

	@Override
	public Object get(Object key) {
		return theDataMap.get(key);
	}

	@Override
	public Object put(String key, Object value) {
		return theDataMap.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		return theDataMap.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		theDataMap.putAll(m);
	}

	@Override
	public void clear() {
		theDataMap.clear();
	}

	@Override
	public Set<String> keySet() {
		return theDataMap.keySet();
	}

	@Override
	public Collection<Object> values() {
		return theDataMap.values();
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return theDataMap.entrySet();
	}

	/**
	 * Returns null when the value is missing or is a plain Map that is not a DataMap.
	 */
	public DataMap getDataMap(String key) {
		return getObject(key, DataMap.class);
	}

}
