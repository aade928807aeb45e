/*
 * File helpers that create files and directories, test whether a path exists and copy an
 * InputStream into a new file. Every method takes the path exactly as given and does not join it
 * to the external storage root. write2SDFromInput builds on createSDFile and then streams the data
 * into the result.
 */
package com.example.uniplugin_dsbluetooth.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public FileUtil()
	{
	}

	//获取SD卡的完整路径（结果未被使用）
	public FileUtil(String dirName)
	{
		String sdPath = Environment.getExternalStorageDirectory() + "/";
	}

	//在SD卡上创建文件
	public File createSDFile(String fileName) throws IOException
	{
		// If the file already exists, createNewFile leaves it alone and the same File is still
		// returned.
		File tempFile = new File(fileName);
		tempFile.createNewFile();
		return tempFile;
	}

	//在SD卡上创建目录
	public File createDir(String dirName)
	{
		File tempF = new File(dirName);
		// mkdir creates only the last path element, so the parent has to exist already; the File
		// is returned whether or not the directory was made.
		tempF.mkdir();
		return tempF;
	}

	//判断SD卡上的文件是否存在
	public boolean isFileExist(String fileName)
	{
		File tempFile = new File(fileName);
		return tempFile.exists();
	}

	//从输入流中写文件到手机
	public File write2SDFromInput(String filePath, InputStream input)
	{
		File f = null;
		OutputStream out = null;
		try {
			// Returns null if creation throws, or if a later read or write fails and leaves the file
			// only partly written.
			f = createSDFile(filePath);
			out = new FileOutputStream(f);
			// Copies in 4096-byte chunks and flushes after each chunk, until read returns -1 at
			// end of stream.
			byte[] b = new byte[4096];
			int len;
			while((len = input.read(b))!=-1)
			{
				out.write(b, 0, len);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			f = null;
		}finally
		{
			// Only the output stream is closed here; the caller still owns the input stream and
			// must close it.
			if (out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}
}
