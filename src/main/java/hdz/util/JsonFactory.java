/*
 * Parses JSON object text into a DataMap with fastjson, or returns null for input
 * Function.isNullOrEmpty flags.
 */
package hdz.util;

import com.alibaba.fastjson.JSON;

import hdz.base.DataMap;
import hdz.base.Function;

public class JsonFactory {
	public static DataMap getMap(String json) {
		if (Function.isNullOrEmpty(json) )  return null;
		
        return JSON.parseObject(json,  DataMap.class); 
	}
}
