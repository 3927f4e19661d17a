package com.vallenor.meike_user.utils;

/**
 * The home screen's guide overlay; it is declared there and never shown.
 */
public class GuideView {
}
