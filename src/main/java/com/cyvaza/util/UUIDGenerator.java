/*
 * Returns a version 3 UUID whose name is two random UUID strings around the current time in
 * milliseconds, encoded with the platform default charset.
 */
package com.cyvaza.util;

import java.util.Date;
import java.util.UUID;

public class UUIDGenerator {
	// 生成版本3的UUID
	public UUID generateVer3UUID() {
		String idstr = UUID.randomUUID().toString() + new Date().getTime()
				+ UUID.randomUUID().toString();// 取一个随机字符串
		return UUID.nameUUIDFromBytes(idstr.getBytes());
	}
}

/*
 * 在java.util.UUID类中,定义了以下两个方法：
 * randomUUID():返回用随机的数字产生的4版本的UUID
 * nameUUIDFromBytes(byte[] name ):返回用指定的字节数组创建的3版本的UUID。
 */
