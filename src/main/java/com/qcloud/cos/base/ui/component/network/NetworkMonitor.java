/*
 * Tracks the device's connectivity type and, when it changes, calls public zero-argument methods
 * annotated with NetworkSubscribe on registered objects. On API 21+ raw events come from a
 * ConnectivityManager callback, on older releases from NetworkChangeReceiver through
 * onNetworkChanged, and from refresh on any release. All of them pass through the internal
 * listener, which keeps currentType and dispatches only when the reported type differs from it and
 * agrees with a fresh detection. dispatchToSubscribers detects once more, then isMatch picks which
 * methods fire.
 */
package com.qcloud.cos.base.ui.component.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.qcloud.cos.base.ui.CosApplication;
import com.qcloud.cos.base.ui.log.LogHelper;
import com.qcloud.cos.base.ui.util.NetworkTypeUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkMonitor {
  private static volatile NetworkMonitor instance;
  /**
   * Null until the first dispatched change; register delivers nothing while it is null.
   */
  private NetworkType currentType = null;
  /**
   * Maps each subscriber object to its annotated methods; concurrent so dispatch can iterate while
   * register adds entries.
   */
  private Map<Object, List<SubscriberMethod>> subscribers;

  private NetworkListener listener = new NetworkListener() {
    @Override
    public synchronized void onNetworkChanged(NetworkType networkType) {
      LogHelper.info(NetworkMonitor.this, "network connect !!! " + networkType);
      // Both listener methods synchronize on the listener object, so updates to currentType and
      // the dispatches that follow happen one event at a time.
      if (currentType != networkType && networkType == detectNetwork()) {
        currentType = networkType;
        dispatchToSubscribers(networkType);
      }
    }
    @Override
    public synchronized void onNetworkLost() {
      LogHelper.info(NetworkMonitor.this, "network disconnect !!!!");
      if (currentType != NetworkType.NONE && detectNetwork() == NetworkType.NONE) {
        currentType = NetworkType.NONE;
        dispatchToSubscribers(NetworkType.NONE);
      }
    }
  };

  private NetworkMonitor() {
    subscribers = new ConcurrentHashMap<>();
    // On older releases no callback is registered, so the constructor dispatches the current type
    // once with the legacy flag to seed currentType.
    if (isLollipop())
      registerNetworkCallback();
    else
      registerNone();
    if (!isLollipop()) {
      dispatchType(NetworkTypeUtils.getNetworkType(CosApplication.getInstance()), true);
    }
  }

  private boolean validateMethod(Method method) {
    Class[] paramTypes = method.getParameterTypes();
    // Throws for any annotated method that takes parameters, which aborts the whole register call.
    if (paramTypes.length != 0)
      throw new RuntimeException("monitor method parameter number must be 0");
    return true;
  }

  private void dispatchType(NetworkType networkType, boolean isLegacy) {
    // On API 21+ the network callback already reports changes unless dispatch is forced
    if (!isLegacy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      return;
    if (networkType == NetworkType.NONE)
      listener.onNetworkLost();
    else listener.onNetworkChanged(networkType);
  }

  private NetworkType detectNetworkApi21() {
    NetworkType networkType = NetworkType.NONE;
    ConnectivityManager cm = (ConnectivityManager) CosApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null)
      return networkType;
    Network[] allNetworks = cm.getAllNetworks();
    // Any validated or internet-capable network that is not cellular yields WIFI, which wins;
    // cellular counts only if nothing else was found. Example: wifi plus cellular gives WIFI, and
    // cellular alone gives CELLULAR.
    for (Network network : allNetworks) {
      NetworkCapabilities capabilities =
              cm.getNetworkCapabilities(network);
      // A network without capabilities ends the scan and returns the type found so far.
      if (capabilities == null)
        return networkType;
      if (!(capabilities.hasCapability(
              NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
              capabilities.hasCapability(
                      NetworkCapabilities.NET_CAPABILITY_INTERNET))) {
        continue;
      }
      if (capabilities.hasTransport(
              NetworkCapabilities.TRANSPORT_CELLULAR)) {
        if (networkType == NetworkType.NONE) {
          networkType = NetworkType.CELLULAR;
        }
      } else {
        networkType = NetworkType.WIFI;
      }
    }
    return networkType;
  }

  private NetworkType detectNetworkLegacy(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null)
      return NetworkType.NONE;
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    if (info == null)
      return NetworkType.NONE;
    // Mobile maps to CELLULAR; any other active type counts as WIFI only if isConnected finds some
    // network in the CONNECTED state.
    if (info.getType() == ConnectivityManager.TYPE_MOBILE)
      return NetworkType.CELLULAR;
    if (isConnected(context))
      return NetworkType.WIFI;
    else
      return NetworkType.NONE;
  }

  public static NetworkMonitor getInstance() {
    if (instance == null) {
      synchronized (NetworkMonitor.class) {
        if (instance == null) {
          instance = new NetworkMonitor();
        }
      }
    }
    return instance;
  }

  private NetworkType detectNetwork() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      return detectNetworkApi21();
    else return detectNetworkLegacy(CosApplication.getInstance());
  }

  private void registerNetworkCallback() {
    NetworkRequest networkRequest = new NetworkRequest.Builder().build();
    ConnectivityManager connectivityManager = (ConnectivityManager) CosApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      // The request has no constraints, so changes on every network are reported here.
      connectivityManager.registerNetworkCallback(
              networkRequest, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                  super.onAvailable(network);
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                                                  NetworkCapabilities networkCapabilities) {
                  super.onCapabilitiesChanged(network, networkCapabilities);
                  if (networkCapabilities == null)
                    return;
                  // Only networks with internet or validated capability report. The listener then
                  // compares the type with detectNetwork, so a cellular report while wifi is up is
                  // dropped.
                  if (networkCapabilities.hasCapability(
                          NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                          networkCapabilities.hasCapability(
                                  NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    if (networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR)) {
                      listener.onNetworkChanged(NetworkType.CELLULAR);
                    } else {
                      listener.onNetworkChanged(NetworkType.WIFI);
                    }
                  }
                }

                @Override
                public void onLost(Network network) {
                  super.onLost(network);
                  // Losing any one network reports NONE. If another network is still up,
                  // the listener sees a different detected type and drops the event.
                  listener.onNetworkLost();
                }
              });
    }
  }

  private void invokeSubscriber(SubscriberMethod subscriberMethod, Object o, NetworkType networkType) {
    if (isMatch(subscriberMethod.getType(), networkType)) {
      Method method = subscriberMethod.getMethod();
      method.setAccessible(true);
      // Exceptions from a subscriber are printed and swallowed, so one failing method does not
      // stop the rest of the dispatch.
      try {
        method.invoke(o);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private boolean isLollipop() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  private void dispatchToSubscribers(NetworkType networkType) {
    // Checks again, since the type may have changed between the listener's detection and this
    // point.
    NetworkType realNetwork = detectNetwork();
    if (networkType != realNetwork) {
      LogHelper.info(this, "dispatch network is " + networkType + " but current is " + realNetwork);
      return;
    }
    LogHelper.info(this, "finally dispatch network " + networkType);
    for (Object subscriber : subscribers.keySet()) {
      List<SubscriberMethod> methods = subscribers.get(subscriber);
      if (methods == null)
        continue;
      for (SubscriberMethod method : methods) {
        invokeSubscriber(method, subscriber, networkType);
      }
    }
  }

  private boolean isMatch(NetworkType interest, NetworkType current) {
    // NONE matches only a lost connection, ANY matches any connected type, and WIFI and CELLULAR
    // match only themselves. Example: a CELLULAR change fires ANY and CELLULAR methods but not
    // WIFI or NONE ones.
    return interest == NetworkType.NONE && current == NetworkType.NONE ||
            (interest == NetworkType.ANY && current != NetworkType.NONE) ||
            (interest == NetworkType.WIFI && current == NetworkType.WIFI) ||
            (interest == NetworkType.CELLULAR && current == NetworkType.CELLULAR);
  }

  /**
   * Entry point for the broadcast receiver; ignored on API 21+ because dispatchType is called
   * without the legacy flag.
   */
  public void onNetworkChanged(NetworkType networkType) {
    dispatchType(networkType, false);
  }

  /**
   * Runs detection and, if the result differs from currentType, passes it to the listener, which
   * checks it again before dispatching.
   */
  public synchronized void refresh() {
    NetworkType networkType = detectNetwork();
    if (currentType != networkType) {
      if (networkType == NetworkType.NONE)
        listener.onNetworkLost();
      else
        listener.onNetworkChanged(networkType);
    }
  }

  public NetworkType getNetworkType() {
    return detectNetwork();
  }

  /**
   * True when any network, not only the active one, is in the CONNECTED state.
   */
  public boolean isConnected(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null)
      return false;
    NetworkInfo[] allNetworkInfos = connectivityManager.getAllNetworkInfo();
    if (allNetworkInfos != null) {
      for (NetworkInfo status : allNetworkInfos) {
        if (status.getState() == NetworkInfo.State.CONNECTED) {
          return true;
        }
      }
    }
    return false;
  }

  public void register(Object o) {
    Class<?> clazz = o.getClass();
    // getMethods returns public methods only, inherited ones included, so annotated methods that
    // are not public are never found.
    Method[] methods = clazz.getMethods();
    List<SubscriberMethod> subscriberMethods = new LinkedList<>();
    for (Method method : methods) {
      NetworkSubscribe annotation = method.getAnnotation(NetworkSubscribe.class);
      if (annotation == null || !validateMethod(method))
        continue;
      NetworkType networkType = annotation.value();
      SubscriberMethod subscriberMethod = new SubscriberMethod(networkType, method);
      subscriberMethods.add(subscriberMethod);
      // Delivers the known type at once, so a new subscriber need not wait for the next change;
      // nothing is delivered before the first dispatch.
      NetworkType type = currentType;
      if (type != null) {
        invokeSubscriber(subscriberMethod, o, type);
      }
    }
    // Objects without annotated methods are not stored; registering the same object again replaces
    // its list.
    if (!subscriberMethods.isEmpty()) {
      subscribers.put(o, subscriberMethods);
    }
  }

  private void registerNone() {
  }
}
