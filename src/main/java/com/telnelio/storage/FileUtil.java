/*
 * Chooses between external storage and the app's private files directory for one named file, and
 * opens it for writing. The three-argument constructor builds the external path root/group/name
 * when media is mounted and both group and name are usable; the two-argument constructor starts in
 * internal mode. The fromlocal flag holds that choice, and exists and openFileOutput set it to
 * true whenever they fall back, so later calls stay internal. write copies one stream into
 * another.
 */
package com.telnelio.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	private static final int CACHE = 1024;
	/**
	 * 1024 shifted left by 2 gives 4096 bytes for the BufferedInputStream in write, while each
	 * read fills a 1024-byte array.
	 */
	private static final int BUFFER_SIZE = CACHE << 2;
	private Context context;
	//group为外存文件归属组
	private String group;
	private String name;
	private String path;
	//是否从内存读写文件
	private boolean fromlocal;
	
	//无group就从内存写文件
	public FileUtil(Context context, String group, String name){
		this.context = context;
		this.group = group;
		this.name = name;
		fromlocal = false;
		
		// Falls back to internal storage when external media is not mounted, group is null, or
		// name is null or empty; group is cleared and path stays null.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				|| group == null || TextUtils.isEmpty(name)){
			this.group = null;
			fromlocal = true;
		}else{
			path = Environment.getExternalStorageDirectory().getPath() 
					+ File.separator 
					+ group 
					+ File.separator 
					+ name;
		}
	}
	
	/**
	 * Internal-only mode: group and path are never set, so getAuthority and getPath return null.
	 */
	public FileUtil(Context context, String name){
		this.context = context;
		this.name = name;
		fromlocal = true;
	}
	
	public void setForceLocal(boolean fromlocal){
		this.fromlocal = fromlocal;
	}
	
	public String getAuthority(){
		return group;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPath(){
		return path;
	}

	public boolean isFromlocal(){
		return fromlocal;
	}
	
	/**
	 * The external path is checked only while not in local mode and media is mounted; otherwise
	 * fromlocal is set to true and the file name is looked up under the context's files directory.
	 */
	public boolean exists(){
		if(!fromlocal && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return new File(getPath()).exists();
		else{
			fromlocal = true;
			return new File(context.getFilesDir().getPath()+File.separator+getName()).exists();
		}
	}
	
	public FileOutputStream openFileOutput() throws FileNotFoundException{
		if(!fromlocal && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File dir = new File(Environment.getExternalStorageDirectory().getPath()
					+ java.io.File.separator
					+ group);
			// Creates the group directory when missing; if mkdirs fails, control falls through to
			// internal storage.
			if(dir.exists() || dir.mkdirs()){
				return new FileOutputStream(getPath());
			}
		}
		
		fromlocal = true;
		// Returns null rather than throwing when name is empty, so callers must check the result.
		return !TextUtils.isEmpty(name) ? context.openFileOutput(name, Context.MODE_PRIVATE) : null;
	}

	/**
	 * Copies is into os until end of stream in chunks of up to 1024 bytes; neither stream is
	 * flushed or closed here, so the caller keeps ownership of both.
	 */
	public void write(InputStream is, OutputStream os) throws IOException{
		if(is == null || os == null)
			throw new NullPointerException("Both stream can not be null.");
		
		try {
			byte[] buf = new byte[CACHE];
			int len;
			
			BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);
			
			while((len = bis.read(buf)) != -1){
				os.write(buf, 0, len);
			}
		} catch (IOException e) {
			throw e;
		}
	}
}
