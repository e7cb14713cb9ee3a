// Stand-in for Flutter's FlutterLoader (Flutter engine): names where the app's Flutter bundle would be.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {

    public String findAppBundlePath() {
        // A fixed name, not read from the app.
        return "flutter_assets";
    }
}
