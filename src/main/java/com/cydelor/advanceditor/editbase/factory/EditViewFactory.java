/*
 * Chooses a view factory from the category of an edit mode and loads it by class name through
 * reflection, so this module has no compile-time link to the beauty or photo edit code. A caller
 * gets null when the mode fits neither category or when the factory class cannot be loaded or
 * created.
 */
package com.cydelor.advanceditor.editbase.factory;

import android.content.Context;
import android.util.Log;

import com.cydelor.advanceditor.editbase.CategoryChecker;
import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;

public class EditViewFactory {
    public static EditorViewBase createEditView(Context context, EditManager manager,int editMode) {
        // The primary check runs first, so a mode accepted by both checks gets the beauty view.
        if(CategoryChecker.isPrimaryCategory(editMode)){
            return createBeautyView(context, manager, editMode);
        }else if(CategoryChecker.isSecondaryCategory(editMode)){
            return createPhotoView(context, manager, editMode);
        }else{
            Log.e("EditViewFactory","undefined edit mode!");
        }

        return null;
    }

    public static EditorViewBase createBeautyView(Context context, EditManager manager,int editMode){
        String className =  "com.cydelor.beautyedit.view.BeautyEditViewFactory";
        ViewFactory factory = loadFactory(className);
        if(factory != null){
            return factory.createView(context, manager, editMode);
        }else{
            Log.e("EditViewFactory","class not find ! -----> " + className);
            return null;
        }
    }

    public static EditorViewBase createPhotoView(Context context, EditManager manager,int editMode){
        String className = "com.cydelor.advanceditor.photoedit.view.PhotoEditViewFactory";
        ViewFactory factory = loadFactory(className);
        if(factory != null){
            return factory.createView(context, manager, editMode);
        }else{
            Log.e("EditViewFactory","class not find ! -----> " + className );
            return null;
        }
    }

    /**
     * The named class needs a public no-argument constructor. Load and instantiation errors are
     * printed and yield null, but a class that is not a ViewFactory makes the cast throw
     * ClassCastException out to the caller.
     */
    private static ViewFactory loadFactory(String className){
        ViewFactory factory = null;
        try {
            factory = (ViewFactory) Class.forName(className).newInstance();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }

        return factory;
    }
}
