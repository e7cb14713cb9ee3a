/*
 * Keeps badge state for a set of business paths. Registered paths form a prefix tree, and a
 * parent's badge is aggregated from its children. Every change is written to the database through
 * RedPointDao. Public calls such as register, refresh, dispatch, unregister and removeInfoAsync
 * are queued on one background executor, so tree edits and database reads and writes run one at a
 * time in call order. Written data comes back through the LiveData obtained in observe(): its
 * observer diffs each new list against the previous one and posts view updates to the main thread
 * for the container registered under each path.
 */
package com.qcloud.cos.base.ui.model;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.Tree;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.model.redpoint.RedPointDao;
import com.qcloud.cos.base.ui.model.redpoint.RedPointInfo;
import com.qcloud.cos.base.ui.util.ListDiffUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RedDotManager {
    /**
     * Source of stored badges: read one path at a time with getByPath, written in batches with
     * updateAll, and observed through getRedPoints.
     */
    private RedPointDao repository;

    // 单线程执行器，在构造时创建，不做回收
    private Executor singleExecutor;
    /**
     * Main-thread executor used after registration to post a view refresh directly, for the case
     * where the database write changes nothing for that path.
     */
    private Executor mainExecutor;

    // 保存了已经注册的业务，集合中的节点表示目前已注册的业务路径，从path中可以还原对应数据库的业务数据
    // 这个类里面所有元素修改都需要在IO线程内完成，否则引用指针会发生紊乱（如果对其进行遍历访问可能会导致可见性问题）
    private Tree<String> pathTree;

    // 最近一次从数据库观察到的红点信息
    private List<RedPointInfo> currentInfos;

    // handlers的保存方式为了方便更新某个路径对应的view时进行查找。
    // ConcurrentHashMap support concurrency operate it, it's thread safe, but not strong consistency
    private Map<String, RedDotContainer> handlers = new ConcurrentHashMap<>();

    /**
     * Null until observe() runs; after that it holds the repository's badge list, observed
     * forever.
     */
    private LiveData<List<RedPointInfo>> infoLiveData;

    /**
     * Needs CosApplication to be initialised, because the main-thread executor is fetched from it
     * here.
     */
    @Inject
    public RedDotManager(RedPointDao repository) {
        this.repository = repository;
        this.singleExecutor = Executors.newSingleThreadExecutor();
        this.pathTree = new Tree<>();
        this.mainExecutor = CosApplication.getInstance().getExecutors().mainThread();
    }

    //---------------------------- public -----------------------------------
    public void register(RedDotContainer handler, String path) {
        // Both steps go to the same single executor, so the handler is stored before the path is
        // inserted and its badge is computed.
        registerHandlerAsync(handler, path);
        refresh(path);
    }

    public void refresh(String path) {
        // Registering a path that is already present reuses its node, so refresh recomputes that
        // path's badge, writes any difference and notifies its view.
        singleExecutor.execute(() -> registerBusiness(path));
    }

    /**
     * 在单线程中串行注册，删除handler，不然对于新注册的handler可能会有问题
     **/
    public void registerHandlerAsync(RedDotContainer handler, String path) {
        // Queued rather than run directly, so handler changes stay in order with the tree and
        // database work of earlier calls.
        singleExecutor.execute(() -> registerHandler(handler, path));
    }

    public void removeInfoAsync(String path) {
        // Clears the leaf's stored badge and re-aggregates its ancestors on the single executor;
        // if the path was never registered it only logs an error.
        singleExecutor.execute(() -> removeInfo(path));
    }

    public void removeAllViews(RedDotContainer container) {
        // Must run on the main thread because it edits the view hierarchy; the next updateView for
        // this container then creates a fresh RedDotView.
        container.getContainer().removeAllViews();
    }

    /**
     * 复用容器中已有的红点 view，没有时新建一个加入容器
     **/
    public void updateView(RedDotContainer container, RedPointInfo info) {
        // Runs on the main thread. The container's first child, if it has one, must be a
        // RedDotView, or the cast fails.
        ViewGroup group = container.getContainer();
        RedDotView childView;
        if (group.getChildCount() > 0) {
            childView = (RedDotView) group.getChildAt(0);
        } else {
            childView = null;
        }
        // Reusing the existing child keeps one badge per container; setInfo only swaps the data
        // and invalidates.
        if (childView != null) {
            childView.setInfo(info);
        } else {
            RedDotView redDotView = RedDotViewFactory.createView(info);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The container's background is made transparent so that only the badge's own drawing
            // shows.
            group.setBackgroundColor(Color.TRANSPARENT);
            group.addView(redDotView, params);
        }
    }

    public void unregister(String path) {
        // Only drops the container for this path; the path stays in the tree and its badge stays
        // in the database.
        singleExecutor.execute(() -> unregisterHandler(path));
    }

    private void unregisterHandler(String path) {
        removeHandler(path);
    }

    private void updateHandlerView(RedPointInfo info) {
        String path = info.path;
        // A badge whose path has no registered container is ignored.
        RedDotContainer container = handlers.get(path);
        if(container != null){
            updateView(container, info);
        }
    }

    //-------------------------------------- private --------------------------------------
    private void notifyChanges(Map<String, RedPointInfo> infoMap) {
        // Compares the proposed map with the database for every registered path, skipping the
        // root's empty value. For example, a map holding app.home as number 3 while app.home is
        // stored as number 2 goes to updates, and a stored app.msg that is missing from the map
        // goes to removes.
        List<String> businessPaths = pathTree.getRoot().collectValues();
        List<RedPointInfo> adds = new LinkedList<>();
        List<RedPointInfo> updates = new LinkedList<>();
        List<RedPointInfo> removes = new LinkedList<>();

        for (String path : businessPaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            RedPointInfo currentInfo = infoMap.get(path);
            RedPointInfo storedInfo = loadInfo(path);
            if (currentInfo != null && storedInfo == null) {
                adds.add(currentInfo);
            } else if (currentInfo == null && storedInfo != null) {
                removes.add(storedInfo);
            } else if (currentInfo != null && !currentInfo.areContentsEqual(storedInfo)) {
                updates.add(currentInfo);
            }
        }

        LogHelper.info(this, "notify db change :");
        LogHelper.info(this, "adds :");
        logList(adds);
        LogHelper.info(this, "updates :");
        logList(updates);
        LogHelper.info(this, "removes :");
        logList(removes);
        LogHelper.info(this, "finish notify db");

        // 所有变化统一在这里写入数据库
        repository.updateAll(adds, updates, removes);
    }

    private void logSeparator(int flag) {
        // Flag 0 frames map dumps; any other value frames list dumps.
        if(flag == 0){
            LogHelper.info(this,"-&-&-&-&-&-&-&-&-&-&-&-&-&-&-&-&-&-&-");
        }else{
            LogHelper.info(this,"-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-");
        }
    }

    private void logList(List<RedPointInfo> list) {
        logSeparator(1);
        for (RedPointInfo info : list) {
            LogHelper.info(this,">> %s",info != null ? info.toString() : "null");
        }
        logSeparator(1);
    }

    private void logMap(Map<String,RedPointInfo> map) {
        logSeparator(0);
        for (String k : map.keySet()) {
            RedPointInfo info = map.get(k);
            LogHelper.info(this,">> %s : %s", k,info != null ? info.toString() : "null");
        }
        logSeparator(0);
    }

    /**
     * 保存的时候不会拦截同名路径，但是会进行告警，已有的容器会被覆盖
     **/
    private void putHandler(RedDotContainer handler, String path) {

        if (handlers.containsKey(path)) {
            LogHelper.warn(this, "you register a red point business (%s) by override", path);
        }

        handlers.put(path, handler);
    }

    /**
     * 如果遇到一个path的父节点已经被注册了，默认等于在原来的树节点直接新建子节点
     * 例如先注册 [app] 再注册 [app.home]，输出 : app -> app.home
     **/
    private Tree.TreeNode<String> registerPathNode(String path) {
        // An empty path cannot become a node; registerBusiness logs the null return as a failed
        // registration.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Tree.TreeNode<String> nearestNode = findNearestNode(pathTree, path);
        // An already registered path returns its existing node, so registering the same path twice
        // adds nothing to the tree.
        if (nearestNode.getValue() != null && nearestNode.getValue().equalsIgnoreCase(path)) {
            return nearestNode;
        } else {
            // 如果最近的节点不是当前路径，说明当前path的节点并不存在
            // 插入到原来的树上
            Tree.TreeNode<String> newNode = nearestNode.addChild(path);

            // 如果有子节点以当前新增的path为前缀，要将该子节点删除，到该节点的子节点中
            List<Tree.TreeNode<String>> needRemoveChildren = new LinkedList<>();
            // The scan finishes before any child is moved, so the children list does not change
            // while it is being iterated; the equals test skips the new node itself. Example: with
            // app -> app.home.list in the tree, registering app.home gives app -> app.home ->
            // app.home.list. After this step no child of nearestNode is a prefix of another.
            for (Tree.TreeNode<String> child : nearestNode.getChildren()) {
                if (!child.getValue().equals(path) && child.getValue().startsWith(path)) {
                    needRemoveChildren.add(child);
                }
            }

            // 将新节点域已有的子节点建立关联(添加到子节点)
            for (Tree.TreeNode<String> child : needRemoveChildren) {
                child.moveTo(newNode);
            }

            LogHelper.info(this, "register %s in tree success", path);
            return newNode;
        }

    }

    /**
     * Called from the LiveData observer on the main thread. It clears views only for paths that
     * still have a container and leaves the handler map unchanged.
     */
    private void removePathViews(List<RedPointInfo> infos) {
        LogHelper.info(this, "remove path size is %d", infos.size());
        for (RedPointInfo info : infos) {
            LogHelper.info(this, ">> %s", info.path);
        }

        for (RedPointInfo info : infos) {
            String path = info.path;
            RedDotContainer container = this.handlers.get(path);
            if (container != null) {
                removeAllViews(container);
            }
        }
    }

    private void removeHandler(String path) {
        handlers.remove(path);
    }

    /**
     * Starts from every registered path's stored badge, then recomputes the given node: a leaf
     * keeps its stored badge and pushes it up to its ancestors, while an inner node takes the
     * aggregate of its children. Example: registering app above existing app.home (number 3) and
     * app.msg (point) moves both under app and gives app a number badge of 3.
     */
    private Map<String, RedPointInfo> buildInfoMap(Tree.TreeNode<String> parentNode) {
        Map<String, RedPointInfo> infosMap = loadInfos();

        LogHelper.info(this, "copy tree infos : ");
        for (String k : infosMap.keySet()) {
            RedPointInfo value = infosMap.get(k);
            LogHelper.info(this,">> %s : %s", k,value != null ? value.toString() : "null");
        }

        String curNodePath = parentNode.getValue();
        if(parentNode.isLeaf()){
            RedPointInfo storedInfo = loadInfo(curNodePath);
            putOrRemove(infosMap, curNodePath, storedInfo);
        }else{
            RedPointInfo aggInfo = aggregateInfo(parentNode, infosMap);
            putOrRemove(infosMap, curNodePath, aggInfo);
        }
        // Only a leaf is propagated upward; for an inner node, the ancestors keep the values
        // loaded from the database.
        if(parentNode.isLeaf()) {
            propagateToParents(parentNode, infosMap);
        }

        LogHelper.info(this, "update tree infos : ");
        for (String k : infosMap.keySet()) {
            RedPointInfo value = infosMap.get(k);
            LogHelper.info(this,">> %s : %s", k,value != null ? value.toString() : "null");
        }
        return infosMap;
    }

    /**
     * Returns every badge as it should be after setting one leaf's badge (null removes it), with
     * all its ancestors re-aggregated. For an inner node it returns the stored badges unchanged,
     * so notifyChanges finds no differences to write.
     */
    private Map<String, RedPointInfo> replaceInfo(Tree.TreeNode<String> node, RedPointInfo info) {
        Map<String, RedPointInfo> infoMap = loadInfos();
        // 只拿叶子节点进行信息更新，其它节点需要重新聚合
        if(!node.isLeaf()){
            return infoMap;
        }
        String curNodePath = node.getValue();
        putOrRemove(infoMap, curNodePath, info);
        propagateToParents(node, infoMap);
        return infoMap;
    }

    /**
     * A null info removes the key and any other value replaces it; the first check only returns
     * early when both are absent.
     */
    private void putOrRemove(Map<String, RedPointInfo> infoMap, String curNodePath, RedPointInfo info) {
        RedPointInfo storedInfo = infoMap.get(curNodePath);
        if(info == null && storedInfo == null){
            return;
        }

        if (info != null) {
            infoMap.put(curNodePath, info);
        }else{
            infoMap.remove(curNodePath);
        }
    }

    /**
     * 在主线程更新某个路径对应的红点view
     **/
    private void scheduleViewUpdate(RedPointInfo info) {

        LogHelper.info(this, "update red point view [%s]", info.toString());

        Executor main = CosApplication.getInstance().getExecutors().mainThread();
        // updateHandlerView looks up the container when the task runs, so a handler registered or
        // removed in the meantime is taken into account.
        main.execute(() -> updateHandlerView(info));
    }

    private void updateViews(List<RedPointInfo> infos) {
        // A null or empty list schedules nothing.
        if (infos == null || infos.size() <= 0) {
            return;
        }

        LogHelper.info(this, "update red point view number %d", infos.size());

        for (RedPointInfo info : infos) {
            scheduleViewUpdate(info);
        }
    }

    /**
     * Two nulls, or two non-null badges with equal contents, count as unchanged; one null and one
     * non-null always count as changed.
     */
    private boolean isChanged(RedPointInfo info1, RedPointInfo info2) {

        if (info1 == null && info2 == null) {
            return false;
        }

        if (info1 != null && info2 != null && info1.areContentsEqual(info2)) {
            return false;
        }

        return true;
    }

    /**
     * Looks only at direct children. When propagation runs bottom-up, each child's map value is
     * already its own aggregate. Numbers of number and mixed children are summed: a positive sum
     * gives a number badge, otherwise any point child gives a point badge, otherwise the result is
     * null. Example: children with number 2, mixed 5 and point give number 7, while a single mixed
     * child with number 0 gives null.
     */
    private RedPointInfo aggregateInfo(Tree.TreeNode<String> parentNode, Map<String, RedPointInfo> infoMap) {
        RedPointInfo resultInfo;
        String parentPath = parentNode.getValue();
        int total = 0;
        boolean hasRedPoint = false;
        for (Tree.TreeNode<String> node : parentNode.getChildren()) {
            RedPointInfo redPointInfo = infoMap.get(node.getValue());
            if (redPointInfo == null) {
                continue;
            }
            if (redPointInfo.type == RedDotType.RED_POINT) {
                hasRedPoint = true;
            } else if (redPointInfo.type == RedDotType.RED_NUMBER || redPointInfo.type == RedDotType.RED_POINT_NUMBER_MIX) {
                total += redPointInfo.number;
            }
        }

        if (total > 0) {
            resultInfo = RedDotInfoFactory.createNumberInfo(parentPath, total);
        } else if (hasRedPoint) {
            resultInfo = RedDotInfoFactory.createPointInfo(parentPath);
        } else {
            resultInfo = null;
        }

        return resultInfo;
    }

    private Map<String, RedPointInfo> loadInfos() {
        // Makes one repository read per registered path, skips the root's empty value, and leaves
        // out paths with no stored badge.
        List<String> businessPaths = pathTree.getRoot().collectValues();
        Map<String, RedPointInfo> infosMap = new HashMap<>();
        for (String path : businessPaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            RedPointInfo storedInfo = loadInfo(path);
            if (storedInfo != null) {
                infosMap.put(path, storedInfo);
            }
        }
        return infosMap;
    }

    /**
     * Walks upward from start, re-aggregating each ancestor from the map and storing or removing
     * its value. It stops before the tree root, which holds no badge. Example: in app -> app.home
     * -> app.home.list, setting the leaf to 4 makes app.home 4, then rebuilds app from app.home
     * and app's other children.
     */
    private void propagateToParents(final Tree.TreeNode<String> start, Map<String, RedPointInfo> infosMap) {

        LogHelper.info(this, "feed back start node " + start.getValue());
        LogHelper.info(this, "before feed back :");
        logMap(infosMap);

        Tree.TreeNode<String> curNode = start;

        do {
            if (pathTree.isRoot(curNode)) {
                break;
            }

            Tree.TreeNode<String> parentNode = curNode.getParent();
            if (pathTree.isRoot(parentNode)) {
                break;
            }

            if (parentNode != null) {
                LogHelper.info(this, "parent node is " + parentNode.getValue());

                String parentNodePath = parentNode.getValue();
                RedPointInfo aggregateInfo = aggregateInfo(parentNode, infosMap);
                if(aggregateInfo != null){
                    infosMap.put(parentNodePath, aggregateInfo);
                }else{
                    infosMap.remove(parentNodePath);
                }

                curNode = parentNode;
            }

        } while (true);

        LogHelper.info(this, "after feed back :");
        logMap(infosMap);
    }

    /**
     * 在Tree中查找精确与业务路径相同的节点
     **/
    private Tree.TreeNode<String> findNode(Tree<String> pathTree, String businessPath) {

        // Descends from the root into the first child whose value is a prefix of the path, until
        // it reaches a node whose value equals the path. It returns null as soon as no child
        // matches. Because registerPathNode keeps siblings from being prefixes of one another, at
        // most one child can match at each level.
        Tree.TreeNode<String> node = pathTree.getRoot();
        while(node.getValue() == null || !node.getValue().equals(businessPath)){
            boolean bFound = false;
            for (Tree.TreeNode<String> child : node.getChildren()) {
                if (businessPath.startsWith(child.getValue())) {
                    bFound = true;
                    node = child;
                    break;
                }
            }

            if(!bFound){
                node = null;
                break;
            }
        }
        return node;
    }

    /**
     * 在Tree中查找最接近该路径的节点，业务路径按前缀关系组织为树，
     * 所以找到最接近的节点是为了扩展展开插入新节点
     *
     * 注意：如果某个路径已经在树中了，则返回当前节点
     **/
    private Tree.TreeNode<String> findNearestNode(Tree<String> pathTree, String businessPath) {
        // Example: in root -> app -> app.home, searching for app.home.list returns app.home, and
        // searching for other.page returns the root.
        Tree.TreeNode<String> node = pathTree.getRoot();
        boolean bContinue = true;
        search:
        while (bContinue) {
            bContinue = false;
            for (Tree.TreeNode<String> child : node.getChildren()) {
                if(businessPath.equals(child.getValue())){
                    LogHelper.warn(this, "%s has registered in path tree!!!", businessPath);
                    return child;
                }else if (businessPath.startsWith(child.getValue())) {
                    node = child;
                    bContinue = true;
                    // The labelled continue restarts the scan on the children of the node just
                    // entered.
                    continue search;
                }
            }

        }
        return node;
    }

    private void notifyInfo(RedPointInfo info) {
        if (info != null) {
            scheduleViewUpdate(info);
        }
    }

    private RedPointInfo loadInfo(String path) {
        // Blocking database read for one path; every caller here runs it on the single executor.
        return repository.getByPath(path);
    }

    private RedPointInfo findCurrentInfo(String businessPath) {
        // Answers from the last list the observer received, not from the database, and only for a
        // path present in the tree; otherwise it returns null.
        RedPointInfo info = null;
        Tree.TreeNode<String> node = findNode(pathTree, businessPath);
        if(node != null){
            if(currentInfos != null){
                for (RedPointInfo redPointInfo : currentInfos) {
                    if(businessPath.equals(redPointInfo.path)){
                        info = redPointInfo;
                        break;
                    }
                }
            }
        }

        return info;
    }

    private void dispatchInfo(RedPointInfo info) {
        LogHelper.info(this, ">> dispatch red point [%s]", info.toString());
        // A badge can only be dispatched to a path that has already been registered.
        Tree.TreeNode<String> node = findNode(pathTree, info.path);
        if (node == null){
            LogHelper.error(this, "dispatch failed, you must register business (%s) first !!!", info.path);
            return;
        }

        RedPointInfo current = loadInfo(info.path);
        // Returning on equal content skips the database write and the observer delivery that a
        // write would trigger.
        if(current != null && current.areContentsEqual(info)){
            LogHelper.info(this, "same content info, no need to update");
            return;
        }

        Map<String, RedPointInfo> changedInfoMap = replaceInfo(node, info);
        notifyChanges(changedInfoMap);
    }

    private void notifyInfoFromMap(Map infoMap, String curNodePath) {
        RedPointInfo businessInfo = (RedPointInfo) infoMap
                .get(curNodePath);
        notifyInfo(businessInfo);
    }

    private void registerBusiness(String businessPath) {
        // Runs on the single executor: inserts or reuses the path node, computes the badge map and
        // writes the differences to the database.
        Tree.TreeNode<String> node = registerPathNode(businessPath);
        if (node == null) {
            LogHelper.error(this, "register business (%s) failed !!!", businessPath);
            return;
        }
        Map<String, RedPointInfo> infoMap = buildInfoMap(node);

        notifyChanges(infoMap);
        // 刷新当前path的view，在db变化时，观察者会在diff后进行集合删除增加修改等操作，但是新注册页面需要手动刷新
        RedPointInfo infoFromMap = infoMap.get(businessPath);
        RedPointInfo currentInfo = loadInfo(businessPath);
        // isChanged is false both when the stored badge matches the computed one and when both are
        // absent; in the second case notifyInfo drops the null and nothing is drawn.
        if(!isChanged(infoFromMap, currentInfo)){
            mainExecutor.execute(() -> notifyInfoFromMap(infoMap, businessPath));
        }
    }

    private void registerHandler(RedDotContainer handler, String path) {
        // The container is stored first, so the update that refreshByPath posts can find it.
        putHandler(handler, path);
        refreshByPath(path);
    }

    private void removeInfo(String path) {
        Tree.TreeNode<String> node = findNode(pathTree, path);
        if (node == null){
            LogHelper.error(this, "remove failed, you must register business (%s) first !!!", path);
            return;
        }

        LogHelper.info(this, ">> remove red point with path is %s", path);

        Map<String, RedPointInfo> changedInfoMap = replaceInfo(node, null);
        notifyChanges(changedInfoMap);
    }
    //---------------------------- public -----------------------------------

    public void refreshByPath(String path) {
        // Nothing is shown before the observer's first delivery; after that, the first badge with
        // exactly this path is posted to the main thread.
        if(currentInfos == null){
            return;
        }

        for (RedPointInfo info : currentInfos) {
            if(info.path.equals(path)){
                scheduleViewUpdate(info);
                break;
            }
        }
    }

    public LiveData<List<RedPointInfo>> getInfoLiveData() {
        return infoLiveData;
    }

    public void dispatch(RedPointInfo info) {
        // Queued on the single executor. The path must already be registered, and a badge
        // dispatched to an inner node stores nothing.
        singleExecutor.execute(() -> dispatchInfo(info));
    }

    public RedPointInfo getInfo(String businessPath) {
        // Runs on the caller's thread against the last observed list; returns null before the
        // first delivery or for an unregistered path.
        return findCurrentInfo(businessPath);
    }


    public void observe() {
        // LiveData.observeForever must be called on the main thread, so observe() must be called
        // there too.
        this.infoLiveData = repository.getRedPoints();
        this.infoLiveData.observeForever(new Observer<List<RedPointInfo>>() {
            @Override
            public void onChanged(List<RedPointInfo> redDotEntity) {
                // 对于注册过的业务自动刷新
                if (currentInfos == null) {
                    // On the first delivery there is nothing to diff against, so every badge in
                    // the list gets a view update.
                    updateViews(redDotEntity);
                } else {
                    // Later deliveries refresh only added and changed badges and clear the
                    // containers of removed ones.
                    ListDiffUtils.DiffResult diff = ListDiffUtils.diff(currentInfos, redDotEntity);
                    updateViews(diff.added);
                    updateViews(diff.changed);
                    removePathViews(diff.removed);
                }
                // Saved after the views are dispatched, so the next delivery diffs against this
                // list; refreshByPath and getInfo also read it.
                currentInfos = redDotEntity;
            }
        });

    }
}
