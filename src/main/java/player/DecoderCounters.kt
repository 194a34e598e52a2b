package player

// A decoder's counters; reporters lock on the object while reading it.
class DecoderCounters
