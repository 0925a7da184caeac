/*
 * Runs delete, download and upload of stored files on background threads that report the outcome
 * to a listener. The base deleteFile, downloadFile and uploadFile return only failure values (-1
 * or null), so real transfers come from a subclass that overrides them; each thread calls back
 * into the Fastdfs it was given. Listeners are called on the worker thread, not the caller's, and
 * with a null listener the work runs but reports nothing.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.Constants;

import java.io.File;

import unnamed.ApiResult;
import unnamed.StringUtil2;

public class Fastdfs {

	/** @brief delete a file from the storage server
	 *  @param fileId id of the file to delete
	 *  @return 0 for success, != 0 fail; always -1 here
	 */ 
	public int  deleteFile(String fileId)
	{
		return -1;
	}
	public int downloadFile(String fileId,String dstFilePath)
	{
		return -1;
	}
	
	/** @brief upload file to storage server
	 *  @param filePath local file to upload
	 *  @return upload result; always null here
	 */ 
	public ApiResult uploadFile(String filePath)
	{
		return null;
	}
	
	/**
	 * Returns at once; success or failure arrives later through the listener.
	 */
	public void delete(String fileId,OnDeleteFinishLisener lisener)
	{
		DeleteThread thread = new DeleteThread(this,fileId,lisener);
		thread.start();
	}
	public void download(String fileId,String dstFilePath,OnDownloadFinishLisener lisener)
	{
		DownloadThread thread = new DownloadThread(this,fileId,dstFilePath,lisener);
		thread.start();		
	}
	
	public void upload(String filePath,onUploadFinishLisener lisener)
	{
		UploadThread thread = new UploadThread(this,filePath,lisener);
		thread.start();
	}
	
	/**
	 * Same as upload, but the listener's file_id argument carries the result's URL instead of its
	 * file id.
	 */
	public void uploadReturnUrl(String filePath,onUploadFinishLisener lisener)
	{
		UploadReturnUrlThread thread = new UploadReturnUrlThread(this,filePath,lisener);
		thread.start();
	}
	public void upload(FastData fastData,onUploadFinishLisener lisener)
	{
		UploadThread thread = new UploadThread(this,fastData,lisener);
		thread.start();		
	}
	
	/**
	 * Callback for both upload variants. cause is the result code as a safe string, or "1" with
	 * the exception message as remark when the upload threw.
	 */
	public interface onUploadFinishLisener
	{
		/**
		 * 上传结束
		 * @param isSuccess	上传是否成功
		 * @param file_id	成功后返回的文件标识，失败返回null
		 */
		public abstract void onUploadFinish(boolean isSuccess,String file_id,String cause,String remark);
	}

	public interface OnDownloadFinishLisener
	{
		/**
		 * 下载结束
		 * @param isSuccess 下载是否成功
		 */
		public abstract void onDownloadFinish(boolean isSuccess);
	}
	
	public interface OnDeleteFinishLisener
	{
		/**
		 * 删除结束
		 * @param isSuccess 删除是否成功
		 */
		public abstract void onDeleteFinish(boolean isSuccess);
	}
	
	public static class UploadThread extends Thread
	{
		public String mFilePath=null;
		public onUploadFinishLisener mLisener=null;
		public Fastdfs mFastdfs;
		public FastData fastData;
		public UploadThread(Fastdfs fastdfs,String filePath,onUploadFinishLisener lisener)
		{
			mFilePath = filePath;
			mLisener = lisener;
			mFastdfs = fastdfs;
		}
		
		/**
		 * Takes the local path from fastData.localfilePath, so fastData must not be null.
		 */
		public UploadThread(Fastdfs fastdfs,FastData fastData,onUploadFinishLisener lisener)
		{
			this.fastData=fastData;
			mFilePath = fastData.localfilePath;
			mLisener = lisener;
			mFastdfs = fastdfs;
		}
		
		@Override
		public void run()
		{
			try
			{
				// With the base uploadFile this result is null. When a listener is set, the calls
				// on it below throw, and the catch reports a failure with cause "1".
				ApiResult result = mFastdfs.uploadFile(mFilePath);
				if ( mLisener != null )
				{
					String file_id = (String) result.getFileId();
					String cause = StringUtil2.toSafeString(result.getCode());
					String remark = StringUtil2.toSafeString(result.getRemark());
					// An id counts as present only if it is non-empty and is not the text "null"
					// in any case; for example, "NULL" is reported as failure with a null id.
					if(!TextUtils.isEmpty(file_id)&&!"null".equalsIgnoreCase(file_id))
					{
						mLisener.onUploadFinish(true, file_id,cause,remark);
					}
					else
					{
						mLisener.onUploadFinish(false, null,cause,remark);
					}
				}
				
			}
			catch(Exception e)
			{
				Log.exception(e);
				if(mLisener!=null)
					mLisener.onUploadFinish(false, null,"1",e.getMessage());
			}
		}
	}
	
	public static class UploadReturnUrlThread extends Thread
	{
		public String mFilePath=null;
		public onUploadFinishLisener mLisener=null;
		public Fastdfs mFastdfs;
		public FastData fastData;
		public UploadReturnUrlThread(Fastdfs fastdfs,String filePath,onUploadFinishLisener lisener)
		{
			mFilePath = filePath;
			mLisener = lisener;
			mFastdfs = fastdfs;
		}
		
		public UploadReturnUrlThread(Fastdfs fastdfs,FastData fastData,onUploadFinishLisener lisener)
		{
			this.fastData=fastData;
			mFilePath = fastData.localfilePath;
			mLisener = lisener;
			mFastdfs = fastdfs;
		}
		
		@Override
		public void run()
		{
			try
			{
				ApiResult result = mFastdfs.uploadFile(mFilePath);
				if ( mLisener != null )
				{
					// The URL is taken in place of the file id; the same empty-or-"null" check
					// below decides success.
					String file_id = (String) result.getUrl();
					String cause = StringUtil2.toSafeString(result.getCode());
					String remark = StringUtil2.toSafeString(result.getRemark());
					if(!TextUtils.isEmpty(file_id)&&!"null".equalsIgnoreCase(file_id))
					{
						mLisener.onUploadFinish(true, file_id,cause,remark);
					}
					else
					{
						mLisener.onUploadFinish(false, null,cause,remark);
					}
				}
				
			}
			catch(Exception e)
			{
				Log.exception(e);
				if(mLisener!=null)
					mLisener.onUploadFinish(false, null,"1",e.getMessage());
			}
		}
	}
	
	
	public static class DownloadThread extends Thread
	{
		public String m_file_id;
		public String m_dstFilePath;
		public OnDownloadFinishLisener mLisener;
		public Fastdfs mFastdfs;
		public DownloadThread(Fastdfs fastdfs,String file_id,String dstFilePath,OnDownloadFinishLisener lisener)
		{
			m_file_id = file_id;
			m_dstFilePath=dstFilePath;
			mLisener = lisener;
			mFastdfs = fastdfs;
		}
		
		@Override
		public void run()
		{
			try
			{
				int ret = mFastdfs.downloadFile(m_file_id, m_dstFilePath);
				if ( mLisener != null )
				{
					// Only a return of exactly 0 is success. On any other value, whatever exists
					// at the destination path is removed before failure is reported; this branch,
					// cleanup included, runs only when a listener is set.
					if(ret == 0)
					{
						mLisener.onDownloadFinish(true);
					}
					else
					{
						deleteF(m_dstFilePath);
						mLisener.onDownloadFinish(false);
					}
				}
				
			}
			catch(Exception e)
			{
				Log.e(Constants.LOG_TAG,e.getMessage(),e);
				if ( mLisener != null )
					mLisener.onDownloadFinish(false);
			}
		}
	}
	/**
	 * Deletes the named file if it exists and then returns true whatever delete reported; a null
	 * name or a missing file returns false.
	 */
	public static boolean deleteF(String fileName){  
	    if (fileName != null) {
	        File file = new File(fileName);  
	        // 如果文件存在，则直接删除   
	        if (file.exists()) {  
	            file.delete();  
	            return true;  
	        }
	    }
	    return false;  
	}  
	
	public static class DeleteThread extends Thread
	{
		public String m_file_id=null;
		public OnDeleteFinishLisener mLisener;
		public Fastdfs mFastdfs;
		public DeleteThread(Fastdfs fastdfs,String file_id,OnDeleteFinishLisener lisener)
		{
			m_file_id = file_id;
			mLisener = lisener;
			mFastdfs = fastdfs;
		}
		
		@Override
		public void run()
		{
			try
			{
				// As with download, only 0 means success; the base deleteFile always gives -1.
				int ret = mFastdfs.deleteFile(m_file_id);
				if ( mLisener != null )
				{
					if(ret == 0)
					{
						mLisener.onDeleteFinish(true);
					}
					else
					{
						mLisener.onDeleteFinish(false);
					}
				}
				
			}
			catch(Exception e)
			{
				Log.e(Constants.LOG_TAG,e.getMessage(),e);
				if ( mLisener != null )
					mLisener.onDeleteFinish(false);
			}
		}
	}
	
}
