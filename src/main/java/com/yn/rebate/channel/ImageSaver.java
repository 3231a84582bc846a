package com.yn.rebate.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;
import com.yn.rebate.database.RebateDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the promotion card as an image. The saved file's path is kept as the account's binding
 * field 2 (RebateDatabase), which the card's share and ShareHelper reuse.
 */
public class ImageSaver {

    /**
     * True when this account's card image was saved before and the file is still there.
     */
    public static boolean isShareImageSaved() {
        String path = RebateDatabase.getInstance().getBindingField(2);
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Draws the view into a bitmap of its current size.
     */
    public static Bitmap createViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the view as a PNG to the app's pictures folder and records its path for the logged-in
     * account. Returns the path, or "" when the file cannot be written.
     */
    public static String saveViewToFile(Context context, View view) {
        String wechatId = PrefsUtil.getString("wechat_id", "");
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = new File(dir, "generalize_" + wechatId + ".png");
        Bitmap bitmap = createViewBitmap(view);
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.log("saveViewToFile " + e);
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        String path = file.getAbsolutePath();
        RebateDatabase.getInstance().saveGeneralActiveCodePath(wechatId, path);
        return path;
    }
}
