/*
 * Loads post lists, game lists, search results and special-topic data, using the inherited
 * networkState and cache to choose between a network fetch and a stored copy. Most synchronous
 * loaders follow one path: when online and either refreshing or finding the key expired, they
 * build a URL, call HttpClient.requestSync, parse the JSON and save the model under the key if it
 * holds enough items. Otherwise they load the key from the cache and substitute an empty model
 * when nothing is stored. Failures during the fetch or parse are rethrown as ApiException.
 * loadHotKeywords differs: it starts an asynchronous request, returns nothing and only writes the
 * parsed result into the cache.
 */
package cn.melrenia.qjm.ui.api;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import special.SpecialDetail;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import errors.ApiException;
import posts.PostList;
import games.GameList;
import hotwords.HotKeywords;
import search.SearchConfig;
import search.SearchPage;
import net.BaseApi;
import net.HttpClient;
import net.RequestCallback;
import postsearch.PostSearchEntry;
import postsearch.PostSearchPage;
import special.SpecialPosts;
import urls.UrlTemplate;

/**
 * Content endpoints. Each loader fetches only while online and either refreshing or when the
 * cached entry has expired (or was never stored). Otherwise it falls back to the cache, or to an
 * empty model when nothing is cached, so callers never receive null on that path.
 */
public class ContentApi extends BaseApi {


    /**
     * A fetch happens while online on refresh, or when the cache has expired. A fresh cache, or
     * being offline, falls back to cache.load.
     */
    public PostList loadList(final String key, String template, final int cacheStamp, final int page, final int pageSize, final boolean isRefresh, final boolean saveCache) throws ApiException {
        PostList models = null;
        // Being offline always selects the cached path, even when the entry has expired, so stale
        // data is returned in preference to none.
        if (networkState.isOnline() && (isRefresh || cache.isExpired(key))) {
            try {
                // The inherited helpers pagedUrl and then withStamp rewrite the template string
                // before it is requested; the second works on the output of the first.
                template = pagedUrl(template, page, pageSize);
                template = withStamp(template, cacheStamp);
                String json = HttpClient.requestSync(HttpClient.buildParams(template, null,null));
                models = PostList.parse(json);
                // Only a non-empty list is saved, so an empty response never replaces an earlier
                // stored page, though the empty model is still returned to the caller.
                if (models != null && saveCache && models.getItems().size() > 0) {
                    models.setCacheKey(key);
                    models.setPageSize(pageSize);
                    cache.save(models,key);
                    models.setPage(page);
                    LogUtil.e("保存最后从远程获取数据的时间--------->" + cacheStamp);
                }
            } catch (Throwable e) {
                throw ApiException.wrap(e);
            }
        } else {
            // With saveCache false the cache is not read at all, and this path always yields an
            // empty PostList.
            if (saveCache) {
                // Whatever is stored under key must be a PostList; the cast sits outside the try,
                // so a different stored type surfaces as ClassCastException rather than
                // ApiException.
                models = (PostList) cache.load(key);
            }
            if (models == null) {
                models = new PostList();
            }
        }
        return models;
    }



