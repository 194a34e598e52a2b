/*
 * Holds a user id; equality is by reference, not by uid.
 */
package auth

class Account(val uid: String)
