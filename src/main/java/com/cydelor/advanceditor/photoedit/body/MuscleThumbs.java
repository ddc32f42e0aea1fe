/*
 * Supplies thumbnail asset paths for two muscle types. Type 46 returns a male list and a female
 * list, and type 47 returns a single list. Each path is relative and points to a thumb.jpg, which
 * MuscleAdapter loads from the app's asset folder.
 */
package com.cydelor.advanceditor.photoedit.body;

import java.util.ArrayList;
import java.util.List;

public class MuscleThumbs {

    //根据type来决定目录列表
    public static List<List<String>> getPaths(int type) {
        return buildPaths(type);
    }

    /**
     * The result is built fresh on every call, so callers may change it. Unknown types return
     * null, and callers must check for that before indexing.
     */
    private static List<List<String>> buildPaths(int type) {
        switch (type) {
            case 46:
                //腹肌
                List<String> maleThumbPaths = new ArrayList<>();
                List<String> femaleThumbPaths = new ArrayList<>();

                //目录列表
                List<List<String>> pathLists = new ArrayList<>();
                maleThumbPaths.add("muscle/abs/male/male01/thumb.jpg");
                maleThumbPaths.add("muscle/abs/male/male04/thumb.jpg");
                maleThumbPaths.add("muscle/abs/male/male07/thumb.jpg");
                maleThumbPaths.add("muscle/abs/male/male12/thumb.jpg");
                maleThumbPaths.add("muscle/abs/male/male14/thumb.jpg");
                maleThumbPaths.add("muscle/abs/male/male15/thumb.jpg");
                maleThumbPaths.add("muscle/abs/male/male18/thumb.jpg");
                maleThumbPaths.add("muscle/abs/male/male22/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female01/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female03/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female06/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female08/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female09/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female10/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female13/thumb.jpg");
                femaleThumbPaths.add("muscle/abs/female/female19/thumb.jpg");
                // Order matters here: index 0 is the male list and index 1 is the female list.
                pathLists.add(maleThumbPaths);
                pathLists.add(femaleThumbPaths);
                return pathLists;
            case 47:
                //胸肌
                List<String> paths = new ArrayList<>();
                List<List<String>> lists = new ArrayList<>();
                paths.add("muscle/pecs/pecs01/thumb.jpg");
                paths.add("muscle/pecs/pecs04/thumb.jpg");
                paths.add("muscle/pecs/pecs05/thumb.jpg");
                paths.add("muscle/pecs/pecs07/thumb.jpg");
                paths.add("muscle/pecs/pecs10/thumb.jpg");
                paths.add("muscle/pecs/pecs12/thumb.jpg");
                paths.add("muscle/pecs/pecs15/thumb.jpg");
                paths.add("muscle/pecs/pecs18/thumb.jpg");
                lists.add(paths);
                return lists;
            default:
                return null;
        }
    }
}