    /**
     * Fetches the game list from a fixed URL under the same online, refresh and expiry rule as
     * loadList; having no saveCache flag, its fallback path always consults the cache.
     */
    public GameList loadGameList(final String key, final boolean isRefresh) throws ApiException {
        GameList models = null;
        if (networkState.isOnline() && (isRefresh || cache.isExpired(key))) {
            try {
                String template = "https://www.newsapp.example/app_config/game/list.json";
                RequestParams params = HttpClient.buildParams(template,new HashMap<String, Object>(){
                    {
                        // The current time in milliseconds goes out as the timestamp parameter, so
                        // the request changes with the clock between calls.
                        put("timestamp", new Date().getTime());
                    }
                },null);
                String json = HttpClient.requestSync(params);
                models = GameList.parse(json);
                // Saving needs more than one item: a response with exactly one game is returned
                // but not stored, and any earlier entry under key is left as it was.
                if (models != null &&  models.getItems().size() > 1) {
                    models.setCacheKey(key);
                    cache.save(models,key);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            models = (GameList) cache.load(key);
            if (models == null) {
                models = new GameList();
            }
        }
        return models;
    }

    // Fetched asynchronously; the result only goes into the cache.
    public void loadHotKeywords(final String key,final int page, final  int pageSize , final boolean isRefresh) throws ApiException {
        // Offline calls do nothing, and online calls return before any response arrives, so
        // callers see the keywords only by reading the cache under key afterwards.
        if (networkState.isOnline()) {

            String template = "https://api.newsapp.example/index.php?c=Search&a=hotKeyWords";
            RequestParams params = HttpClient.buildParams(template,new HashMap<String, Object>(){
                {
                    put("pageIndex", page);
                    put("pageSize", pageSize);
                    put("groupId", "69");
                }
            },null);
            // These callbacks run after loadHotKeywords has returned, so their failures cannot
            // reach the caller as ApiException; parse errors are only logged.
            HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    LogUtil.e("获取数据出错：" + e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        HotKeywords keywords = HotKeywords.parse(string);
                        LogUtil.e("获取热词成功,热词个数：" + keywords.getCount());
                        // A zero count leaves any existing cache entry untouched.
                        if ( keywords.getCount() > 0) {
                            keywords.setCacheKey(key);
                            keywords.setPageSize(pageSize);
                            cache.save(keywords,key);
                            keywords.setPage(page);
                        }
                    } catch (Exception e) {
                        LogUtil.e("获取数据出错：" + e.getMessage());
                        e.printStackTrace();
                    }

                }
            });

        }

    }

    /**
     * Variant of loadList that either requests id as a finished URL or attaches paging as request
     * parameters, depending on isTemplate; it saves only lists with more than one item.
     */
    public PostList loadPagedList(String id, final String key, final int cacheStamp, final int page, final int pageSize, final boolean isRefresh, boolean saveCache) throws ApiException {
        PostList models = null;
        if (networkState.isOnline() && (isRefresh || cache.isExpired(key))) {
            try {
                id = pagedUrl(id, page, pageSize);
                id = withStamp(id,cacheStamp);
                String json;
                // isTemplate tests id after pagedUrl and withStamp have already rewritten it, not
                // the value the caller passed.
                if(isTemplate(id)){

                    RequestParams rp = HttpClient.buildParams(id,null,null);
                    json = HttpClient.requestSync(rp);
                }else{
                    final String finalId = id;
                    // The page number is sent under both pageIndex and page; for example page 3
                    // with pageSize 20 adds pageIndex=3, page=3 and pageSize=20.
                    RequestParams rp = HttpClient.buildParams(finalId,new HashMap<String, Object>(){
                        {
                            put("pageIndex", page);
                            put("page", page);
                            put("pageSize", pageSize);
                        }
                    },null);
                    json = HttpClient.requestSync(rp);
                }
                models = PostList.parse(json);
                // A single-item result is returned but not saved, whereas loadList stores any
                // non-empty list.
                if (models != null && saveCache && models.getItems().size() > 1) {
                    models.setCacheKey(key);
                    models.setPageSize(pageSize);
                    cache.save(models,key);
                    models.setPage(page);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            if (saveCache) {
                models = (PostList) cache.load(key);
            }
            if (models == null) {
                models = new PostList<>();
            }
        }
        return models;
    }

    /**
     * Searches posts online with text, page and pageSize as parameters; offline it returns an
     * empty page whose item list is non-null. Nothing is cached.
     */
    public SearchPage searchPosts(final int page, final int pageSize, final String text, @Nullable SearchConfig.Filter filter) throws ApiException {
        PostSearchPage models = null;
        if (networkState.isOnline()) {
            try {
                String template = "https://llm.h5.newsapp.example/api/v20210312/post/search";
                RequestParams rp = HttpClient.buildParams(template,new HashMap<String, Object>(){
                    {
                        put("text", text);
                        put("page", page);
                        put("pageSize", pageSize);
                    }
                },null);
                String json = HttpClient.requestSync(rp);

                models = PostSearchPage.parseResult(json);
                // Filtering is applied after the server has paged the results, so a page can hold
                // fewer than pageSize entries: a page of 20 with 5 matches comes back with 5.
                if(filter != null){
                    Iterator<PostSearchEntry> it = models.getItems().iterator();
                    for(;it.hasNext();){
                        PostSearchEntry postSearchEntry = it.next();
                        if(postSearchEntry.getFilter() != filter){
                            // Removing through the iterator rather than the list keeps the loop
                            // clear of ConcurrentModificationException; entries whose getFilter()
                            // is not the same reference as filter are dropped.
                            it.remove();
                        }
                    }
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            // An empty item list is set explicitly so that getItems() is non-null for callers
            // iterating the offline result.
            models = new PostSearchPage();
            models.setItems(new ArrayList<PostSearchEntry>());
        }

        return models;
    }



    /**
     * The special_id and limit values are filled into placeholders inside the URL path rather than
     * sent as query parameters; detail supplies the id and is also handed to SpecialPosts.parse.
     */
    public SpecialPosts loadSpecialPosts(String key,SpecialDetail detail, int cacheStamp, boolean isRefresh) throws ApiException {
        SpecialPosts models = null;
        if (networkState.isOnline() && (isRefresh || cache.isExpired(key))) {
            try {
                String template = "https://llm.h5.newsapp.example/api/v20210312/special/getPostListGroupByCategoryIdsWithSpecialId/special_id/${special_id}/limit/${limit}";
                RequestParams rp = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                    {
                        put("special_id", detail.getId());
                        put("limit", cacheStamp);
                    }
                }),null, null);
                String json = HttpClient.requestSync(rp);
                models = SpecialPosts.parse(json,detail);
                if (models != null  && models.getItems().size() > 1) {
                    models.setCacheKey(key);
                    cache.save(models,key);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            // The offline or fresh path always reads the cache here, and the stored object must be
            // a SpecialPosts for the cast to succeed.
            models = (SpecialPosts) cache.load(key);
            if (models == null) {
                models = new SpecialPosts();
            }
        }
        return models;
    }

    /**
     * Fills four path placeholders to address one category within a special topic; the save
     * threshold is the same as in loadSpecialPosts.
     */
    public PostList loadSpecialCategoryPosts(String key, int specialId,int categoryId, int cacheStamp, int pageSize, boolean isRefresh) throws ApiException {
        PostList models = null;
        if (networkState.isOnline() && (isRefresh || cache.isExpired(key))) {
            try {
                String  template = "https://llm.h5.newsapp.example/api/v20210312/special/getPostListByCategoryIdWithSpecialId/special_id/${special_id}/special_category_id/${special_category_id}/page/${page}/pageSize/${pageSize}";
                RequestParams rp = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                    {
                        put("special_id", specialId);
                        put("special_category_id", categoryId);
                        put("page", cacheStamp);
                        put("pageSize", pageSize);
                    }
                }), null, null);

                String json = HttpClient.requestSync(rp);
                models = PostList.parse(json);
                if (models != null  && models.getItems().size() > 1) {
                    models.setCacheKey(key);
                    cache.save(models,key);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            models = (PostList) cache.load(key);
            if (models == null) {
                models = new PostList();
            }
        }
        return models;
    }

    /**
     * A detail whose getItems() holds zero or one element is returned but never saved, so while
     * online the key stays expired or absent and the next call fetches again.
     */
    public SpecialDetail loadSpecialDetail(String key, int specialId, boolean isRefresh) throws ApiException {
        SpecialDetail models = null;
        if (networkState.isOnline() && (isRefresh || cache.isExpired(key))) {
            try {
                String template = "https://llm.h5.newsapp.example/api/v20210312/special/getSpecialDetailById/id/${special_id}";
                RequestParams rp = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                    {
                        put("special_id", specialId);
                    }
                }),null, null);
                String json = HttpClient.requestSync(rp);
                models = SpecialDetail.parse(json);
                if (models != null && models.getItems().size() > 1) {
                    models.setCacheKey(key);
                    cache.save(models,key);
                }
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            models = (SpecialDetail) cache.load(key);
            if (models == null) {
                models = new SpecialDetail();
            }
        }
        return models;
    }

}
