/*
 * Maps a flat server XML fragment onto a new bean by reflection. getXmlObject strips any
 * declaration, wraps the rest in a synthetic root and walks it with a pull parser, collecting the
 * text of each top-level element. It hands each leaf element to setValue, which looks up a
 * one-argument String or int setter by name.
 */
package com.alletec.ppk365.utils;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Method;

/**
 * 解析服务器返回的XML片段 (无声明、无根元素), 例如
 * <isSuccess>1</isSuccess><Info>...</Info><items><item>...</item></items>
 */
public class XmlParse {
	private static final String TAG = "XmlParse";

	/**
	 * 新建一个 clazz 的对象, 片段中每个顶层的叶子元素 <name>v</name> 交给 setter
	 * "set" + name (首字母大写): String 参数得到文本 (去掉首尾空白), int/Integer 参数得到数值.
	 * 没有对应 setter 的元素、含子元素的元素 (如 items) 被跳过.
	 * xml 为null或无法解析时返回的对象只含已读到的值 (字段保持初始值).
	 * clazz 需要有公开的无参构造方法.
	 */
	public static <T> T getXmlObject(String xml, Class<T> clazz) {
		T object;
		try {
			object = clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
		}
		if (xml == null) {
			return object;
		}
		String body = xml.trim();
		if (body.startsWith("<?xml")) { // 去掉XML声明
			int end = body.indexOf("?>");
			body = end < 0 ? "" : body.substring(end + 2);
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The synthetic root puts every top-level element at depth 2 and makes a fragment of
			// several siblings well-formed.
			parser.setInput(new StringReader("<root>" + body + "</root>"));
			String name = null; // 当前顶层元素的名称
			boolean isLeaf = true;
			StringBuilder text = new StringBuilder();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				int depth = parser.getDepth();
				if (event == XmlPullParser.START_TAG) {
					if (depth == 2) {
						name = parser.getName();
						isLeaf = true;
						text.setLength(0);
					} else if (depth > 2) {
						// A nested start tag marks the current top-level element as a container,
						// so items with its item children never reaches a setter.
						isLeaf = false;
					}
				} else if (event == XmlPullParser.TEXT) {
					if (depth == 2 && name != null) {
						// Appended because the parser may split one element's text over several
						// events.
						text.append(parser.getText());
					}
				} else if (event == XmlPullParser.END_TAG) {
					if (depth == 2 && name != null) {
						if (isLeaf) {
							setValue(object, name, text.toString().trim());
						}
						name = null;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.w(TAG, "xml parse error: " + e.getMessage());
		}
		return object;
	}

	/** 调用 set+Name(value); 没有该 setter 或数值无法转换时跳过 */
	private static void setValue(Object object, String name, String value) {
		if (name.length() == 0) {
			return;
		}
		String setter = "set" + Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		for (Method method : object.getClass().getMethods()) {
			if (!method.getName().equals(setter)
					|| method.getParameterTypes().length != 1) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			try {
				if (type == String.class) {
					method.invoke(object, value);
				} else if (type == int.class || type == Integer.class) {
					method.invoke(object, Integer.valueOf(Integer.parseInt(value)));
				} else {
					// Overloads with other parameter types are passed over so a later String or
					// int overload of the same name can still match.
					continue;
				}
				return;
			} catch (NumberFormatException e) {
				Log.w(TAG, "not a number: <" + name + ">" + value);
				return;
			} catch (Exception e) {
				Log.w(TAG, "cannot set " + name + ": " + e.getMessage());
				return;
			}
		}
	}
}
