/*
 * Base for view holders: the constructor inflates a layout and tags its root with the holder so
 * fromViewTag can recover it. It then fills each field the subclass declares with the view whose
 * R.id constant has the same name.
 */
package com.meldarex.androidapp.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

public abstract class View_Finder{
	
	public View parent;
	
	public static View_Finder fromViewTag(View v){
		return (View_Finder) v.getTag();			 
	}

	public View_Finder(Context context, int layout_id){
		this(LayoutInflater.from(context), context, layout_id);
	}
	
	public View_Finder(LayoutInflater inflter,Context context, int layout_id){
		parent = inflter.inflate(layout_id, null);
		parent.setTag(this);
		
		// Bind each declared field to the view whose R.id name matches the field name
		Field[] fields = this.getClass().getDeclaredFields();
		// getDeclaredFields returns only the runtime subclass's own fields. this$0 and this$1 are
		// the outer-instance references of inner classes and are skipped. A field with no matching
		// id prints a stack trace and keeps its value.
		for(Field field:fields){
			field.setAccessible(true);
			String field_name = field.getName();
			if(field_name.equals("this$0") || field_name.equals("this$1")){
				continue;
			}
			final String package_name = "com.meldarex.androidapp";
			try{				
				Class<?> cls = Class.forName(package_name+".R$id");
				int value = cls.getDeclaredField(field_name).getInt(null);
				field.set(this, parent.findViewById(value));
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
