/*
 * Downloads one URL into a file named after the URL's last path segment, inside the savePath
 * directory, and reports the outcome through the callback as (true, absolute path) or (false,
 * empty string). HttpHelper.downloadFile runs it on a new thread, so both run and the callback
 * execute off the caller's thread. An existing file whose size equals the server's nonzero content
 * length is reported as done without fetching the body again.
 */
package cn.jpush.android.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class FileDownloadTask implements Runnable {

	final String url;
     final String savePath;
     final DownloadCallback callback;

    FileDownloadTask(String url, String savePath,
			DownloadCallback callback) {
		this.url = url;
		this.savePath = savePath;
		this.callback = callback;
	}

    @Override
    public final void run() {
    	DefaultHttpClient httpClient = HttpHelper.createHttpClient();
		HttpGet getMethod =new HttpGet(this.url);
		InputStream in = null;
		BufferedInputStream buffIn = null;
		FileOutputStream out = null;
		try{
			HttpResponse response = httpClient.execute(getMethod);
			if(response.getStatusLine().getStatusCode() == 200){
				HttpEntity entity =response.getEntity();
				long fileLength = entity.getContentLength();
				
				// The name is everything after the last '/', so ".../files/a.apk" is saved as
				// "a.apk" under savePath.
				int index = url.lastIndexOf("/");
				String fileName =  url.substring(index+1);
				File file = new File(this.savePath,fileName);
				if(file.exists()){ 
					// getContentLength gives -1 when the server sends no length, so such a file is
					// always deleted and fetched again, as is a matching zero-length file.
					if(file.length() == fileLength && fileLength != 0){
						callback.onResult(true, file.getAbsolutePath());
						return;
					}else{
						file.delete();
					}
					
				}else{
					File fileDir = new File(this.savePath);
					if(!fileDir.exists()){
						fileDir.mkdirs();
					}
				}
				file.createNewFile();
			    in = entity.getContent();
				buffIn = new BufferedInputStream(in);
				out = new FileOutputStream(file);
				int len = -1;
				byte[] b = new byte[1024];
				while ((len = buffIn.read(b)) != -1) {
					out.write(b, 0, len);
				}
				out.flush();
				callback.onResult(true, file.getAbsolutePath());
			}else{
				callback.onResult(false, "");
			}
			
		}catch (Exception e) {
			PushLogger.markFailure();
			callback.onResult(false, "");
		}finally{
			// Streams close in reverse order of opening, and close errors are ignored so that one
			// failure does not skip the others.
			if (out != null){
				try {
					out.close();
				} catch (IOException e) {}
			}
			if (buffIn != null){
				try {
					buffIn.close();
				} catch (IOException e) {}
			}
			if (in != null){
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
    }
}
