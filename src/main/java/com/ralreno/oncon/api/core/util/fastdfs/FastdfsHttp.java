/*
 * Supplies the HTTP transfers behind Fastdfs's background threads. Deletion calls a fileproxy URL
 * built from DELETE_URL plus the id, while download and upload are handed to NetworkInterface with
 * the IM core's context. It also carries two standalone helpers, a local file copy and a lenient
 * JSON parse. The three URL fields are public and static, so any code can repoint them for every
 * instance.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.NetworkInterface;

public class FastdfsHttp extends Fastdfs{
	public static String DOWNLOAD_URL="http://msg-server.example:8090/";
	public static String UPLOAD_URL="http://msg-server.example:9090/plugins/fileproxy/fileproxy?type=upload&fileNameOrId=";
	public static String DELETE_URL="https://msg-server.example:9091/plugins/fileproxy/fileproxy?type=delete&fileNameOrId=";
	
	/**
	 * Returns false without copying when the source is missing, not a regular file or unreadable,
	 * or when the target exists and rewrite is false; missing parent directories of the target are
	 * created first.
	 */
	public boolean copyfile(File fromFile, File toFile,Boolean rewrite )  
	{  
	    	    
	    if(!fromFile.exists()){  
	        return false;  
	    }  
	      
	    if(!fromFile.isFile())
	    {
	    	return false; 
	    }
	    if(!fromFile.canRead())
	    {
	    	return false; 
	    }  
	    if(!toFile.getParentFile().exists()){  
	        toFile.getParentFile().mkdirs();  
	    }  
	    if(toFile.exists() && rewrite){  
	        toFile.delete();  
	    } else if(toFile.exists()){
	        return false;
	    }
	      
	    FileInputStream fosfrom = null;
	    FileOutputStream fosto = null;
	    try {
	    fosfrom = new FileInputStream(fromFile);  
	    fosto = new FileOutputStream(toFile);  
	      
	    byte bt[] = new byte[1024];  
	    int c;  
	    // Copies 1024 bytes at a time until read reports end of stream.
	    while ((c = fosfrom.read(bt)) > 0) {  
	        fosto.write(bt, 0, c);  
	    }  
	    fosfrom.close();  
	    fosto.close();
	    return true;

	    
	    } catch (Exception e) {  
			Log.e(Constants.LOG_TAG,e.getMessage(),e);
	      return false;  
	    } finally {
	    	if(fosfrom!=null)
	    	{
	    		try {
	    			fosfrom.close();
	    		} catch (IOException e) {
	    			Log.e(Constants.LOG_TAG,e.getMessage(),e);
	    		}
	    	}
	    	if(fosto!=null)
	    	{
	    		try {
	    			fosto.close();
	    		} catch (IOException e) {
	    			Log.e(Constants.LOG_TAG,e.getMessage(),e);
	    		}
	    	}
	    } 
	       
	}  
	
	/**
	 * Returns null for a null or empty string and for text that is not a valid JSON object.
	 */
	public static  JSONObject getJsonObjectBystr(String json)
	{
		try {
		   if (null != json && !"".equals(json))
		   {    
		      JSONObject jsonObjRecv = new JSONObject(json);    
		      return jsonObjRecv;
		   }
		}catch (Exception e) {
			 return null;
		}
		return null;
	}
	
	/** @brief delete a file from the storage server
	 *  @param fileId id of the file to delete
	 *  @return 0 for success, -1 for failure
	 */ 
	@Override
	public int  deleteFile(String fileId)
	{
		if(fileId==null)
		{
			return -1;
		}
		java.io.InputStream inStream = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(DELETE_URL+fileId);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30*1000);
			conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接  
			conn.connect();

			 inStream = conn.getInputStream();
			 // Only the first read is used, at most 1024 bytes, and trim strips the zero bytes
			 // left in the buffer. A body of "0" therefore yields "0" and success, while any other
			 // body or an exception yields -1.
			 byte[] bytes = new byte[1024];// 设置缓冲区大小
			 inStream.read(bytes);
			 String result= new String(bytes).trim();
			 
			 if(result.equals("0"))
			 {
				 return 0;
			 }
				return -1;

		} catch (Exception e) {
			Log.e(Constants.LOG_TAG,e.getMessage(),e);
		}finally
		{
			if(inStream!=null)
			{
				try {
					inStream.close();
				} catch (IOException e) {
					Log.e(Constants.LOG_TAG,e.getMessage(),e);
				}
			}
		}
		
		return -1;
	}
	@Override
	public int downloadFile(String fileId,String dstFilePath)
	{
		if(fileId==null||dstFilePath==null)
		{
			return -1;
		}
		return new NetworkInterface(OnconIMCore.getInstance().getContext()).downloadFile(fileId, dstFilePath);
	}
	
	/** @brief upload file to storage server
	 *  @param filePath local file to upload
	 *  @return upload result
	 */ 
	@Override
	public ApiResult uploadFile(String filePath)
	{
		return new NetworkInterface(OnconIMCore.getInstance().getContext()).uploadFile(filePath);
	}
	
	
}
