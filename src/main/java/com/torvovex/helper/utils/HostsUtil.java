package com.torvovex.helper.utils;

import android.app.Activity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Looks in the system hosts file for a line that sends a host elsewhere (for example an ad blocker
 * pointing s.click.taobao.com at 127.0.0.1, which breaks coupon links) and tells the user.
 */
public class HostsUtil {

    private static final String HOSTS_FILE = "/etc/hosts";

    /**
     * disabledLine is the host's line as it looks when commented out, which the message suggests.
     */
    public static void checkHosts(Activity activity, String host, String disabledLine) {
        String blockingLine = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(HOSTS_FILE));
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.startsWith("#")) {
                    continue;
                }
                String[] parts = trimmed.split("\\s+");
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].equalsIgnoreCase(host)) {
                        blockingLine = trimmed;
                    }
                }
            }
        } catch (IOException e) {
            Toast.makeText(activity, "无法读取hosts文件：" + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (blockingLine == null) {
            Toast.makeText(activity, "hosts正常，未屏蔽" + host, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "hosts中有「" + blockingLine + "」，会导致领券失败，请改为「"
                    + disabledLine + "」", Toast.LENGTH_LONG).show();
        }
    }
}
