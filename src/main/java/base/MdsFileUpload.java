/*
 * Saves an uploaded image file into a directory under the system real path and renames it to a
 * millisecond timestamp plus its original extension. Returns the new name, or an empty string on
 * any failure.
 */
package base;

import com.mds.mdsDateTime;
import com.mds.mdsDirFile;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

/**
 * <p>Title: 圖檔上傳</p>
 */
public class MdsFileUpload {
    public static String uploadFile(FileItem fileItem,String filePath){
     
        try{
          String tempFileName = fileItem.getName();
          System.out.println("tempFileName="+tempFileName);
          // The extension is whatever follows the last dot. A name with no dot yields the whole
          // name, which then fails the image check.
          String postfix = tempFileName.substring(tempFileName.lastIndexOf(".")+1);
          if (!postfix.matches("(?i)jpg|jpeg|gif|png|bmp")) {
              throw new Exception("不是圖檔,不可上傳:" + tempFileName);
          }

          String strDirectory = new StringBuffer().append(EnvCtx.getSystemRealPath()).append(filePath).toString();
          //判斷DIRECTIORY有無存在，如果沒有就建一個
          mdsDirFile.createDirectory(strDirectory);

          String nowTime = mdsDateTime.getNowDateTime("yyyyMMddHHmmssSSS");
          String newFileName = nowTime + "." + postfix;

          File uploadFile = new File(strDirectory, newFileName);
          fileItem.write(uploadFile);
          
          return newFileName;
        }catch (Exception e){
          e.printStackTrace();
          return "";
        }           
    }
}
