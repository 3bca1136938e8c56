/*
 * Defines negative sentinel ids that cannot clash with real comment ids. This lets header rows
 * share one id-keyed list with comments.
 */
package com.pelrorex.club.ui.constants;

/**
 * Ids of the section rows of a comment list. Real comments have ids of 0 and up, so these rows
 * can sit among them in one list.
 */
public final class CommentConstants {

    /** The "hot comments" section header. */
    public static final long HOT_HEADER_ID = -1L;

    /** The "latest comments" section header. */
    public static final long LATEST_HEADER_ID = -2L;

    private CommentConstants() {
    }
}
