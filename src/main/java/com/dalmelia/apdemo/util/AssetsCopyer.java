/*
 * Copies a folder tree from the APK assets to a filesystem directory. releaseAssets normalizes
 * both paths and lists the asset path. For each entry it either creates the matching target folder
 * and recurses, or streams the file to disk through writeFile. formatPath trims a leading
 * "assets/" from the relative name, and checkFolderExists makes the target folders.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsCopyer {

    /**
     * 将src目录下的所有文件复制到des目录下
     * @param context
     * @param srcPath 原文件目录
     * @param desPath 目标文件目录
     */
    public static void releaseAssets(Context context, String srcPath, String desPath) {
        // An empty target ends the copy without doing anything.
        if (TextUtils.isEmpty(desPath)) {  
            return;  
        }  
          
        if(desPath.endsWith("/")){  
            desPath=desPath.substring(0, desPath.length()-1);  
        }  
          
        // An empty or "/" source means the assets root, which AssetManager.list takes as an empty
        // string.
        if (TextUtils.isEmpty(srcPath) || srcPath.equals("/")) {  
            srcPath = "";  
        } else {  
            if (srcPath.endsWith("/")) {  
                srcPath = srcPath.substring(0, srcPath.length()-1);  
            }  
        }  
          
        AssetManager am = context.getAssets();  
        try {  
            // 获取assets下的所有文件目录  
            String[] fileNameList = am.list(srcPath);  
            // AssetManager.list returns an empty array for a plain file, so a non-empty list marks
            // a folder.
            if (fileNameList.length > 0) {// 如果是目录  
                // 遍历下一级目录  
                for (String fileName : fileNameList) {  
                    String tmpSrcPath = fileName;  
                    if (!TextUtils.isEmpty(srcPath)) {  
                        tmpSrcPath = srcPath + File.separator + fileName;  
                    }  
                      
                    String[] names = am.list(tmpSrcPath);  
                    if (!TextUtils.isEmpty(tmpSrcPath) && names.length > 0) {// 如果是目录  
                        // The folder is made before the recursion so the files written by the
                        // nested call have a parent; the nested call keeps desPath unchanged,
                        // because tmpSrcPath already carries the full relative path.
                        String name = desPath+File.separator+formatPath(tmpSrcPath);  
                        checkFolderExists(name);  
                        // 递归层次拷贝  
                        releaseAssets(context, tmpSrcPath, desPath);  
                    } else {// 如果是文件  
                        InputStream is = am.open(tmpSrcPath);  
                        String name = formatPath(tmpSrcPath);  
                        // Example: srcPath "voice/" and desPath "/sdcard/x/" are trimmed to
                        // "voice" and "/sdcard/x"; entry "a.mp3" becomes "voice/a.mp3" and is
                        // written to "/sdcard/x/voice/a.mp3".
                        writeFile(desPath+File.separator+name, is);  
                    }  
                }  
            } else {// 如果是文件  
                // Reached when srcPath names a single file; it is written under desPath with its
                // full asset path.
                InputStream is = am.open(srcPath);  
                writeFile(desPath + File.separator + srcPath, is);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }        
          
        private static String formatPath(String path){  
            String name = path;
            // 去掉开头的"assets/"  
            if (name.startsWith("assets/")) {
                String tag = "assets/";
                name = name.substring(name.indexOf(tag)+tag.length());
            }  
            return name;  
        }  
          
        /**
         * Copies the stream to filePath, replacing any existing file, then closes both streams.
         * Returns true on success and false when the output file cannot be opened; other
         * IOExceptions propagate to the caller.
         */
        private static boolean writeFile(String filePath, InputStream is ) throws IOException {  
            boolean res = false;  
            try {  
                int read;  
                OutputStream fos = new FileOutputStream(filePath);  
                byte[] buffer = new byte[4112];
                while ((read = is.read(buffer)) != -1) {  
                    fos.write(buffer, 0, read);  
                }  
                is.close();  
                fos.flush();  
                fos.close();  
                res = true;  
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            }  
              
            return res;  
        }  
  
          
        /**
         * Creates the folder and any missing parents when the path is absent or is not a folder.
         */
        private static  void checkFolderExists(String uri){  
            File dir = new File(uri);  
            // 如果文件夹不存在，或者不是文件夹  
            if ((dir.exists() && !dir.isDirectory()) || !dir.exists()) {  
                // 创建一个新的文件夹  
                dir.mkdirs();  
            }  
        }  
    
}
