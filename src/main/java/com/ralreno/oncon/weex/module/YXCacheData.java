/*
 * Exposes a local item cache to Weex scripts. Each method parses a JSON params string, opens an
 * LCacheDao on the current user session's database, and acts on items scoped by the host app's
 * package name and the fncode field. Every call ends in one callback whose map carries status "1"
 * on success and "0" when anything in the try block throws; the save method also uses "2" when the
 * item already exists. Inside an itemstatuslist, status "0" selects all items whatever their
 * status, while other values go to status-filtered queries. Methods run off the UI thread and keep
 * no state between calls.
 */
package com.ralreno.oncon.weex.module;

import android.text.TextUtils;

import com.ralreno.oncon.data.CacheInfoData;
import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;
import unnamed.JsonParseUtil;
import unnamed.LCacheDao;
import unnamed.UserSession;

// 数据处理
public class YXCacheData extends WXModule {

    /**
     * Builds the failure reply; a JsonException from put is only printed, so a map is still
     * returned even if it lacks the status key.
     */
    private JsonMap genFailRes() {
        JsonMap map=new JsonMap();
        try {
            map.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return map;
    }

    private JsonMap genSuccessRes() {
        JsonMap map=new JsonMap();
        try {
            map.put("status", "1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the string for key, or an empty string when the key is absent, so the save method
     * tolerates missing fields instead of throwing.
     */
    private String getValueByKey(JsonMap pm,String key){
        if(pm.containsKey(key)){
            return pm.getString(key);
        }
        return "";
    }

    @JSMethod(uiThread = false)
    public void deleteLCacheForParams(String params, JSCallback jsCallback) {
        try {
            JsonMap pm=JsonParseUtil.parseJson(params);
            String fncode=pm.getString("fncode");
            JsonArray itemstatuslist=pm.getArray("itemstatuslist");
            String itemid=pm.getString("itemid");
            LCacheDao lCacheDao=new LCacheDao(UserSession.getInstance().getDatabase());
            // A non-empty itemid takes precedence: only that one item is deleted and
            // itemstatuslist is not read.
            if(TextUtils.isEmpty(itemid)) {
                for (int i=0;i<itemstatuslist.size();i++){
                    String status=itemstatuslist.getString(i);
                    // For status "0" all keys under fncode are fetched and each is passed to
                    // deleteByItemId one by one; other statuses are deleted in one deleteByStatus
                    // call.
                    if("0".equals(status)){
                        HashMap<String, CacheInfoData> all = lCacheDao.queryAll(mWXSDKInstance.getContext().getPackageName(), fncode);
                        for (String key : all.keySet()) {
                            lCacheDao.deleteByItemId(mWXSDKInstance.getContext().getPackageName(), fncode, key);
                        }
                    }else{
                        lCacheDao.deleteByStatus(mWXSDKInstance.getContext().getPackageName(),fncode,status);
                    }
                }
            }else{
                lCacheDao.deleteByItemId(mWXSDKInstance.getContext().getPackageName(),fncode,itemid);
            }
            // Success is sent only after every delete has returned; an exception part way through
            // leaves the earlier deletes done and still reports status 0.
            jsCallback.invoke(genSuccessRes());
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void saveLCacheitemForParams(String params, JSCallback jsCallback) {
        try {
            WeexUtil.log(params,"saveLCacheitemForParams:req");
            JsonMap pm=JsonParseUtil.parseJson(params);
            String appid=getValueByKey(pm,"appid");
            String fncode=getValueByKey(pm,"fncode");
            String itemid=getValueByKey(pm,"itemid");
            String title=getValueByKey(pm,"title");
            String content=getValueByKey(pm,"content");
            String attachment=getValueByKey(pm,"attachment");
            LCacheDao lCacheDao=new LCacheDao(UserSession.getInstance().getDatabase());
            // The existence check goes by itemid alone, not by fncode or package, and an existing
            // item is never overwritten.
            CacheInfoData cacheInfoData = lCacheDao.findItem(itemid);
            if(cacheInfoData == null){
                lCacheDao.saveItem(mWXSDKInstance.getContext().getPackageName(),fncode,itemid,title,content,attachment);
                jsCallback.invoke(genSuccessRes());
            }else{
                JsonMap map=new JsonMap();
                try {
                    // Status "2" tells the script the item was already cached and nothing was
                    // saved.
                    map.put("status", "2");
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                jsCallback.invoke(map);
            }
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void selectLCacheListForParams(String params, JSCallback jsCallback) {
        try {
            WeexUtil.log(params,"selectLCacheListForParams:req");
            JsonMap pm=JsonParseUtil.parseJson(params);
            String fncode=pm.getString("fncode");
            JsonArray itemstatuslist=pm.getArray("itemstatuslist");
            // itemseq is 1-based and becomes a 0-based offset: itemseq 1 with itemnum 10 gives
            // start 0, and itemseq 11 gives start 10.
            int start=pm.getInteger("itemseq")-1;
            int itemnum=pm.getInteger("itemnum");
            LCacheDao lCacheDao=new LCacheDao(UserSession.getInstance().getDatabase());
            JsonArray jsonArray = new JsonArray();
            // Each status gets its own page query and the results are appended, so two statuses
            // each returning 10 rows give 20 items; a list holding "0" plus another status can
            // return the same item twice.
            for (int i=0;i<itemstatuslist.size();i++) {
                String status=itemstatuslist.getString(i);
                HashMap<String, CacheInfoData> tmp;
                if("0".equals(status)) {
                    tmp = lCacheDao.queryPage(mWXSDKInstance.getContext().getPackageName(), fncode, start, itemnum);
                }else{
                    tmp = lCacheDao.queryPageByStatus(mWXSDKInstance.getContext().getPackageName(),fncode,status,start,itemnum);
                }
                // Order within one page follows HashMap key iteration, which is unspecified;
                // entries with null values are skipped.
                Iterator<String> ksIterator = tmp.keySet().iterator();
                while (ksIterator.hasNext()) {
                    String key = ksIterator.next();
                    CacheInfoData cacheInfoData = tmp.get(key);
                    if (cacheInfoData != null) {
                        JsonMap jm=new JsonMap();
                        jm.put("itemid", cacheInfoData.itemid);
                        jm.put("content", cacheInfoData.content);
                        jm.put("attachment", cacheInfoData.attachment);
                        jm.put("itemstatus", cacheInfoData.status);
                        jsonArray.add(jm);
                    }
                }
            }
            JsonMap jm=new JsonMap();
            jm.put("status", "1");
            // itemnum in the reply is the count actually returned across all statuses, not the
            // requested page size.
            jm.put("itemnum", jsonArray.size());
            jm.put("itemlist", jsonArray);
            jsCallback.invoke(jm);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void selectLCachedefForParams(String params, JSCallback jsCallback) {
        try {
            JsonMap pm=JsonParseUtil.parseJson(params);
            String fncode=pm.getString("fncode");
            JsonArray itemidlist=pm.getArray("itemidlist");
            JsonArray jsonArray = new JsonArray();
            LCacheDao cacheDao=new LCacheDao(UserSession.getInstance().getDatabase());
            // All items for fncode are loaded once and then looked up in memory for each requested
            // id.
            HashMap<String, CacheInfoData> tmp = cacheDao.queryAll(mWXSDKInstance.getContext().getPackageName(),fncode);
            // Result order follows itemidlist; ids with no cached item under fncode are skipped
            // without error, and a non-string element fails the cast and makes the whole call
            // report status 0.
            for (int i=0;i<itemidlist.size();i++){
                String itemid=(String)itemidlist.get(i);
                CacheInfoData cacheInfoData = tmp.get(itemid);
                if (cacheInfoData != null) {
                    JsonMap jm=new JsonMap();
                    jm.put("itemid", cacheInfoData.itemid);
                    jm.put("content", cacheInfoData.content);
                    jm.put("attachment", cacheInfoData.attachment);
                    jm.put("itemstatus", cacheInfoData.status);
                    jsonArray.add(jm);
                }
            }
            JsonMap jm=new JsonMap();
            jm.put("status", "1");
            jm.put("itemlist", jsonArray);
            jsCallback.invoke(jm);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void selectLCacheindexForParams(String params, JSCallback jsCallback) {
        try {
            JsonMap pm=JsonParseUtil.parseJson(params);
            String fncode=pm.getString("fncode");
            JsonArray itemstatuslist=pm.getArray("itemstatuslist");
            LCacheDao lCacheDao=new LCacheDao(UserSession.getInstance().getDatabase());
            JsonArray jsonArray = new JsonArray();
            for (int i=0;i<itemstatuslist.size();i++) {
                String status=itemstatuslist.getString(i);
                HashMap<String, CacheInfoData> tmp;
                if("0".equals(status)) {
                    tmp = lCacheDao.queryAll(mWXSDKInstance.getContext().getPackageName(), fncode);
                }else{
                    // Only the keys of the returned map are used here; its values are ignored.
                    tmp = lCacheDao.queryKeysByStatus(mWXSDKInstance.getContext().getPackageName(),fncode,status);
                }
                Iterator<String> ksIterator = tmp.keySet().iterator();
                while (ksIterator.hasNext()){
                    String key=ksIterator.next();
                    // Empty keys are dropped, so the index never contains blank ids.
                    if(TextUtils.isEmpty(key))
                        continue;
                    jsonArray.add(key);
                }

            }
            JsonMap jm=new JsonMap();
            jm.put("status", "1");
            jm.put("itemlist", jsonArray);
            jsCallback.invoke(jm);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }
}
