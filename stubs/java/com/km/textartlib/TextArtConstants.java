package com.km.textartlib;

/**
 * Stand-in for the maker's text-art library: the other set of extra keys for TextArtLibActivity.
 * The colour key is TextArtExtras' one.
 */
public class TextArtConstants {

    public static final String EXTRA_TEXT_COLOR = TextArtExtras.EXTRA_TEXT_COLOR;
    public static final String EXTRA_USE_TEXT_COLOR = "use_text_color";
    public static final String EXTRA_SHOW_ADS = "show_ads";
    public static final String EXTRA_IS_PRO_VERSION = "is_pro_version";
    public static final String EXTRA_IS_PORTRAIT = "is_portrait";
    public static final String EXTRA_SHOW_TUTORIAL = "show_tutorial";
    public static final String EXTRA_BACK_ICON = "back_icon";
    public static final String EXTRA_BACK_BUTTON_IMAGE = "back_button_image";
    public static final String EXTRA_DONE_ICON = "done_icon";
    public static final String EXTRA_DONE_BUTTON_IMAGE = "done_button_image";
    public static final String EXTRA_TAB_BACKGROUND = "tab_background";
    public static final String EXTRA_TAB_SELECTED_BACKGROUND = "tab_selected_background";
    public static final String EXTRA_TAB_PRESSED_BACKGROUND = "tab_pressed_background";
    public static final String EXTRA_SEEKBAR_THUMB = "seekbar_thumb";
    public static final String EXTRA_SEEKBAR_BACKGROUND = "seekbar_background";
    public static final String EXTRA_BACKGROUND = "background";
    public static final String EXTRA_MAIN_BACKGROUND = "main_background";
    public static final String EXTRA_BACKGROUND_IMAGE = "background_image";
    public static final String EXTRA_HAS_BACKGROUND_IMAGE = "has_background_image";
    public static final String EXTRA_FONT_SIZE_BACKGROUND = "font_size_background";
}
