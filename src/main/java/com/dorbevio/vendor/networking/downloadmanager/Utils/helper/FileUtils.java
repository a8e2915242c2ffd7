/*
 * Static helpers that join a directory and a file name with "/" and then create, delete, measure
 * or open streams on that path. I/O errors are printed and swallowed rather than thrown.
 */
package com.dorbevio.vendor.networking.downloadmanager.Utils.helper;

import com.dorbevio.vendor.logger.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static File create(String address,String filename){

		File file = new File(address(address, filename));

		LOG.d("---------------------------------------", "Create file address: " + address(address, filename));

		try {
			// Fails with a printed IOException when the directory is missing; the File is still
			// returned.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}
	public static void forceCreate(String address,String filename){

		File f = new File(address);
		// Creates every missing parent directory so that createNewFile below can succeed.
		f.mkdirs();

		File file = new File(address(address, filename));
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void delete(String address,String filename){
		File file = new File(address(address,filename));
		file.delete();
	}

	public static long size(String address,String filename){
		File file = new File(address(address,filename));
		// File.length gives 0 for a file that does not exist.
		return file.length();
	}

	public static FileOutputStream getOutputStream(String address,String filename){

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(address(address,filename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the file cannot be opened, so callers must check before writing.
		return out;
	}

	public static FileInputStream getInputStream(String address,String filename){

		FileInputStream in = null;
		try {
			in = new FileInputStream(address(address,filename));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return in;
	}


	public static String address(String address,String filename){
		// For example, ("/data/dl", "a.zip") gives "/data/dl/a.zip".
		return address+"/"+filename;
	}
}
