/*
 * Writes and reads whole files in the app's private internal storage through the Context given to
 * the constructor. The no-argument constructor leaves mContext null, so save and read need the
 * Context one.
 */
package com.dalmelia.other;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper
{
 private Context mContext;
 
 public FileHelper() {
 	
 }
 public FileHelper(Context context)
 {
  mContext = context;
 }
 
 /**
  * 保存文件
  * @param filename 文件名
  * @param filecontent 文件的内容
  * @throws Exception
  */
 public void save(String filename, String filecontent) throws Exception
 {
  //加入MODE_APPEND,若源文件存在则是追加模式
  FileOutputStream output = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
  // getBytes encodes with the platform default charset, and read decodes with that same default.
  output.write(filecontent.getBytes());
  output.close();
 }
 
 /**
  * 读取文件内容
  * @param filename
  * @return
  * @throws IOException
  */
 public String read(String filename) throws IOException
 {
  FileInputStream input = mContext.openFileInput(filename);
  byte[] temp = new byte[1024];
  // 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  int len = 0;
  // Reads until the stream reports end of data, collecting every byte before decoding.
  while((len = input.read(temp))>0)
  {
   bytes.write(temp, 0, len);
  }
  input.close();
  return bytes.toString();
 }
}
