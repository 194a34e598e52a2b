/*
 * A marker type for operations; it declares no members.
 */
package operations

interface Operation
