/*
 * Turns lists of type names and text values into the Class and Object arrays that reflective
 * lookup and invocation need. The constants describe one call: getInstalledPackages with a single
 * int argument, 0. Callers pass the same type array to both methods so that each index lines up.
 */
package com.meldarex.androidapp.utils;

public class ClassUtils {
	/** 反射获取getInstalledPackages */
	public static final String METHOD_NAME = "getInstalledPackages";
	/**
	 * Matched by index with METHOD_PARAMS, so {"int"} and {"0"} become {int.class} and the Integer
	 * 0.
	 */
	public static final String[] METHOD_TYPES = { "int" };
	public static final String[] METHOD_PARAMS = { "0" };
	
	/**
	 * 根据类型数组，返回响应的类型Class数组
	 * 
	 * @param types
	 * @return
	 */
	public static Class[] getMethodTypesClass(String[] types) {
		Class[] classes = new Class[types.length];
		for(int i = 0; i < classes.length; i++) {
			// A null or blank name leaves that slot null.
			if(null != types[i] && !types[i].trim().equals("")) {
				// Boxed names map to the primitive class too, so a lookup matches a method
				// declared with an int parameter; any other name falls through to String.
				if(types[i].equals("int") || types[i].equals("Integer")) {
					classes[i] = int.class;
				} else if(types[i].equals("float") || types[i].equals("Float")) {
					classes[i] = float.class;
				} else if(types[i].equals("double") || types[i].equals("Double")) {
					classes[i] = double.class;
				} else if(types[i].equals("boolean") || types[i].equals("Boolean")) {
					classes[i] = boolean.class;
				} else {
					classes[i] = String.class;
				}
			}
		}
		return classes;
	}
	
	/**
	 * 获取所传类型的Object类，为了invoke调用
	 * @param types
	 * @param params
	 * @return
	 */
	public static Object[] getMethodParamObject(String[] types, String[] params) {
		Object[] retObjects = new Object[params.length];
		for(int i = 0; i < retObjects.length; i++) {
			// Null or blank text leaves that slot null; types is read at the same index, so it
			// must be at least as long as params and non-null wherever a value is given.
			if(params[i] != null && !params[i].trim().equals("")) {
				if(types[i].equals("int") || types[i].equals("Integer")) {
					// Number text that cannot be parsed throws NumberFormatException to the
					// caller; the boolean branch yields true only for "true" in any letter case.
					retObjects[i] = new Integer(params[i]);
				} else if(types[i].equals("float") || types[i].equals("Float")) {
					retObjects[i] = new Float(params[i]);
				} else if(types[i].equals("double") || types[i].equals("Double")) {
					retObjects[i] = new Double(params[i]);
				} else if(types[i].equals("boolean") || types[i].equals("Boolean")) {
					retObjects[i] = new Boolean(params[i]);
				} else {
					retObjects[i] = params[i];
				}
			}
		}
		return retObjects;
	}
}
