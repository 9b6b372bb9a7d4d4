package com.allavik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description: 检测导入数据库
 */

public class SQLdm {
    //用来引入资产目录下的数据库文件
    public SQLiteDatabase openDatabase(Context context,String DBName)
    {
        SQLiteDatabase database = null;
        File file;
        // The app's databases folder: the parent of context.getDatabasePath(DBName).
        String filePath = context.getDatabasePath(DBName).getParent();
        file = new File(filePath+ "/"+DBName);
        //查看数据库文件是否存在所将存放的目录中
        if (file.exists()) {
            // If the file already exists it is opened as it is. The assets are not checked again.
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } //数据库文件不存在的时候，将assets中的数据库文件读取到以上制定的
        //存放位置中。
        else {
            //获取目录
            File path = new File(filePath);

            //mkdir()用来创建目录，若父目录不存在则不创建。mkdirs()可以创建多层目录。
            if (path.mkdir()) {
                Log.e("info", filePath);
            } else {
                Log.e("info", "创建失败");
            }

            // The copy always reads goodsindex.db from the assets, whatever DBName is. mkdir
            // failing only logs, since the directory may already exist.
            try {
            //通过AssetManager 的open()方法用来提供数据文件的输入流
                InputStream is = context.getAssets().open("goodsindex.db");

            //创建一个输出流，用来将assets中的文件拷贝到手机的指定位置：
            //2048是缓冲区大小 byte
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                int count = 0;
                // Copies in blocks of up to 2048 bytes until read returns -1 at the end of the
                // stream.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On an IO error this returns null. The streams stay open; a partly written file
                // is deleted, so that the next call copies the database again.
                file.delete();
                return database;
            }
            //在拷贝到制定位置时候再次调用，将数据文件加载到SQLiteDatabase
            database = openDatabase(context, DBName);
        }
        return database;
    }
}
