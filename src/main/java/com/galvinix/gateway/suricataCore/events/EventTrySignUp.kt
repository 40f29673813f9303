/*
 * Carries the sign-up fields as strings, with the password and its retyped copy; nothing here
 * checks that they match.
 */
package com.galvinix.gateway.suricataCore.events

data class EventTrySignUp(
    val fName: String,
    val lName: String,
    val email: String,
    val pass: String,
    val passRetype: String
)
