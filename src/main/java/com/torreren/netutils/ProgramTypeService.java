/*
 * Requests the channel-type list for a parent code through DataLoadAsyncTask and hands the parsed
 * ProgramType list to the caller's listener.
 */
package com.torreren.netutils;

import android.content.Context;

import com.torreren.pojos.ProgramType;

import java.util.HashMap;
import java.util.Map;

/***
 * 直播频道类型请求服务
 */
public class ProgramTypeService {

    /***
     * 获取频道类型的列表
     *
     * @param context
     * @param parentCode
     * @param programTypeLoaded
     */
    public void getChannelList(Context context, String parentCode,
                               DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType> programTypeLoaded) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cls", "ProgramType_list");
        map.put("parentCode", parentCode);
        Class<ProgramType> c = ProgramType.class;
        // Only these two ProgramType fields are filled from each obj element; others keep their
        // defaults.
        String[] attrStrings = { "programTypeId", "itemsName" };
        DataLoadAsyncTask<ProgramType> task = new DataLoadAsyncTask<ProgramType>(
                context, map, c, attrStrings, programTypeLoaded);
        // Returns at once; the listener is called later on the task's handler thread, for failure
        // codes as well.
        task.execute();
    }

}
