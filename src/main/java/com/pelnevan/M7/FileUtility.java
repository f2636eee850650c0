/*
 * Reads a model and version trailer from the end of a file when constructed and exposes it through
 * public fields, with -999999 meaning unknown; is_valid only says that the file exists. A static
 * copy helper and a quiet close helper handle errors the same way, by swallowing exceptions and
 * reporting false.
 */
package com.pelnevan.M7;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtility {

	public String  fileName;
	public boolean is_valid = false;
	public boolean has_info = false;
	
	public int model = -999999;
	public int major = -999999;
	public int minor = -999999;
	
	public FileUtility(String fname) {
		
		is_valid = false;
		fileName = fname;
		
		readInfo();
	}
	
	/**
	 * The trailer's last 4 bytes are a little-endian int whose bitwise complement is the block
	 * offset from the end of the file. The block repeats that offset, then holds model, major and
	 * minor. Any failure leaves these at -999999 and has_info false.
	 */
	public void readInfo() {
		
	    is_valid = false;
		has_info   = false;
		model = -999999;
		major = -999999;
		minor = -999999;
	    
	    File fp = new File(fileName);
	    
	    if (fp.exists())
	    	is_valid = true;
	    else 
	    	return;
		
		// Set early and cleared by each check that fails, so only a trailer that passes every
		// check keeps it true.
		has_info = true;

	    int len = (int) fp.length();
	    DataInputStream fin = null;
	    
	    try {
	    	
	        fin = new DataInputStream(new FileInputStream(fp));
	    	fin.skipBytes(len - 4);
	    	// readInt is big-endian, so reverseBytes turns the stored little-endian value into the
	    	// int.
	    	int offset = Integer.reverseBytes(fin.readInt());
	    	fin.close();
	    	
	    	offset = ~offset;
	    	// A non-positive offset, or one reaching too near the start of the file, rejects the
	    	// trailer; for a 100-byte file with offset 20 the block starts at byte 80, and 100 >
	    	// 24 passes.
	    	if (offset <= 0 || len <= (offset + 4)) {
	    		has_info = false;
	    		return;
	    	}
	    	
	    	if (has_info == true) {
	    		
			    fin = new DataInputStream(new FileInputStream(fp));
			    
			    fin.skipBytes(len - offset);

			    int block_offset = Integer.reverseBytes(fin.readInt());
			    // The trailer is accepted only when the block begins with the same offset that the
			    // trailer gave.
			    if (block_offset != offset)
			    	has_info = false;
			    
			    if (has_info == true) {
			        model = Integer.reverseBytes(fin.readInt());
			    	major = Integer.reverseBytes(fin.readInt()); 
				    minor = Integer.reverseBytes(fin.readInt());
			    }
			    
			    fin.close();
	    	}
	    	
	    } catch (Exception e) {
	    	has_info = false;
	    	model = -999999;
	    	close(fin);
	    }
	}
	
	public void print() {

		if (is_valid == false)
			return;
		
		if (has_info == false) {
			return;
		}

		System.out.println(fileName + ": model " + model + ", major " + major + ", minor " + minor);
	}
	
	/**
	 * Overwrites des. Returns false when the copy fails.
	 */
	public static boolean copy(String des, String src) {

        File f_src = new File(src);
        File f_des = new File(des);
        FileInputStream fin = null;
        FileOutputStream fout = null;
        
		try {
			// The source opens first, so a missing source fails before the destination is created
			// or truncated.
			fin = new FileInputStream(f_src);
			fout = new FileOutputStream(f_des);
			
			byte[] bytes = new byte[1024];
			
			int c;
			while ((c = fin.read(bytes)) != -1) {
				fout.write(bytes, 0, c);
			}
			
			fout.close();
			fin.close();
			return true;

		} catch (Exception e) {
			close(fout);
			close(fin);
			return false;
		}
	}

	/**
	 * Accepts null and ignores a failing close, so error paths can call it on streams that never
	 * opened.
	 */
	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}
}
