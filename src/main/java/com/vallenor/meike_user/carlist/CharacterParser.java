/*
 * One instance is built when the class loads and shared through getInstance; its single tone-free
 * format serves every getSelling call, which appends one spelling per char.
 */
package com.vallenor.meike_user.carlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Spells Chinese text in pinyin, without tones; other characters stay as they are.
 */
public class CharacterParser {
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static CharacterParser getInstance() {
		return instance;
	}

	private CharacterParser() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public String getSelling(String chs) {
		StringBuilder out = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			// A char with several readings uses only the first; a null or empty lookup (as for
			// letters and digits) or one that threw keeps the char itself.
			out.append(pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0]);
		}
		return out.toString();
	}
}
