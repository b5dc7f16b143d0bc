/*
 * Saves SharedPreferences edits with apply() when the runtime has it, looked up once by reflection
 * when the class loads. If the method is missing or the reflective call throws, it falls back to a
 * blocking commit().
 */
package com.misavex.jukecar.music;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Used for SharedPreferences apply()
 */
public class SharedPreferencesCompat {
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod(){
        Method method = null;
        try{
            method= SharedPreferences.Editor.class.getMethod("apply");
        }catch (NoSuchMethodException ignored){
        }
        return method;
    }

    public static void apply(SharedPreferences.Editor editor){
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException ignored) {}
        }
        // Reached when apply() was not found or invoking it threw.
        editor.commit();
    }
}
