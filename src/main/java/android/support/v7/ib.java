package android.support.v7;

/**
 * Ten token kinds, with ordinals 0 (BEGIN_ARRAY) through 9 (END_DOCUMENT).
 */
public enum ib {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
