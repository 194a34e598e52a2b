package fragments

class TransitionEffect(val effectInfo: Any?)
