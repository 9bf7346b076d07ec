package com.km.textartlib;

/**
 * Stand-in for the maker's text-art library: extra keys for TextArtLibActivity. The stand-in reads
 * only the text colour; both colour names here and TextArtConstants.EXTRA_TEXT_COLOR are one key.
 */
public class TextArtExtras {

    public static final String EXTRA_TEXT_COLOR = "text_color";
    public static final String EXTRA_DEFAULT_COLOR = EXTRA_TEXT_COLOR;
    public static final String EXTRA_EDITABLE = "editable";
    public static final String EXTRA_FULLSCREEN = "fullscreen";
    public static final String EXTRA_BACK_BUTTON = "back_button";
    public static final String EXTRA_BACK_ICON = "back_icon";
    public static final String EXTRA_DONE_BUTTON = "done_button";
    public static final String EXTRA_DONE_ICON = "done_icon";
    public static final String EXTRA_SELECTED_TAB_BG = "selected_tab_bg";
    public static final String EXTRA_UNSELECTED_TAB_BG = "unselected_tab_bg";
    public static final String EXTRA_TAB_BG = "tab_bg";
    public static final String EXTRA_TAB_SELECTED_BG = "tab_selected_bg";
    public static final String EXTRA_SAVE_ON_SDCARD = "save_on_sdcard";
    public static final String EXTRA_SAVE_ON_EXTERNAL_PATH = "save_on_external_path";
    public static final String EXTRA_SHOW_AD = "show_ad";
    public static final String EXTRA_RANDOM_COLOR = "random_color";
    public static final String EXTRA_SEEKBAR_THUMB = "seekbar_thumb";
    public static final String EXTRA_SEEKBAR_BG = "seekbar_bg";
    public static final String EXTRA_MAIN_BG = "main_bg";
    public static final String EXTRA_TEXT_SIZE_BG = "text_size_bg";
    public static final String EXTRA_FONT_SIZE_BG = "font_size_bg";
    public static final String EXTRA_INPUT_FIELD_BG = "input_field_bg";
}
