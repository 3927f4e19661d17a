/*
 * Parses update XML into an UpdateInfo by pulling through every event and reading the text of the
 * version, isforced, apkurl and description tags wherever they appear; other tags are skipped.
 */
package com.vallenor.meike_user.utils;

import android.util.Xml;

import com.vallenor.meike_user.bean.UpdateInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the update file: &lt;info&gt; with &lt;version&gt;, &lt;isforced&gt;, &lt;apkurl&gt; and
 * &lt;description&gt;.
 */
public class UpdateInfoParser {

	public static UpdateInfo getUpdateInfo(InputStream is) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		UpdateInfo info = new UpdateInfo();
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("version".equals(name)) {
				// nextText reads the element's text and leaves the parser on its end tag; a
				// repeated tag overwrites the earlier value, and a missing one leaves its field
				// unset.
				info.setVersion(parser.nextText());
			} else if ("isforced".equals(name)) {
				info.setIsforced(parser.nextText());
			} else if ("apkurl".equals(name)) {
				info.setApkurl(parser.nextText());
			} else if ("description".equals(name)) {
				info.setDescription(parser.nextText());
			}
		}
		return info;
	}
}
