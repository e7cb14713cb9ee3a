// Stand-in for Flutter's NavigationChannel (Flutter engine): holds the route the Dart side starts on.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private String initialRoute;

    public void setInitialRoute(String initialRoute) {
        // Only stores the route; the real channel sends it to Dart.
        this.initialRoute = initialRoute;
    }

    public String getInitialRoute() {
        return initialRoute;
    }
}
