/*
 * Converts text to toneless lowercase pinyin character by character with pinyin4j, keeping any
 * character that has no reading unchanged.
 */
package com.evralio.doctorpublic.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class ChineseSpellParser {
	private static ChineseSpellParser characterParser = new ChineseSpellParser();
	private StringBuilder buffer;

	public static ChineseSpellParser getInstance() {
		return characterParser;
	}

	/**
	 * Each call rebuilds the shared buffer. A character with several readings contributes all of
	 * them, joined with no separator, while Latin letters and digits such as "a1" pass through as
	 * "a1". An empty string returns "".
	 */
	public String getSellingNew(String chs){
		buffer = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		for (int i = 0; i < chs.length(); i++) {
			try {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(chs.charAt(i),format);
				if (temp!=null && temp.length>0) {
					for (String s:temp){
						buffer.append(s) ;
					}
				}else {
					// 非汉字原样保留
					buffer.append(chs.charAt(i));
				}
			}catch (BadHanyuPinyinOutputFormatCombination e){
				// A format error falls back to the raw character, so one bad character never stops
				// the conversion.
				buffer.append(chs.charAt(i));
			}
		}
		return buffer.toString();
	}
}
