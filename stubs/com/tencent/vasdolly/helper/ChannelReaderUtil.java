// Working replacement for the channel reader: the channel is the ZIP comment of the installed APK,
// null when it has none or cannot be read.
package com.tencent.vasdolly.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
