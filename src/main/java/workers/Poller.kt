/*
 * Holds one Pipeline; each poll on it runs at most one waiting step.
 */
package workers

class Poller(val pipeline: Pipeline)
