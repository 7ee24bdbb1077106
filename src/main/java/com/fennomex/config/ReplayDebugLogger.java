/*
 * Appends a replay trace to a timestamped log file in the cache folder's "debug" subfolder. A new
 * file first gets the package version info. The first call while replayCount is 0 stores the log
 * name, resets the count in preferences and dumps the clip node list. Every call then increments
 * replayCount and writes either a start line or a completion line, saving the count to
 * preferences. Calls throw IllegalArgumentException unless debugReplayEnabled has been set to true
 * first.
 */
package com.fennomex.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.FormatUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class ReplayDebugLogger {
    public static int firstPlayIndex=0;
    /**
     * Computed once at class load from firstPlayIndex's initial value, giving 1. Changing
     * firstPlayIndex later does not update it.
     */
    public static int nextIndex=firstPlayIndex+1;
    public static boolean debugReplayEnabled=false;
    /**
     * The timestamp is fixed when the class loads, so every call in one process appends to the
     * same file.
     */
    private static String logFileName="VideoClipActivityDebug-"+FormatUtils.currentDate("yyyyMMddHHmmss")+".log";
    /**
     * The count lives only in memory: it starts at 0 in each process and is reset to 0 when a new
     * log file is started.
     */
    private static int replayCount=0;

    public static void logReplay(int index,Context context, List<VideoClipItemNode> nodeList){
        if(!debugReplayEnabled){
            throw new IllegalArgumentException("DEBUG_REPLAY_ENABLED is false,please set it for true first");
        }
        File debug_folder=new File(StorageManager.getInstance().getCacheFolder(),"debug");
        if(!debug_folder.exists()){
            debug_folder.mkdirs();
        }

        File logfile=new File(debug_folder,logFileName);
        FileWriter writer=null;
        try {
            // Checked before the writer is opened, since opening it creates the file
            boolean isNewFile=!logfile.exists();
            writer = new FileWriter(logfile,true);
            if(isNewFile){
                logfile.createNewFile();
                replayCount=0;
                //获取包管理器
                PackageManager pm = context.getPackageManager();
                PackageInfo packInfo = null;
                packInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if(packInfo!=null) {
					writer.write(
							"versionName"+(packInfo.versionName==null?"null":packInfo.versionName)+"\n"+
							"versionCode" + (packInfo.versionCode+"")+"\n\n\n");
				}
            }
            // This holds on the first call of a process and after a new file is started. For
            // example, a first call with index 0 writes the header, the node list and the
            // separator, then raises the count to 1 and writes "Start play time:<ms> 1".
            if(replayCount==0){
                PrefsManager.getInstance(context).putString("DEBUG_REPLAY_LOG_NAME",logFileName);
                PrefsManager.getInstance(context).putInt("DEBUG_REPLAY_COUNT",0);
                if(nodeList!=null) {
                    for (int i = 0; i < nodeList.size(); i++) {
                        writer.append(nodeList.get(i).toString() + "\n");
                    }
                }
                writer.append("\n\n\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n\n\n");
            }
            replayCount++;
            // A call whose index is not firstPlayIndex is logged as a completion. With replayCount
            // 3 after the increment, the line reads "Successful completion  time:3  Trying to play
            // the 4 times".
            if(index==firstPlayIndex){
                writer.append("Start play time:"+System.currentTimeMillis()+" "+replayCount);
                PrefsManager.getInstance(context).putInt("DEBUG_REPLAY_COUNT",replayCount);
            }else{
                writer.append("Successful completion  time:" + (replayCount)+"  Trying to play the "+(replayCount+1)+" times\n");
                PrefsManager.getInstance(context).putInt("DEBUG_REPLAY_COUNT",replayCount);
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(writer!=null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
