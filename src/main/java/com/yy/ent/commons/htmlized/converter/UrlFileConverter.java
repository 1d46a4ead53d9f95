package com.yy.ent.commons.htmlized.converter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 把URL的页面生成文件
 *
 */
public class UrlFileConverter implements Converter {
	private final int timeout; // 超时时间(毫秒), 0为不限

	public UrlFileConverter(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * A non-2xx answer, a timeout or an I/O error writes nothing and throws. With needCompare, a
	 * file that already holds the same bytes is not written again.
	 */
	@Override
	public void convert(String from, String to, boolean needCompare) {
		try {
			final byte[] content = fetch(from);
			final File file = new File(to);
			if (needCompare && file.isFile() && Arrays.equals(content, Files.readAllBytes(file.toPath()))) {
				return;
			}
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(file.toPath(), content);
		} catch (IOException e) {
			throw new IllegalStateException("convert the url : " + from + " error :" + e, e);
		}
	}

	private byte[] fetch(final String from) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		try {
			final int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code);
			}
			final ByteArrayOutputStream page = new ByteArrayOutputStream();
			final InputStream in = connection.getInputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				page.write(buffer, 0, n);
			}
			in.close();
			return toContent(page.toByteArray(), connection.getContentType());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * What is written for the page: here the page's bytes as they are.
	 */
	protected byte[] toContent(final byte[] page, final String contentType) {
		return page;
	}
}
