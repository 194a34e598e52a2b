/*
 * Wraps one EngineLoader as a task object that holds nothing else.
 */
package loading

import engine.EngineLoader

class LoaderTask(val loader: EngineLoader)
