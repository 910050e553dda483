/*
 * Stand-in for the product catalogs that the two stores keep on their servers: both
 * stand-in stores read the same products (productId, title, description, price) from
 * store-catalog.json on the classpath.
 */
package stores;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCatalog {
	private static final Map<String, Map<String, String>> products = load();

	public static Map<String, String> find(String productId) {
		return products.get(productId);
	}

	private static Map<String, Map<String, String>> load() {
		try {
			InputStream in = StoreCatalog.class.getClassLoader().getResourceAsStream("store-catalog.json");
			JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			Map<String, Map<String, String>> products = new LinkedHashMap<String, Map<String, String>>();
			for (int i = 0; i < array.length(); ++i) {
				JSONObject object = array.getJSONObject(i);
				Map<String, String> product = new LinkedHashMap<String, String>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					product.put(key, object.getString(key));
				}
				products.put(product.get("productId"), product);
			}
			return products;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read store-catalog.json", e);
		}
	}
}
