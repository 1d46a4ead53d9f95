/*
 * Contract for turning the source `from` into the file `to`.
 */
package com.yy.ent.commons.htmlized.converter;

/**
 * 转换器: 把`from`转换成文件`to`
 *
 */
public interface Converter {
	void convert(String from, String to, boolean needCompare);
}
