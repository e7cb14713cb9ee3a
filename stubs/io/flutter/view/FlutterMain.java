// Stand-in for Flutter's FlutterMain (Flutter engine): there is no native engine to load, so starting it does nothing.
package io.flutter.view;

import android.content.Context;

public class FlutterMain {

    public static void startInitialization(Context applicationContext) {
    }
}
