package com.km.gallerywithstickerlibrary.gallery;

/**
 * Stand-in for the maker's gallery library: the extra keys its multi-photo gallery reads.
 */
public class GalleryConstants {

    public static final String EXTRA_LIMIT_MESSAGE = "limit_message";
    public static final String EXTRA_DONE_BUTTON = "done_button";
    public static final String EXTRA_MULTI_SELECT = "multi_select";
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String IS_FACEBOOK_COVER = "is_facebook_cover";
}
