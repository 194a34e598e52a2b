package fragments

import android.view.View

// The effect that animates view out of its container; effectInfo is completed when it ends.
class TransitionEffect(val view: View?, val effectInfo: EffectInfo)
