/*
 * Finds resource ids at runtime from strings instead of compile-time R references. Plain ids come
 * from Resources.getIdentifier in the app's package. Styleable arrays and indexes come from
 * reflection over the generated R class. getIdentifier returns 0 when nothing matches.
 * loadImgFromSDCard shows a local file in an ImageView when the file exists.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Keep;

import java.io.File;
import java.lang.reflect.Field;

@Keep
public class MResource {

    public final static String LAYOUT = "layout";
    public final static String DIMEN = "dimen";
    public final static String DRAWABLE = "drawable";
    public final static String ID = "id";

    public static int getIdByName(Context context,
                                  String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * fullName must have at least three dot-separated parts, such as "R.color.name": names[1] is
     * the type and names[2] the entry. A name with fewer parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getIdByName(Context context, String fullName) {
        String[] names = fullName.split("\\.");
        return context.getResources().getIdentifier(names[2], names[1], context.getPackageName());
    }

    /**
     * Reflects over <package>.R$styleable for an int[] field with this exact name. Returns null
     * when the class or field is missing, or when reflection fails.
     */
    public static int[] getStyleableIntArray(Context context, String name) {
        try {
            Class<?> localClass = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = localClass.getFields();
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks for the index field named subclassname_name. For example, "MyView" and "color" give
     * "MyView_color". Returns 0 when no such field is found.
     */
    public static int getStyleableFieldId(Context context, String subclassname, String name) {
        String styleableName = context.getPackageName() + ".R";
        String fieldName = subclassname + "_" + name;
        try {
            Class<?>[] classes = Class.forName(styleableName).getClasses();
            for (Class<?> class_ : classes) {
                if (class_.getSimpleName().equals("styleable")) {
                    Field[] fields = class_.getFields();
                    for (Field field : fields) {
                        if (field.getName().equals(fieldName)) {
                            return ((Integer) field.get(null)).intValue();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Does nothing for a null view, an empty path or a file that does not exist. Errors from
     * setImageURI are printed to stderr.
     */
    public static void loadImgFromSDCard(ImageView imgView, String filePath) {

        if ((imgView == null) || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return;
        }
        try {
            imgView.setImageURI(Uri.fromFile(new File(filePath)));
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }
}
