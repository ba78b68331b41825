/*
 * Lists the annotation kinds with int codes 0 to 6, so a type can be stored as a number and read
 * back with fromInt.
 */
package com.ralvavan.dp.reader.model.annotations;

public enum AnnotationTypeEnum{

    NONE(0),
    HIGHLIGHT(1),
    UNDERLINE(2),
    CROSS_OUT(3),
    BOOKMARK(4),
    NOTE(5), // for selection with a note
    RECT(6);

    /**
     * Code given in each constant's declaration and returned by getValue.
     */
    private int value;

    private AnnotationTypeEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }


    /**
     * Each type's value maps back to it; any unknown value maps to NONE.
     */
    public static AnnotationTypeEnum fromInt(int i){
        AnnotationTypeEnum result;
        // The code 0 has no case and reaches default, which yields NONE as well. For example,
        // fromInt(6) gives RECT and fromInt(7) gives NONE.
        switch (i) {
            case 1:
                result = AnnotationTypeEnum.HIGHLIGHT;
                break;
            case 2:
                result = AnnotationTypeEnum.UNDERLINE;
                break;
            case 3:
                result = AnnotationTypeEnum.CROSS_OUT;
                break;
            case 4:
                result = AnnotationTypeEnum.BOOKMARK;
                break;
            case 5:
                result = AnnotationTypeEnum.NOTE;
                break;
            case 6:
                result = AnnotationTypeEnum.RECT;
                break;
            default:
                result = AnnotationTypeEnum.NONE;
                break;
        }
        return result;
    }

}
