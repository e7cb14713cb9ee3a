/*
 * Abstract FlutterFragment base that connects native pages to the Flutter side over message
 * channels. onAttach opens the navigator and loginState channels on the fragment's engine and
 * registers the fragment with the login manager, and onDetach removes it again. onCreate reads the
 * route and its params from the arguments, and onStart passes them to
 * FlutterEngineManager.sendRoute, so Dart is told which page to show on every start. A logout from
 * the login manager reaches Dart as the string "logout" on the loginState channel.
 */
package com.qcloud.cos.client.ui.flutter;

import android.content.Context;
import android.os.Bundle;

import app.login2.LoginManager;

import app.login.di.LoginComponentHolder;

import com.qcloud.cos.login.model.db.LoginEntity;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment 基类   flutter  混合开发
 */
public abstract class BaseFlutterFragment extends FlutterFragment implements LoginManager.LoginListener {

    // 用于与 Flutter 通信
    protected BasicMessageChannel navigationChannel;

    // 用于登录状态管理, 与 Flutter 沟通
    protected BasicMessageChannel loginStateChannel;

    /**
     * Defaults to "/" and is replaced by the "Route" argument in onCreate, which sets it to null
     * if that key is absent.
     */
    protected String route = "/";

    /**
     * Stays null when the fragment has no arguments; sendRoute accepts null and then adds nothing
     * unless dark mode adds its flag.
     */
    protected Map<String, Object> routeParams;

    protected BasicMessageChannel<Object> createStandardChannel(String channelName) {
        return createChannel(channelName, new StandardMessageCodec());
    }

    @SuppressWarnings("unchecked")
    protected <T> BasicMessageChannel<T> createChannel(String channelName, MessageCodec<T> codec) {
        // Appends ".message.cosbrowser" to the name, so createChannel("foo", codec) talks on
        // "foo.message.cosbrowser" through this fragment's engine.
        return new BasicMessageChannel(getFlutterEngine().getDartExecutor(), channelName + ".message.cosbrowser", codec);
    }

    protected MethodChannel createMethodChannel(String channelName) {
        // Uses the ".method.cosbrowser" suffix, the same form as the base.method.cosbrowser
        // channel that FlutterEngineManager sets up on every engine.
        return new MethodChannel(getFlutterEngine().getDartExecutor(), channelName + ".method.cosbrowser");
    }

    /**
     * 退出登录
     */
    @Override
    public void loginOut() {
        loginStateChannel.send("logout");
    }

    /**
     *  fragment attach to activity
     */
    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 初始化 用于通信的 channel
        navigationChannel = new BasicMessageChannel(getFlutterEngine().getDartExecutor(), "navigator.message.cosbrowser", StandardMessageCodec.INSTANCE);
        loginStateChannel = new BasicMessageChannel(getFlutterEngine().getDartExecutor(), "loginState.message.cosbrowser", StandardMessageCodec.INSTANCE);
        // The listener is added here and removed in onDetach, so loginOut only reaches a fragment
        // after loginStateChannel has been assigned.
        LoginComponentHolder.get().getLoginManager().addLoginListener(this);
    }

    /**
     * onCreate() 读取 fragment 的参数，其中主要的参数就是 "Route"
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//      获取页面初始化的 route 信息
        if (getArguments() != null) {
            route = getArguments().getString("Route");
            routeParams = extractParams(getArguments());
        }
    }

    private Map<String, Object> extractParams(Bundle arguments) {
        // Anything that is not a RouteParams, including a missing key, gives an empty map instead
        // of null.
        Serializable paramsObject = arguments.getSerializable("params");
        if (paramsObject instanceof RouteParams) {
            return ((RouteParams) paramsObject).getParams();
        }

        return new HashMap<>(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LoginComponentHolder.get().getLoginManager().removeLoginListener(this);
    }

    /**
     * onStart生命周期回调函数中，发送进入页面消息
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a fragment that comes back to the foreground sends its route
        // again; sendRoute copies routeParams before it adds the dark-mode flag.
        FlutterEngineManager.getInstance().sendRoute(navigationChannel, route, routeParams, getActivity());
    }

    @Override
    public void loginIn(LoginEntity entity) {

    }

}
