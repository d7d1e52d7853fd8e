/*
 * Copies one file to another through NIO channels, first creating the target's parent folders and
 * deleting a partial target if an I/O error interrupts the copy.
 */
package com.velteren.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileTool {

	public static boolean fileChannelCopy(File s, File t) {
		boolean copyed = false;
		if(t.getParentFile()!=null&&!t.getParentFile().exists()){
			t.getParentFile().mkdirs();
		}
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(s);
			fo = new FileOutputStream(t);
			in = fi.getChannel();// 得到对应的文件通道
			out = fo.getChannel();// 得到对应的文件通道
			// A single transferTo call is asked to move in.size() bytes starting at offset 0.
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
			copyed=true;
		} catch (IOException e) {
			copyed=false;
			// 复制失败时删除不完整的目标文件
			t.delete();
		}finally{
			try {
				if(fi!=null)
					fi.close();
				if(in!=null)
					in.close();
				if(fo!=null)
					fo.close();
				if(out!=null)
					out.close();
			} catch (IOException e) {
			}
		}
		// Returns true only when no IOException occurred and the target file exists.
		return t.exists() && copyed;
	}
}
