package com.brivania.platform.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a new visitor's account and password (the recovery code, 恢复码) as a PNG picture in the
 * app's Pictures folder.
 */
public class FYStringPicture {

    private static FYStringPicture instance;

    private FYStringPicture() {
    }

    public static FYStringPicture getInstance() {
        if (instance == null) {
            instance = new FYStringPicture();
        }
        return instance;
    }

    /**
     * Draws the two lines of text on a bitmap and writes it; true when the file was written.
     * Runs off the UI thread.
     */
    public boolean saveScan(Context context, String username, String password) {
        Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        paint.setAntiAlias(true);
        canvas.drawText("账号：" + username, 40, 80, paint);
        canvas.drawText("密码：" + password, 40, 150, paint);

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = new File(dir, "fy_" + username + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
