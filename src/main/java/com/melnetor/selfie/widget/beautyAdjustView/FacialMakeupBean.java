/*
 * Holds template names for five makeup categories and turns them, on first request, into cached
 * MakeupTemplate lists. getTemplate takes a TYPE_ constant and builds that category's list once,
 * if the list is still empty and its name list is present. Each built list starts with one entry
 * that has no path or name and true as its last argument, followed by one entry per name with path
 * fcmakeup/, the category folder and the name. Later calls return the same list object. The STR_
 * constants name the categories in CameraConfig's makeup-used record.
 */
package com.melnetor.selfie.widget.beautyAdjustView;

import com.melnetor.selfie.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FacialMakeupBean implements Serializable {
    /**
     * A fixed value keeps Java serialization from deriving one from the class shape, which would
     * change with edits to the class.
     */
    private static final long serialVersionUID = -4255159477637541432L;

    public static final String STR_LIPS = "lips";
    public static final String STR_EYEBROW = "eyebrow";
    public static final String STR_BLUSHER = "blusher";
    public static final String STR_LIGHT = "light";
    public static final String STR_EYESHADOW = "eyeshadow";
    public static final int MAKEUP_PROGRESSBAR_DEFAULT = 70;
    public static final int MAKEUP_EYESHADOW_PROGRESSBAR_DEFAULT = 60;

    public static final int TYPE_LIPS = 0;
    public static final int TYPE_EYEBROW = 1;
    public static final int TYPE_BLUSHER = 2;
    public static final int TYPE_LIGHT = 3;
    public static final int TYPE_EYESHADOW = 4;
    /**
     * TYPE_EYELIGHT and TYPE_EYELASH have no branch in getTemplate and are not in MODES.
     */
    public static final int TYPE_EYELIGHT = 5;
    public static final int TYPE_EYELASH = 6;
    public static final int TYPE_DEFAULT = -1;


    /**
     * Name lists per category; nothing in this class assigns them, and while one is null
     * getTemplate returns that category's list empty.
     */
    private List<String> lipslut = null;
    private List<String> eyebrow = null;
    private List<String> blusher = null;
    private List<String> lighting = null;
    private List<String> eyeshadow = null;

    /**
     * Caches built by getTemplate, created empty in the constructor so the isEmpty checks have a
     * list to test.
     */
    private List<MakeupTemplate>  makeupTemplateListLips;
    private List<MakeupTemplate>  makeupTemplateListEyeBrow;
    private List<MakeupTemplate>  makeupTemplateListBlusher;
    private List<MakeupTemplate>  makeupTemplateListLight;
    private List<MakeupTemplate>  makeupTemplateListEyeShadow;

    /**
     * Double-brace initialization: an anonymous ArrayList subclass, filled in its instance
     * initializer with the five categories getTemplate builds, in TYPE_ order.
     */
    public static final List<Integer> MODES = new ArrayList<Integer>() {
        {
            add(TYPE_LIPS);
            add(TYPE_EYEBROW);
            add(TYPE_BLUSHER);
            add(TYPE_LIGHT);
            add(TYPE_EYESHADOW);
        }
    };

    public FacialMakeupBean(){
        makeupTemplateListLips = new ArrayList<MakeupTemplate>();
        makeupTemplateListEyeBrow = new ArrayList<MakeupTemplate>();
        makeupTemplateListBlusher = new ArrayList<MakeupTemplate>();
        makeupTemplateListLight = new ArrayList<MakeupTemplate>();
        makeupTemplateListEyeShadow = new ArrayList<MakeupTemplate>();
    }

    public List<MakeupTemplate> getTemplate(int type){
        switch(type){
            case TYPE_LIPS:{
                // Built only once: after the first build the list is non-empty, so later calls
                // return it as is. Example: names "a" and "b" give three entries, the first with a
                // null path, then fcmakeup/lipslut/a and fcmakeup/lipslut/b. An empty name list
                // still adds the first entry, which also ends further builds.
                if(makeupTemplateListLips.isEmpty() && lipslut != null)
                {
                    makeupTemplateListLips.add(new MakeupTemplate(AppConfig.getInstance().appContext, null,
                            null,type,  true));
                    for(String templatename: lipslut)
                    {
                        // The folder is lipslut, not the STR_LIPS value; lighting below likewise
                        // differs from STR_LIGHT.
                        String resPath = "fcmakeup/lipslut"+"/"+ templatename;
                        makeupTemplateListLips.add(new MakeupTemplate(AppConfig.getInstance().appContext, resPath,
                                templatename, type, false));
                    }

                }
                return makeupTemplateListLips;
            }

            case TYPE_EYEBROW:{
                if(makeupTemplateListEyeBrow.isEmpty() && eyebrow != null)
                {
                    makeupTemplateListEyeBrow.add(new MakeupTemplate(AppConfig.getInstance().appContext, null,
                            null,type, true));
                    for(String templatename: eyebrow)
                    {
                        String resPath = "fcmakeup/eyebrow"+"/"+ templatename;
                        makeupTemplateListEyeBrow.add(new MakeupTemplate(AppConfig.getInstance().appContext, resPath,
                                templatename, type, false));
                    }
                }
                return makeupTemplateListEyeBrow;
            }
            case TYPE_BLUSHER:{
                if(makeupTemplateListBlusher.isEmpty() && blusher != null)
                {
                    makeupTemplateListBlusher.add(new MakeupTemplate(AppConfig.getInstance().appContext, null,
                            null, type, true ));
                    for(String templatename: blusher)
                    {
                        String resPath = "fcmakeup/blusher"+"/"+ templatename;
                        makeupTemplateListBlusher.add(new MakeupTemplate(AppConfig.getInstance().appContext, resPath,
                                templatename, type, false));
                    }
                }
                return makeupTemplateListBlusher;
            }
            case TYPE_LIGHT:{
                if(makeupTemplateListLight.isEmpty() && lighting != null)
                {
                    makeupTemplateListLight.add(new MakeupTemplate(AppConfig.getInstance().appContext, null,
                            null,type, true));
                    for(String templatename: lighting)
                    {
                        String resPath = "fcmakeup/lighting"+"/"+ templatename;
                        makeupTemplateListLight.add(new MakeupTemplate(AppConfig.getInstance().appContext, resPath,
                                templatename, type, false));
                    }
                }
                return makeupTemplateListLight;
            }
            case TYPE_EYESHADOW:{
                if(makeupTemplateListEyeShadow.isEmpty() && eyeshadow != null)
                {
                    makeupTemplateListEyeShadow.add(new MakeupTemplate(AppConfig.getInstance().appContext, null,
                            null, type, true));
                    for(String templatename: eyeshadow)
                    {
                        String resPath = "fcmakeup/eyeshadow"+"/"+ templatename;
                        makeupTemplateListEyeShadow.add(new MakeupTemplate(AppConfig.getInstance().appContext, resPath,
                                templatename, type, false));
                    }

                }
                return makeupTemplateListEyeShadow;
            }
            default:
                // TYPE_EYELIGHT, TYPE_EYELASH, TYPE_DEFAULT and any other value get null, not an
                // empty list.
                return null;
        }
    }

}
