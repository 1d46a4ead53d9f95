package com.yy.ent.commons.htmlized.converter;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 把URL页面的`片段`(body之间的内容)生成文件
 *
 */
public class UrlSegmentFileConverter extends UrlFileConverter {
	private static final Pattern CHARSET = Pattern.compile("(?i)charset\\s*=\\s*\"?([^\\s;\"]+)");

	private static final Pattern BODY = Pattern.compile("(?is)<body\\b[^>]*>(.*)</body\\s*>");

	public UrlSegmentFileConverter(int timeout) {
		super(timeout);
	}

	/**
	 * What stands between `<body ...>` and `</body>`, in the charset of the Content-Type (else
	 * UTF-8); a page without them is written whole.
	 */
	@Override
	protected byte[] toContent(final byte[] page, final String contentType) {
		final Matcher charsetMatcher = CHARSET.matcher(StringUtils.defaultString(contentType));
		final Charset charset = charsetMatcher.find() ? Charset.forName(charsetMatcher.group(1)) : Charset.forName("UTF-8");
		final String text = new String(page, charset);
		final Matcher body = BODY.matcher(text);
		return (body.find() ? body.group(1) : text).getBytes(charset);
	}
}
