/*
 * Provides file helpers: turning a File into a Uri another app can open, writing a byte array to a
 * named file in a directory, and copying one file to another through NIO channels. Failures are
 * printed and swallowed. writeBytesToFile reports nothing, and copyFile reports only true or
 * false.
 */
package com.rallarix.robotrs20.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

	public static Uri getUriForFile(Context context, File file) {
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= 24) {
			String auth = context.getApplicationInfo().packageName + ".provider";
			fileUri = FileProvider.getUriForFile(context, auth, file);
		} else {
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}
	
	public static void writeBytesToFile(String dir, byte[] content, String name){
        //具体的保存路径
        File f = null;
        try {
            // FileOutputStream truncates an existing file of this name, so earlier content is
            // replaced, not appended to.
            f = new File(dir+"/"+name);
            // The stream is closed even when the write or flush throws.
            try (OutputStream out = new FileOutputStream(f)) {
                //开始写入
                out.write(content);
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	public static boolean copyFile(File sourceFile, File targetFile){
        FileInputStream input = null;
        FileChannel inputChannel = null;
        FileOutputStream outputStream = null;
        FileChannel outputChannel = null;
        try {
            input = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
          inputChannel = input.getChannel();
          outputChannel = outputStream.getChannel();
          // Copies the source's whole length, measured at this moment, into the target, which
          // FileOutputStream has already emptied. true is returned before the finally block closes
          // the four streams and channels.
          inputChannel.transferTo(0,inputChannel.size(), outputChannel);
          return true;
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
            // Each close is null-checked because an exception may occur before that object is
            // opened.
            try {
                if (input != null) {
                    input.close();
                }
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            }catch (IOException e2){
                e2.printStackTrace();
            }
        }
        return false;
    }
}
