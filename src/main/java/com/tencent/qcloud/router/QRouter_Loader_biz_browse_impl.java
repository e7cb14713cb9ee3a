/*
 * Registers four activity routes for sharing, favorites, folder browsing and file preview into the
 * map a router supplies; each put overwrites any earlier entry with the same key.
 */
package com.tencent.qcloud.router;

import com.qcloud.cos.browse.resource.BrowserFolderActivity;
import com.qcloud.cos.browse.resource.OpenFileActivity;
import com.qcloud.cos.browse.resource.favorites.FavoritesActivity;
import com.qcloud.cos.browse.resource.share.BrowserShareActivity;
import com.tencent.qcloud.router.annotation.RouteMeta;
import com.tencent.qcloud.router.core.IRouterLoader;

import java.util.Map;

public class QRouter_Loader_biz_browse_impl implements IRouterLoader {
    @Override
    public void loadInto(Map<String, RouteMeta> routes) {
        // Four activities share this loader; each map key repeats the path given to RouteMeta,
        // and lookups must use these exact strings.
        routes.put("/browser/share", RouteMeta.build(RouteMeta.Type.ACTIVITY, BrowserShareActivity.class, "/browser/share"));
        // The share route above uses the "/browser" prefix while this and the next route use
        // "/browse", so keys must be matched character for character.
        routes.put("/browse/favorites", RouteMeta.build(RouteMeta.Type.ACTIVITY, FavoritesActivity.class, "/browse/favorites"));
        routes.put("/browse/folder", RouteMeta.build(RouteMeta.Type.ACTIVITY, BrowserFolderActivity.class, "/browse/folder"));
        routes.put("/page/preview", RouteMeta.build(RouteMeta.Type.ACTIVITY, OpenFileActivity.class, "/page/preview"));
    }
}
