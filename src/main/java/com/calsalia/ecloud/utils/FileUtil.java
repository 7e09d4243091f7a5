/*
 * Static file helpers: sorting file arrays, writing text into app-private storage, listing a
 * folder's visible children in name order, taking a suffix, and writing bytes to a path after
 * preparing its folder. listSortedFiles depends on HideFileFilter to skip dot-files and on
 * FileWrapper for ordering, and writeBytes depends on createFile to make the target exist.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtil {
	
	/**
	 * Arrays.asList is backed by the input array, so sorting reorders the caller's array too; the
	 * returned array is a new copy in FileComparator's order.
	 */
	public static File[] sort(File[] files)
	{
		List<File> list = Arrays.asList(files);
		Collections.sort(list, new FileComparator());
		return list.toArray(new File[list.size()]);
	}

	/**
	 * Text is encoded with the default charset, and any failure is only logged.
	 */
	public static void writeFile(Context context ,String fileName, String writestr) {
	    // MODE_PRIVATE replaces the existing contents instead of appending.
	    try (FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
	        byte [] bytes = writestr.getBytes();
	        fout.write(bytes);
	    }
	    
	    catch(Exception e) {
	        e.printStackTrace();
	    }
	}
	
	 /**
	  * Wraps each file so that Arrays.sort orders them by name through FileWrapper, then unwraps
	  * them in that order. String order is case-sensitive, so b.txt, A.txt and a.txt sort to
	  * A.txt, a.txt, b.txt.
	  */
	 public static File[] listSortedFiles(File parent) {
	        File[] listedFiles = parent.listFiles(new HideFileFilter());
	        FileWrapper[] wrappedFiles = new FileWrapper[listedFiles.length];
	        
	        for(int i=0; i<listedFiles.length; i++) {
	            wrappedFiles[i] = new FileWrapper(listedFiles[i]);
	        }
	        
	         Arrays.sort(wrappedFiles);
	        
	        File[] childFiles = new File[listedFiles.length];
	          for(int i=0; i<listedFiles.length; i++) {
	            childFiles[i] = wrappedFiles[i].getFile();
	          }
	          
	          return childFiles;
	    }
	    
	 /**
	  * Unlike FileHelper.getExtension, this drops the dot, keeps the case and returns an empty
	  * string when there is no dot: a.tar.gz gives gz, and name. gives an empty string.
	  */
	 public static String getSuffix(String filename) {
		int dotIndex = filename.lastIndexOf('.');
		if ((dotIndex < 0) ) {
			return "";
		} else {
			return filename.substring(dotIndex + 1);
		}
	}
	 
	 /**
	  * Returns null for a null path or for a path with no parent, such as a bare file name.
	  * Otherwise it creates the missing parent folders and the file, logs a failed creation, and
	  * still returns the File.
	  */
	 private static File createFile(String filePath){
	    	File file = null;
	    	if(null != filePath){
	    		file = new File(filePath);
	    		
	    		File pFile = file.getParentFile();
	    		if(null == pFile) return null;
	    		
	    		/**父目录不存在时创建**/
	    		if(!pFile.exists()){
	    			pFile.mkdirs();
	    		}
	    		
	    		if(!file.exists()){
	    			try {
						file.createNewFile();
					} catch (IOException e) {
						Log.e("com.calsalia.ecloud", e.getMessage(), e);
					}// end try-catch
	    		}// end if
	    		
	    	}// end if
	    	return file;
	    }
	    
	    /**
	     * Returns true only after all bytes are written and both streams are closed; returns false
	     * for a null path, when createFile gives null, or on an IO error. When append is true,
	     * bytes go to the end of the file; when false, the file is replaced.
	     */
	    public static boolean writeBytes(final byte[] bytes, final String outputPath, final boolean append){
	    	if(null != outputPath){
	    		/**创建文件**/
	    		File  destFile = null;	    		

	    		FileOutputStream os = null;
	    		ByteArrayInputStream is = null;
	    		try {
		    		destFile = createFile(outputPath);
		    		if (null == destFile) return false;
		    		
	    			os = new FileOutputStream(destFile, append);
	    			is = new ByteArrayInputStream(bytes);
	    			
	    			byte[] buf = new byte[1024];
	    			int len = 0;
	    			while ((len = is.read(buf)) != -1) {
	    				os.write(buf, 0, len);
	    				os.flush();
	    			}
	    			os.close();
	    			is.close();
	    			
	        	    return true;
		    		
				} catch (FileNotFoundException fE) {
					Log.e("com.calsalia.ecloud", fE.getMessage(), fE);
				} catch (IOException ioE) {
					Log.e("com.calsalia.ecloud", ioE.getMessage(), ioE);
				}finally{
					try {
						if (null != os)  os.close();
						if (null != is)  is.close();
					} catch (IOException ioE) {
						Log.e("com.calsalia.ecloud", ioE.getMessage(), ioE);
					}// end try-catch
					
				}// end try-catch
	    	}// end if
	    	
	    	
	    	return false;
	    }// end writeBytes()
	 
	
}
