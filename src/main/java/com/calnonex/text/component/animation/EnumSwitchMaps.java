/*
 * Each array maps an enum constant's ordinal to a small case number, so a switch on
 * table[value.ordinal()] keeps its labels fixed even if the enum's declaration order changes.
 * Entries that are never set stay 0, and 0 matches no case label.
 */
package com.calnonex.text.component.animation;

import com.calnonex.text.component.model.AnimationDirectionType;
import com.calnonex.text.component.model.AnimatorContentType;
import com.calnonex.text.component.model.AnimatorType;
import com.calnonex.text.component.model.LOOPMODE;

/**
 * Ordinal-to-case lookup tables used by switches over the text model enums.
 */
public final class EnumSwitchMaps {
    /**
     * Created at its declaration, which runs before the static block, so the block can write
     * entries into it right away. Every other array must be created in the block before its
     * entries are written. INFINITE gets 1, ONCE gets 2, and ALWAYSTAY stays 0.
     */
    public static final int[] $SwitchMap$com$vibe$text$component$model$LOOPMODE = new int[LOOPMODE.values().length];
    /**
     * Only INFINITE is mapped (to 1), so ONCE and ALWAYSTAY both read 0 and take a switch's
     * default path.
     */
    public static final int[] $SwitchMap$com$vibe$text$component$model$LOOPMODE$;
    /**
     * Maps RIGHT_TO_LEFT 1, LEFT_TO_RIGHT 2, CENTER_TO_LEFT_AND_RIGHT 3 and BOTTOM_TO_TOP 4.
     * TOP_TO_BOTTOM, CENTER_TO_TOP_AND_BOTTOM and NONE read 0.
     */
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimationDirectionType;
    /**
     * Maps TOP_TO_BOTTOM 1, BOTTOM_TO_TOP 2, RIGHT_TO_LEFT 3, LEFT_TO_RIGHT 4,
     * CENTER_TO_TOP_AND_BOTTOM 5 and NONE 6. Only CENTER_TO_LEFT_AND_RIGHT reads 0.
     */
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$;
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimatorContentType;
    /**
     * Covers all five content types, adding ALPHABET 4 and BACKGROUND 5 to the three in the
     * previous table.
     */
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimatorContentType$;
    /**
     * This table and the next two hold identical entries (MOVE_TO_X 1, TRANSLATE_X 2, MOVE_TO_Y 3,
     * TRANSLATE_Y 4, TRANSLATE 5). The other eleven constants, such as SCALE or ROTATE, read 0.
     * Each switch has its own array, so changing one table leaves the others as they are.
     */
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimatorType;
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimatorType$;
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimatorType$$;
    public static final int[] $SwitchMap$com$vibe$text$component$model$AnimatorContentType$$;

    static {
        // Worked case: ONCE is declared second, so its ordinal is 1 and table[1] becomes 2,
        // sending a switch on ONCE to case 2.
        $SwitchMap$com$vibe$text$component$model$LOOPMODE[LOOPMODE.INFINITE.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$LOOPMODE[LOOPMODE.ONCE.ordinal()] = 2;
        // Sizing each array by values().length means an added constant gets a slot automatically,
        // but it reads 0 until an entry is written for it.
        $SwitchMap$com$vibe$text$component$model$LOOPMODE$ = new int[LOOPMODE.values().length];
        $SwitchMap$com$vibe$text$component$model$LOOPMODE$[LOOPMODE.INFINITE.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType = new int[AnimationDirectionType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType[AnimationDirectionType.RIGHT_TO_LEFT.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType[AnimationDirectionType.LEFT_TO_RIGHT.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType[AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT.ordinal()] = 3;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType[AnimationDirectionType.BOTTOM_TO_TOP.ordinal()] = 4;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$ = new int[AnimationDirectionType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$[AnimationDirectionType.TOP_TO_BOTTOM.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$[AnimationDirectionType.BOTTOM_TO_TOP.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$[AnimationDirectionType.RIGHT_TO_LEFT.ordinal()] = 3;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$[AnimationDirectionType.LEFT_TO_RIGHT.ordinal()] = 4;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$[AnimationDirectionType.CENTER_TO_TOP_AND_BOTTOM.ordinal()] = 5;
        $SwitchMap$com$vibe$text$component$model$AnimationDirectionType$[AnimationDirectionType.NONE.ordinal()] = 6;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType = new int[AnimatorContentType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType[AnimatorContentType.LINE.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType[AnimatorContentType.WORD.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType[AnimatorContentType.WHOLE_TEXT.ordinal()] = 3;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$ = new int[AnimatorContentType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$[AnimatorContentType.LINE.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$[AnimatorContentType.WORD.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$[AnimatorContentType.WHOLE_TEXT.ordinal()] = 3;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$[AnimatorContentType.ALPHABET.ordinal()] = 4;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$[AnimatorContentType.BACKGROUND.ordinal()] = 5;
        $SwitchMap$com$vibe$text$component$model$AnimatorType = new int[AnimatorType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimatorType[AnimatorType.MOVE_TO_X.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimatorType[AnimatorType.TRANSLATE_X.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimatorType[AnimatorType.MOVE_TO_Y.ordinal()] = 3;
        $SwitchMap$com$vibe$text$component$model$AnimatorType[AnimatorType.TRANSLATE_Y.ordinal()] = 4;
        $SwitchMap$com$vibe$text$component$model$AnimatorType[AnimatorType.TRANSLATE.ordinal()] = 5;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$ = new int[AnimatorType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimatorType$[AnimatorType.MOVE_TO_X.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$[AnimatorType.TRANSLATE_X.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$[AnimatorType.MOVE_TO_Y.ordinal()] = 3;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$[AnimatorType.TRANSLATE_Y.ordinal()] = 4;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$[AnimatorType.TRANSLATE.ordinal()] = 5;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$$ = new int[AnimatorType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimatorType$$[AnimatorType.MOVE_TO_X.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$$[AnimatorType.TRANSLATE_X.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$$[AnimatorType.MOVE_TO_Y.ordinal()] = 3;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$$[AnimatorType.TRANSLATE_Y.ordinal()] = 4;
        $SwitchMap$com$vibe$text$component$model$AnimatorType$$[AnimatorType.TRANSLATE.ordinal()] = 5;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$$ = new int[AnimatorContentType.values().length];
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$$[AnimatorContentType.LINE.ordinal()] = 1;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$$[AnimatorContentType.WORD.ordinal()] = 2;
        $SwitchMap$com$vibe$text$component$model$AnimatorContentType$$[AnimatorContentType.ALPHABET.ordinal()] = 3;
    }
}
