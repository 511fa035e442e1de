package one.widebox.cloudinventory.internal;

import android.content.Context;

public class MessageUtils {

    /**
     * Text for a result code that has no message of its own.
     */
    public static String get(Context context, Integer code) {
        return String.format("操作失敗（代碼：%s）", code);
    }
}
