// Stand-in for Flutter's FlutterEngineGroup (Flutter engine): makes engines and starts their Dart entry point.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {

    public FlutterEngineGroup(Context context) {
    }

    /**
     * Makes each engine alone; the real group spawns later engines from the first.
     */
    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint dartEntrypoint) {
        FlutterEngine engine = new FlutterEngine(context);
        engine.getDartExecutor().executeDartEntrypoint(dartEntrypoint);
        return engine;
    }
}
