/*
 * Two mutable flags that record whether a flow finished or was cancelled; both start false.
 */
package flow

class FlowFlags {
    var finished = false
    var cancelled = false
}
