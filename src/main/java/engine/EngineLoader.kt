/*
 * Holds one FlutterJNI instance in a read-only property.
 */
package engine

import io.flutter.embedding.engine.FlutterJNI

class EngineLoader(val flutterJni: FlutterJNI)
