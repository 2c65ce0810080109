/*
 * Reports memory figures in kilobytes. Free memory comes from ActivityManager, and total memory
 * from the kernel's /proc/meminfo.
 */
package com.obrenia.taoquanzi.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 *<Br> 类型：MemInfo
 *<Br> 功能描述：获取内存大小信息
 */

public class MemInfo {
	
	public static long getmem_UNUSED(Context mContext) {  
        long MEM_UNUSED = 0;  
        // 得到ActivityManager  
        ActivityManager am = (ActivityManager) mContext  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        // 创建ActivityManager.MemoryInfo对象  
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
        // availMem is filled in bytes and divided by 1024 below, so 2147483648 bytes returns
        // 2097152.
        am.getMemoryInfo(mi);  
        // 取得剩余的内存空间  
        MEM_UNUSED = mi.availMem / 1024;  
        return MEM_UNUSED;  
    }  
  
    public static long getmem_TOLAL() {  
        long mTotal = 0;  
        // /proc/meminfo读出的内核信息进行解释  
        String path = "/proc/meminfo";  
        String content = null;  
        BufferedReader br = null;  
        try {  
            br = new BufferedReader(new FileReader(path),  
                    8);  
            String line;  
            // Only the first line is read, which /proc/meminfo gives as the MemTotal entry, for
            // example "MemTotal:  3882460 kB".
            if ((line = br.readLine()) != null) {  
                content = line;  
            }  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            if (br != null) {  
                try {  
                    br.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        // beginIndex  
        int begin = content.indexOf(':');  
        // endIndex  
        int end = content.indexOf('k');  
        // 截取字符串信息  
        content = content.substring(begin + 1, end).trim();  
        // The text between ':' and the first 'k', trimmed, is parsed here, so "MemTotal:  3882460
        // kB" returns 3882460, and the number must fit in an int. If the file could not be read,
        // content stayed null and the indexOf calls above threw NullPointerException.
        mTotal = Integer.parseInt(content);  
        return mTotal;  
    }
}
