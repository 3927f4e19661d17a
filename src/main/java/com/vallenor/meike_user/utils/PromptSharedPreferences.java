package com.vallenor.meike_user.utils;

/**
 * Holds whether prompts were shown; the screens only create it.
 */
public class PromptSharedPreferences {
}
