/*
 * A stream's three phases; a fired health check moves an Open stream to Healthy.
 */
package net

enum class StreamPhase { Initial, Open, Healthy }
